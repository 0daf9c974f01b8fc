/*
 * Drives the settings page of a freshly started app and checks what each control changes
 * elsewhere: the default shared preferences, the static WelComeActivity.setVolume, the alarm that
 * AppHost.alarm(1) returns, and the rows of an opened dua page. Both tests reach the page through
 * settings(), which pages the shared static pager before reading the fragment's view.
 */
package mark.dhikurullah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Selecting item 2 only queues the page change, so the main looper is idled first; the
	 * Settings fragment's view is read only after that queued work has run.
	 */
	static View settings(MainActivity main) {
		BaseSampleActivity.mPager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		return AppHost.page(main, Settings.class).getView();
	}

	@Test
	public void theSettingsPageSetsVolumeNightModeAndItsHours() {
		MainActivity main = AppHost.start();
		View page = settings(main);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(main);
		SeekBar slider = (SeekBar) page.findViewById(R.id.slider);
		// 70 is the default volume that WelComeActivityTest also expects after a first start.
		assertEquals(70, slider.getProgress());
		// Moving the slider to 40 updates three places, checked below: the "40%" label, the
		// myvolume preference and WelComeActivity.setVolume.
		slider.setProgress(40);
		assertEquals("40%", ((TextView) page.findViewById(R.id.percent)).getText().toString());
		assertEquals(40, preferences.getInt("myvolume", -1));
		assertEquals(40, WelComeActivity.setVolume);

		AppHost.tap(page.findViewById(R.id.nightmodeswitch));
		assertTrue(preferences.getBoolean("nightmode", false));
		assertEquals("Turned off dhikir between 9:00 pm to 6:00 am", ShadowToast.getTextOfLatestToast());
		// The saved intent of the scheduled alarm carries isNightMode=true.
		assertTrue(shadowOf(AppHost.alarm(1).operation).getSavedIntent().getBooleanExtra("isNightMode", false));

		Button from = (Button) page.findViewById(R.id.lay1btn_fromTime);
		AppHost.tap(from);
		// Picking 22:00 stores hour 22 and shows it in 12-hour form as "10:00 pm".
		AppHost.pickTime(main, 22, 0);
		assertEquals(22, preferences.getInt("fromNightmode", -1));
		assertEquals("10:00 pm", from.getText().toString());

		BaseSampleActivity.mPager.setCurrentItem(0);
		// Tapping switch1 on the home page removes the alarm, and toggling night mode afterwards
		// does not bring it back.
		AppHost.tap(AppHost.page(main, HomeActivity.class).getView().findViewById(R.id.switch1));
		// The page view is fetched again after the pager moved away from it and back.
		page = settings(main);
		assertNull(AppHost.alarm(1));
		AppHost.tap(page.findViewById(R.id.nightmodeswitch));
		assertNull(AppHost.alarm(1));
	}

	@Test
	public void theDuaPagesFollowTheTextSwitches() {
		View page = settings(AppHost.start());
		AppHost.tap(page.findViewById(R.id.transliterationswitch));
		// The row is rebuilt after each tap, so it reflects the current switch settings.
		View row = AppHost.row(AppHost.open(0), 0);
		assertEquals(View.GONE, row.findViewById(R.id.transliter).getVisibility());
		assertEquals("Translation 1 of WHEN WAKING UP", ((TextView) row.findViewById(R.id.translation)).getText());

		AppHost.tap(page.findViewById(R.id.translationswitch));
		row = AppHost.row(AppHost.open(0), 0);
		assertEquals(View.GONE, row.findViewById(R.id.translation).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.authentic).getVisibility());
	}
}
