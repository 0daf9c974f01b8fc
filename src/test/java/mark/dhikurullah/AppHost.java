package mark.dhikurullah;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DialogFragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * Does the host's part for the tests and the start command: launches the app as Android does,
 * with the permissions that a user grants, and waits for its background work.
 */
final class AppHost {

	/** Launches WelComeActivity once the user has granted the permissions it asks for. */
	static WelComeActivity launch() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS);
		WelComeActivity activity = Robolectric.buildActivity(WelComeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Waits for the next activity that the app starts. */
	static Intent nextStartedActivity() {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the app and returns MainActivity, started from the intent that the app sent. */
	static MainActivity start() {
		launch();
		return Robolectric.buildActivity(MainActivity.class, nextStartedActivity()).setup().get();
	}

	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sets the default time zone so that the local time now is about hour:minute; returns the one it replaces. */
	static TimeZone localTime(int hour, int minute) {
		TimeZone zone = TimeZone.getDefault();
		long offset = ((hour * 60 + minute - System.currentTimeMillis() / 60000 % 1440) % 1440 + 2160) % 1440 - 720;
		TimeZone.setDefault(new SimpleTimeZone((int) offset * 60000, "local"));
		return zone;
	}

	static File storage(String path) {
		return new File(Environment.getExternalStorageDirectory(), DownloadDuas.rootpath + "/" + path);
	}

	/** The page of MainActivity's pager that is of this class. */
	static <T extends Fragment> T page(MainActivity main, Class<T> type) {
		for (Fragment fragment : main.getSupportFragmentManager().getFragments())
			if (type.isInstance(fragment))
				return type.cast(fragment);
		throw new AssertionError("no page " + type);
	}

	/** A user's tap: the view is pressed while it handles the click. */
	static void tap(View view) {
		view.setPressed(true);
		view.performClick();
		view.setPressed(false);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a time in the time picker that the page opened, and presses OK. */
	static void pickTime(Activity activity, int hour, int minute) {
		shadowOf(Looper.getMainLooper()).idle();
		View picker = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("Timepickerdialog")).getView();
		((RadialPickerLayout) picker.findViewById(com.wdullaer.materialdatetimepicker.R.id.time_picker))
				.setTime(new Timepoint(hour, minute));
		picker.findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The repeating alarm that AlarmManager holds under this request code, or null. */
	static ScheduledAlarm alarm(int requestCode) {
		AlarmManager manager = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
		for (ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms())
			if (shadowOf(alarm.operation).getRequestCode() == requestCode)
				return alarm;
		return null;
	}

	static final List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<>());

	/**
	 * Gives the host the media that the device holds: the app's raw sounds and these files, each
	 * 100 ms long, and records every player the app makes.
	 */
	static void holdMedia(File... files) {
		for (int sound : new int[] { R.raw.astagfirullaah, R.raw.astagfirullaahwaathoobu, R.raw.subhanallah,
				R.raw.lailahaillallah, R.raw.alhamdulillaah, R.raw.allahuakbar })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.mark.asthagfirullah/" + sound),
					new ShadowMediaPlayer.MediaInfo(100, 0));
		for (File file : files)
			ShadowMediaPlayer.addMediaInfo(source(file), new ShadowMediaPlayer.MediaInfo(100, 0));
		players.clear();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	static DataSource source(File file) {
		return DataSource.toDataSource(RuntimeEnvironment.getApplication(), android.net.Uri.parse(file.getPath()));
	}

	/** The player that is playing now, or null. */
	static ShadowMediaPlayer playing() {
		synchronized (players) {
			for (ShadowMediaPlayer player : players)
				if (player.getState() == ShadowMediaPlayer.State.STARTED)
					return player;
		}
		return null;
	}

	static ListView list(View page) {
		return (ListView) page.findViewById(R.id.dua_list_view);
	}

	/** Opens a dua group as the index page does, and returns its page. */
	static DuaDetails open(int group) {
		ListView index = list(page(start(), DuaIndex.class).getView());
		index.performItemClick(null, group, 0);
		return Robolectric.buildActivity(DuaDetails.class, nextStartedActivity()).setup().get();
	}

	static View row(DuaDetails page, int position) {
		ListView list = list(page.getWindow().getDecorView());
		return list.getAdapter().getView(position, null, list);
	}

	/** The rows, each its columns joined by commas, of a query on the app's alarm database. */
	static List<String> rows(Function<DB1, Cursor> query) {
		DB1 db = new DB1(RuntimeEnvironment.getApplication()).open();
		Cursor c = query.apply(db);
		List<String> rows = new ArrayList<>();
		while (c.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++)
				row.append(i == 0 ? "" : ",").append(c.getString(i));
			rows.add(row.toString());
		}
		c.close();
		db.close();
		return rows;
	}
}
