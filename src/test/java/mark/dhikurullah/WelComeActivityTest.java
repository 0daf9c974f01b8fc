/*
 * Covers three launches of WelComeActivity: a first start with storage permission granted, a
 * second start over existing data, and a refused permission. The first and third tests build the
 * activity themselves and answer its permission request by calling onRequestPermissionsResult
 * directly. The first checks the defaults stored in preferences, the DB1 tables, the static lists
 * and the unpacked image folders. The second checks that a later change to that data survives a
 * relaunch.
 */
package mark.dhikurullah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WelComeActivityTest {

	@Test
	public void firstStartStoresDefaultsUnpacksTheDuasAndOpensMainActivity() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		WelComeActivity activity = Robolectric.buildActivity(WelComeActivity.class).setup().get();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Consuming this entry lets the next lookup return the MainActivity intent.
		shadowOf(activity).getNextStartedActivity(); // the request itself
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		// Checked before waiting, so the assertion shows that the callback itself does not finish
		// the activity.
		assertFalse(activity.isFinishing());
		assertEquals(MainActivity.class.getName(), AppHost.nextStartedActivity().getComponent().getClassName());
		AppHost.waitFor(activity::isFinishing); // finish() follows startActivity() on the unpacking thread

		assertEquals(70, PreferenceManager.getDefaultSharedPreferences(activity).getInt("myvolume", -1));
		assertEquals(70, WelComeActivity.setVolume);
		// The home table has six rows of interval,status, the first being 30,1 and the rest 5,-1.
		// The index table has three rows at hours 5, 8 and 21.
		assertEquals("[30,1, 5,-1, 5,-1, 5,-1, 5,-1, 5,-1]", AppHost.rows(DB1::_getDuaHomeAlarmStatus).toString());
		assertEquals("[5,0,-1, 8,0,-1, 21,0,-1]", AppHost.rows(DB1::_getDuaIndexAlarmStatus).toString());
		// listmapDuaHome mirrors the home table row for row as INTERVAL/STATUS maps.
		assertEquals("[{INTERVAL=30, STATUS=1}, {INTERVAL=5, STATUS=-1}, {INTERVAL=5, STATUS=-1}, "
				+ "{INTERVAL=5, STATUS=-1}, {INTERVAL=5, STATUS=-1}, {INTERVAL=5, STATUS=-1}]",
				WelComeActivity.listmapDuaHome.toString());
		assertEquals(3, WelComeActivity.listmapDuaIndex.size());
		assertEquals(21, (int) WelComeActivity.listmapDuaIndex.get(2).get("DuaIndexHour"));

		assertEquals(8, AppHost.storage("Dhikrullah/Dua Home").list().length);
		assertEquals(6, AppHost.storage("Dhikrullah/Dua Index").list().length);
		// These are the expected dua counts per group, in arrEnglish order. Each group's Dua and
		// Reporter folders must hold the same number of images.
		int[] duas = { 4, 6, 13, 22, 7, 13 };
		String[] groups = new DuaIndex().arrEnglish;
		for (int i = 0; i < groups.length; i++) {
			assertEquals(duas[i], new DuaDetails().getSdcardImages(groups[i] + "/Dua").size());
			assertEquals(duas[i], new DuaDetails().getSdcardImages(groups[i] + "/Reporter").size());
		}
	}

	@Test
	public void secondStartKeepsTheDataAndGoesStraightToMainActivity() {
		AppHost.launch();
		AppHost.nextStartedActivity();
		DB1 db = new DB1(RuntimeEnvironment.getApplication()).open();
		// Row id 2 shows up below as listmapDuaHome.get(1), so list index = row id - 1.
		db._updateAlarm(2, 15, 1);
		db.close();
		// If the deleted image is still missing after relaunch, the second start did not unpack
		// the images again.
		File image = new File(new DuaDetails().getSdcardImages("Dua Home").get(0));
		assertTrue(image.delete());

		AppHost.launch();
		assertEquals(MainActivity.class.getName(), AppHost.nextStartedActivity().getComponent().getClassName());
		assertEquals("{INTERVAL=15, STATUS=1}", WelComeActivity.listmapDuaHome.get(1).toString());
		assertFalse(image.exists());
	}

	@Test
	public void refusedStorageShowsHowToEnableItAndFinishes() {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		WelComeActivity activity = Robolectric.buildActivity(WelComeActivity.class).setup().get();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals("[" + Manifest.permission.WRITE_EXTERNAL_STORAGE + "]", Arrays.toString(request.requestedPermissions));
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("Go to Settings > Apps > Dhikrullah > Permission then enable", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// With the permission refused, not even the storage root folder is created.
		assertFalse(AppHost.storage("").exists());
		// The only started intent is the permission request, which has no component, so
		// MainActivity was never started.
		assertNull(shadowOf(activity).getNextStartedActivity().getComponent());
	}
}
