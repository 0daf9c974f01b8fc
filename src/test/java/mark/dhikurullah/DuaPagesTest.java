/*
 * Exercises the dua index and the DuaDetails pages under Robolectric. The tests set and toggle a
 * group's daily alarm, open a group, mark duas for the alarm and fetch their audio from a local
 * HTTP server. Each test starts the app through AppHost, reads state back from the alarm database
 * with duaRows or AppHost.rows, and looks up scheduled alarms by request code. The clock is fixed
 * near noon for each test, and stopServer restores it afterwards along with stopping any server.
 */
package mark.dhikurullah;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.TimeZone;

import downloads.DuaAudioServer;

@RunWith(RobolectricTestRunner.class)
public class DuaPagesTest {

	private HttpServer server;

	/**
	 * JUnit builds a new instance for each test, so this runs before each one and keeps the zone
	 * that stopServer puts back.
	 */
	private final TimeZone zone = AppHost.localTime(12, 0);

	@After
	public void stopServer() {
		TimeZone.setDefault(zone);
		if (server != null)
			server.stop(0);
	}

	/** The download server stand-in, serving these duas, with the app pointed at it. */
	private File serve(String... names) throws Exception {
		// Each served file holds the text "audio of" plus its name, so downloaded copies can be
		// compared byte for byte.
		File folder = Files.createTempDirectory("dua").toFile();
		for (String name : names)
			Files.write(new File(folder, name + ".mp3").toPath(), ("audio of " + name).getBytes());
		// Port 0 lets the system pick a free port.
		server = DuaAudioServer.start(folder, 0);
		// Routing plain HTTP through this proxy sends the app's requests to the local server,
		// whatever host they name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return folder;
	}

	static String duaRows(String group) {
		return AppHost.rows(db -> db._getDuaDetailsAlarmStatus(group)).toString();
	}

	private static File audio(String group, String name) {
		return AppHost.storage("audio/" + group + "/" + name + ".mp3");
	}

	@Test
	public void theIndexSetsAndSwitchesAGroupsDailyAlarmAndOpensItsPage() throws Exception {
		MainActivity main = AppHost.start();
		ListView index = AppHost.list(AppHost.page(main, DuaIndex.class).getView());
		View row = index.getChildAt(0);
		Button time = (Button) row.findViewById(R.id.btn_time);
		MySwitch toggle = (MySwitch) row.findViewById(R.id.switch1);
		assertEquals("5:00 am", time.getText().toString());
		assertEquals(View.INVISIBLE, index.getAdapter().getView(3, null, index).findViewById(R.id.btn_time).getVisibility());

		// Without a downloaded file in the group's folder, the picker is refused with a toast; one
		// file is enough to allow it.
		AppHost.tap(time);
		assertEquals("No audio has been downloaded to set Dua", ShadowToast.getTextOfLatestToast());
		assertTrue(audio("WHEN WAKING UP", "A.1.1.1").getParentFile().mkdirs());
		assertTrue(audio("WHEN WAKING UP", "A.1.1.1").createNewFile());
		AppHost.tap(time);
		AppHost.pickTime(main, 6, 30);
		// Rebinding the same view to other positions checks that each bind resets the switch and
		// the button rather than keeping the previous row's state.
		index.getAdapter().getView(1, row, index); // bound to other rows and back, as a scroll does
		assertFalse(toggle.isChecked());
		index.getAdapter().getView(3, row, index);
		assertEquals(View.INVISIBLE, time.getVisibility());
		index.getAdapter().getView(0, row, index);
		assertEquals(View.VISIBLE, time.getVisibility());
		assertEquals("6:30 am", time.getText().toString());
		assertTrue(toggle.isChecked());
		assertEquals("6,30,1", AppHost.rows(DB1::_getDuaIndexAlarmStatus).get(0));
		ScheduledAlarm alarm = AppHost.alarm(5000);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		// With the clock at noon, 6:30 has already passed today, so the first trigger must fall on
		// the next day's 6:30.
		assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(6 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertTrue(intent.getBooleanExtra("isIndexDua", false));
		assertEquals("Waking-up", intent.getStringExtra("duaindexname"));
		assertEquals("WHEN WAKING UP", intent.getStringExtra("dirAudioFolderName"));

		// Switching off cancels the PendingIntent but keeps the picked time, with status 0.
		AppHost.tap(toggle);
		assertNull(AppHost.alarm(5000));
		assertEquals("6,30,0", AppHost.rows(DB1::_getDuaIndexAlarmStatus).get(0));

		index.performItemClick(index.getChildAt(1), 1, 0);
		Intent opened = AppHost.nextStartedActivity();
		assertEquals(DuaDetails.class.getName(), opened.getComponent().getClassName());
		assertEquals(2, opened.getIntExtra("dua", 0));
		assertEquals("MORNING DUA/", opened.getStringExtra("title"));
		assertEquals("Morning", opened.getStringExtra("titlealarmname"));
	}

	@Test
	public void aDuaPageShowsItsTextsMarksDuasForTheAlarmAndDownloadsTheirAudio() throws Exception {
		// The six served files match the six duas that the Morning page lists.
		File served = serve("A.16.11.1", "A.16.11.2", "A.16.11.3", "A.16.11.4", "A.16.11.5", "A.16.11.6");
		DuaDetails page = AppHost.open(1);
		// mPager is shared across activities, which lets the test check below that the settings
		// item sends it back to page 0.
		BaseSampleActivity.mPager.setCurrentItem(1);
		assertEquals("MORNING DUA", ((TextView) page.findViewById(R.id.title)).getText().toString().trim());
		assertEquals(6, AppHost.list(page.getWindow().getDecorView()).getAdapter().getCount());
		View row = AppHost.row(page, 2);
		assertEquals("Transliteration 3 of MORNING DUA", ((TextView) row.findViewById(R.id.transliter)).getText());
		assertEquals("Translation 3 of MORNING DUA", ((TextView) row.findViewById(R.id.translation)).getText());
		assertEquals("Reported by narrator 3 of MORNING DUA", ((TextView) row.findViewById(R.id.authentic)).getText());

		AppHost.tap(row.findViewById(R.id.switch1));
		// The columns are group, a null column, status, row position and file name.
		assertEquals("[Morning,null,1,2,A.16.11.3]", duaRows("Morning"));

		File first = audio("MORNING DUA", "A.16.11.1");
		AppHost.holdMedia(first);
		ListView list = AppHost.list(page.getWindow().getDecorView());
		list.performItemClick(null, 0, 0);
		// The positive button fetches only the tapped dua and plays it from the group's folder.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> AppHost.playing() != null);
		assertEquals(AppHost.source(first), AppHost.playing().getDataSource());
		assertArrayEquals(Files.readAllBytes(new File(served, "A.16.11.1.mp3").toPath()), Files.readAllBytes(first.toPath()));

		list.performItemClick(null, 1, 0);
		// The negative button fetches the whole group; the wait ends once the last file has
		// content, after which every served file must match its copy.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.waitFor(() -> audio("MORNING DUA", "A.16.11.6").length() > 0);
		for (File file : served.listFiles())
			assertArrayEquals(Files.readAllBytes(file.toPath()),
					Files.readAllBytes(new File(first.getParentFile(), file.getName()).toPath()));

		shadowOf(page).clickMenuItem(R.id.action_settings);
		assertTrue(page.isFinishing());
		assertEquals(0, BaseSampleActivity.mPager.getCurrentItem());

		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 0); // its file is there, but can't be played
		page.onBackPressed();
	}

	@Test
	public void aDuaWithoutAudioOrAFailedFetchTellsTheUser() throws Exception {
		// Serving no files makes every fetch fail.
		serve();
		DuaDetails page = AppHost.open(2);
		ListView list = AppHost.list(page.getWindow().getDecorView());
		// Position 7 of the Sleep group has no audio at all, so no download dialog appears.
		list.performItemClick(null, 7, 0);
		assertEquals("Sorry, Audio is not available", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		list.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> "Please Check your internet connection".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(audio("BEFORE GOING TO SLEEP", "A.28.1.1").exists());
	}

	@Test
	public void switchingADuaOffKeepsTheOtherGroupsAndOnAgainShowsOn() {
		DB1 db = new DB1(RuntimeEnvironment.getApplication()).open();
		db._insertForDuaDetails("Morning", 0, 1, "A.16.11.1");
		db._insertForDuaDetails("Waking-up", 0, 1, "A.1.1.1");
		// Switching Waking-up's dua off must leave the Morning row untouched.
		db._updateAlarmDuaDetails("Waking-up", 0, 0, "A.1.1.1");
		db.close();
		assertEquals("[Morning,null,1,0,A.16.11.1]", duaRows("Morning"));
		assertEquals("[Waking-up,null,0,0,A.1.1.1]", duaRows("Waking-up"));

		DuaDetails page = AppHost.open(2);
		MySwitch toggle = (MySwitch) AppHost.row(page, 4).findViewById(R.id.switch1);
		// Three taps end on, and the group must still hold a single row for that dua, so toggling
		// updates the row rather than appending.
		for (int i = 0; i < 3; i++)
			AppHost.tap(toggle);
		assertEquals("[Sleep,null,1,4,A.28.1.5]", duaRows("Sleep"));
		// A freshly built row must show the stored state as on.
		assertTrue(((MySwitch) AppHost.row(page, 4).findViewById(R.id.switch1)).isChecked());
	}
}
