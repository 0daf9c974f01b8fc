/*
 * Checks three helpers directly, outside any screen: PhoneStateMonitor as a call-state listener,
 * MyXMLHandlerNotificatins as a SAX handler that fills WelComeActivity's static fields, and
 * DBHelper1's notification table. Each test feeds input straight to the helper and reads the
 * result from its fields, the latest toast or the returned cursors.
 */
package mark.dhikurullah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

/** The parts that nothing in the app calls yet. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void phoneStateMonitorToastsTheStateAndTellsWhetherThePhoneIsIdle() {
		PhoneStateMonitor monitor = new PhoneStateMonitor(app);
		ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
		// Registering through TelephonyManager lets each setCallState below reach the monitor's
		// callback.
		app.getSystemService(TelephonyManager.class).listen(monitor, PhoneStateListener.LISTEN_CALL_STATE);
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals("Phone State is RINGING", ShadowToast.getTextOfLatestToast());
		assertFalse(monitor.isIdle);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals("Phone State is IDLE", ShadowToast.getTextOfLatestToast());
		assertTrue(monitor.isIdle);
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// An off-hook call gives a toast worded with "Call State" rather than "Phone State", and
		// it counts as not idle.
		assertEquals("Call State is OFFHOOK", ShadowToast.getTextOfLatestToast());
		assertFalse(monitor.isIdle);
	}

	@Test
	public void theNotificationXmlFillsTheWelcomeFields() throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		// The document has one element per field; the handler copies each element's text into the
		// matching WelComeActivity field, as the assertions below pin.
		factory.newSAXParser().parse(new ByteArrayInputStream(("<Notification><NotificationName>Fajr</NotificationName>"
				+ "<NotificationMessage>Time to pray</NotificationMessage><CurrentDate>17/12/2026</CurrentDate>"
				+ "<result>1</result></Notification>").getBytes()), new MyXMLHandlerNotificatins());
		assertEquals("Fajr", WelComeActivity.notificationreminder);
		assertEquals("Time to pray", WelComeActivity.notificationmessage);
		assertEquals("17/12/2026", WelComeActivity.startdate);
		assertEquals("1", WelComeActivity.insertuserdata);
	}

	@Test
	public void theNotificationStoreFindsByDateReminderAndMessageAndDeletesAll() {
		// Builds the database file that DBHelper1 opens, with the notification and userprofile
		// tables and version 32 already in place, so the store works on an existing schema.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("TextSizeVoice1"), null);
		old.execSQL("create table notification (displayreminder text, displaymessage text, todaydate text)");
		old.execSQL("create table userprofile (profile text)");
		old.execSQL("insert into userprofile values ('1')");
		old.setVersion(32);
		old.close();
		DBHelper1 store = new DBHelper1(app);
		assertEquals(0, store.getuserdata().getCount());
		store.InsertNotification("Fajr", "Time to pray", "17/12/2026");
		store.InsertNotification("Isha", "Time to pray", "17/12/2026");
		// A match needs date, reminder and message all equal, so a different date or message finds
		// nothing.
		assertEquals(1, store.GetNotification("17/12/2026", "Fajr", "Time to pray").getCount());
		assertEquals(0, store.GetNotification("18/12/2026", "Fajr", "Time to pray").getCount());
		assertEquals(0, store.GetNotification("17/12/2026", "Fajr", "Sleep").getCount());
		store.DeleteNotification();
		// The Isha row, present before the delete, is gone after it, so DeleteNotification clears
		// every row rather than one.
		assertEquals(0, store.GetNotification("17/12/2026", "Isha", "Time to pray").getCount());
	}
}
