/*
 * Checks the home page's dhikr rows through a started app. Picking an interval schedules the row's
 * repeating alarm and colours its buttons, and the row's switch cancels it. Stored rows come back
 * on restart, and tapping a row's image plays its sound. background and row read what the screen
 * and the Alarm table show, and minute checks when an alarm first rings; the clock is set near
 * 10:10 for each test.
 */
package mark.dhikurullah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

	static int background(View view) {
		// Returns the resource id the view's background drawable was created from, which tells the
		// green, grey and red buttons apart.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	static String row(int id) {
		// Reads the row straight through DB1's database field, as "INTERVAL,STATUS".
		return AppHost.rows(db -> db.db.rawQuery("SELECT INTERVAL,STATUS FROM Alarm WHERE ID=?", new String[] { "" + id })).get(0);
	}

	/** The minute of the hour at which the alarm first rings, which must be within the next hour. */
	static int minute(ScheduledAlarm alarm) {
		assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
		assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + 3600000);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		return at.get(Calendar.MINUTE);
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Though declared after restoreZone, this is set when each test instance is built, before any
	 * test runs.
	 */
	private final TimeZone zone = AppHost.localTime(10, 10);

	@Test
	public void anIntervalSchedulesTheRowAndItsSwitchStopsIt() {
		View home = AppHost.page(AppHost.start(), HomeActivity.class).getView();
		ScheduledAlarm first = AppHost.alarm(1);
		assertEquals(30 * 60000, first.interval);
		assertEquals(R.raw.astagfirullaah, shadowOf(first.operation).getSavedIntent().getIntExtra("sound", 0));

		AppHost.tap(home.findViewById(R.id.lay1btn_b15));
		ScheduledAlarm alarm = AppHost.alarm(2);
		assertEquals(15 * 60000, alarm.interval);
		// With the clock near 10:10, the first ring of a 15-minute row must come at minute 14,
		// within the next hour.
		assertEquals(14, minute(alarm));
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
		assertEquals(R.raw.astagfirullaahwaathoobu, intent.getIntExtra("sound", 0));
		assertEquals(222, intent.getIntExtra("notification", 0));
		assertEquals("15,1", row(2));
		// Green marks the chosen interval of a row that is on, grey the other intervals, and red
		// the chosen one once the row is switched off.
		assertEquals(R.drawable.alarm_green, background(home.findViewById(R.id.lay1btn_b15)));
		assertEquals(R.drawable.alarm_grey, background(home.findViewById(R.id.lay1btn_b5)));
		assertTrue(((MySwitch) home.findViewById(R.id.switch2)).isChecked());

		AppHost.tap(home.findViewById(R.id.switch2));
		assertNull(AppHost.alarm(2));
		assertEquals("15,0", row(2));
		assertEquals(R.drawable.alarm_red, background(home.findViewById(R.id.lay1btn_b15)));
	}

	@Test
	public void thePageRestoresRowsThatAreOnAndOff() {
		// Rows 3 and 4 are changed between two starts; the second start must show them as stored
		// and leave them unchanged.
		AppHost.start();
		DB1 db = new DB1(RuntimeEnvironment.getApplication()).open();
		db._updateAlarm(3, 45, 1);
		db._updateAlarm(4, 60, 0);
		db.close();

		View home = AppHost.page(AppHost.start(), HomeActivity.class).getView();
		assertTrue(((MySwitch) home.findViewById(R.id.switch3)).isChecked());
		assertEquals(R.drawable.alarm_green, background(home.findViewById(R.id.lay1btn_c45)));
		assertFalse(((MySwitch) home.findViewById(R.id.switch4)).isChecked());
		assertEquals(R.drawable.alarm_red, background(home.findViewById(R.id.lay1btn_d60)));
		assertEquals("45,1", row(3));
		assertEquals("60,0", row(4));
	}

	@Test
	public void aDhikrImagePlaysItsSoundAtTheSavedVolumeUnlessTheVolumeIsZero() {
		AppHost.holdMedia();
		View home = AppHost.page(AppHost.start(), HomeActivity.class).getView();
		AppHost.tap(home.findViewById(R.id.alarm_header3));
		ShadowMediaPlayer player = AppHost.playing();
		assertEquals(R.raw.subhanallah, player.getSourceResId());
		assertEquals(1 - Math.log(30) / Math.log(100), player.getLeftVolume(), 1e-6);

		// With the saved volume at zero, the tap shows a toast instead of creating a player;
		// clearing players first makes the empty check apply to this tap only.
		WelComeActivity.setVolume = 0;
		AppHost.players.clear();
		AppHost.tap(home.findViewById(R.id.alarm_header4));
		assertEquals("Please goto app settings and increase your audio volume", ShadowToast.getTextOfLatestToast());
		assertTrue(AppHost.players.isEmpty());
	}
}
