/*
 * Drives AlarmReceiver through broadcasts under Robolectric and checks what it plays and
 * schedules. Home-row alarms play one raw sound, dua-index alarms play a group's duas one after
 * another, and a boot reschedules rows that are on. The receiver plays off the test thread, so
 * each check first registers media through AppHost.holdMedia and then polls AppHost.playing or
 * sleeps before it asserts. Every registered sound lasts 100 ms, which lets finishPlaying move the
 * looper past one sound's end.
 */
package mark.dhikurullah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Lets the sound that plays now come to its end. */
	private static void finishPlaying() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
	}

	private Intent homeAlarm() {
		return new Intent(app, AlarmReceiver.class).putExtra("sound", R.raw.allahuakbar).putExtra("notification", 666);
	}

	/** Delivers the alarm as the host does; it plays its sound on a thread of its own. */
	private void deliver(Intent alarm) {
		AppHost.holdMedia();
		app.sendBroadcast(alarm);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertPlays(int sound) {
		AppHost.waitFor(() -> AppHost.playing() != null);
		assertEquals(sound, AppHost.playing().getSourceResId());
		// This is what a saved volume of 30 gives on a 100-step log scale: 1 - ln 30 / ln 100,
		// about 0.261.
		assertEquals(1 - Math.log(30) / Math.log(100), AppHost.playing().getLeftVolume(), 1e-6);
		finishPlaying();
	}

	private void assertSilent() throws InterruptedException {
		// Gives the receiver's thread time to create a player if it were going to; an empty list
		// means none was made.
		Thread.sleep(200);
		assertTrue(AppHost.players.isEmpty());
	}

	@Test
	public void theFirstStartsAlarmPlaysRowOnesSoundAtTheSavedVolume() throws Exception {
		AppHost.holdMedia();
		AppHost.start();
		// Fires the PendingIntent that starting the app registered for row 1, as AlarmManager
		// would.
		AppHost.alarm(1).operation.send();
		assertPlays(R.raw.astagfirullaah);
		assertNull(AppHost.playing());
	}

	@Test
	public void theSoundPlaysOnlyInNormalRingerModeWithNoCall() throws Exception {
		AudioManager audio = app.getSystemService(AudioManager.class);
		// Silent and vibrate modes must each stop the sound, and so must an off-hook call in
		// normal mode; the sound plays in normal mode with an idle line.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		deliver(homeAlarm());
		assertSilent();
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		deliver(homeAlarm());
		assertSilent();
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		deliver(homeAlarm());
		assertSilent();
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
		deliver(homeAlarm());
		assertPlays(R.raw.allahuakbar);
	}

	@Test
	public void nightModeSilencesTheHomeAlarmInsideItsHoursOnly() throws Exception {
		// Moves the clock to about 7:00 so that the default night hours leave this alarm audible;
		// the finally block puts the real zone back.
		TimeZone zone = AppHost.localTime(7, 0);
		try {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("nightmode", true).commit();
			deliver(homeAlarm());
			assertPlays(R.raw.allahuakbar);
		} finally {
			TimeZone.setDefault(zone);
		}

		// This is read after the zone is restored, so the windows below are built around the real
		// local hour.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// A window from this hour to the next contains now, so the alarm is silent; shifted one
		// hour later, it no longer contains now and the alarm plays.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("nightmode", true)
				.putInt("fromNightmode", hour).putInt("toNightmode", hour + 1).commit();
		deliver(homeAlarm());
		assertSilent();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("fromNightmode", hour + 1)
				.putInt("toNightmode", hour + 2).commit();
		deliver(homeAlarm());
		assertPlays(R.raw.allahuakbar);

		AlarmReceiver receiver = new AlarmReceiver();
		assertTrue(receiver.NeedStopNightAlarm(hour, hour - 1));
		assertFalse(receiver.NeedStopNightAlarm(hour + 1, hour));
		assertFalse(receiver.NeedStopNightAlarm(hour, hour));
	}

	@Test
	public void anIndexAlarmPlaysTheGroupsSwitchedOnDownloadedDuasInOrder() throws Exception {
		File folder = AppHost.storage("audio/WHEN WAKING UP");
		folder.mkdirs();
		// A.1.1.1 and A.1.1.3 have files and are switched on below, A.1.1.2 is on but has no file,
		// and A.1.1.4 has a file but is off, so only the first and third should play.
		File first = new File(folder, "A.1.1.1.mp3"), third = new File(folder, "A.1.1.3.mp3");
		for (String name : new String[] { "A.1.1.1", "A.1.1.3", "A.1.1.4" })
			assertTrue(new File(folder, name + ".mp3").createNewFile());
		DB1 db = new DB1(app).open();
		db._insertForDuaDetails("Morning", 0, 1, "A.16.11.1");
		db._insertForDuaDetails("Waking-up", 0, 1, "A.1.1.1");
		db._insertForDuaDetails("Waking-up", 1, 1, "A.1.1.2");
		db._insertForDuaDetails("Waking-up", 2, 1, "A.1.1.3");
		db._insertForDuaDetails("Waking-up", 3, 0, "A.1.1.4");
		db.close();
		// The Sleep group has no dua rows, so its alarm must play nothing.
		deliver(new Intent(app, AlarmReceiver.class).putExtra("isIndexDua", true).putExtra("duaindexname", "Sleep")
				.putExtra("dirAudioFolderName", "BEFORE GOING TO SLEEP"));
		Thread.sleep(200);
		assertNull(AppHost.playing());
		AppHost.holdMedia(first, third);

		app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("notification", 5000).putExtra("isIndexDua", true)
				.putExtra("duaindexname", "Waking-up").putExtra("dirAudioFolderName", "WHEN WAKING UP"));
		AppHost.waitFor(() -> AppHost.playing() != null);
		assertEquals(AppHost.source(first), AppHost.playing().getDataSource());
		finishPlaying();
		// After the first file ends, the receiver moves on to the next switched-on file with a
		// file, in row order.
		assertEquals(AppHost.source(third), AppHost.playing().getDataSource());
		finishPlaying();
		assertNull(AppHost.playing());
	}

	@Test
	public void afterABootEveryRowThatIsOnIsScheduledAgain() throws IOException {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// With a fresh database only row 1 is on, at 30 minutes, and row 2 stays unscheduled.
		assertEquals(30 * 60000, AppHost.alarm(1).interval);
		assertNull(AppHost.alarm(2));

		DB1 db = new DB1(app).open();
		// Turns row 4 on at 15 minutes (the arguments are row, interval and status), so the next
		// boot must schedule it with that row's sound.
		db._updateAlarm(4, 15, 1);
		db.close();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		ScheduledAlarm alarm = AppHost.alarm(4);
		assertEquals(15 * 60000, alarm.interval);
		assertEquals(R.raw.lailahaillallah, shadowOf(alarm.operation).getSavedIntent().getIntExtra("sound", 0));
	}
}
