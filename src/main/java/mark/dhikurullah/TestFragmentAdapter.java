/*
 * Supplies MainActivity's pager with three pages by position: 0 is home, 1 is the dua index and
 * anything else is settings.
 */
package mark.dhikurullah;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The pages of MainActivity: home, dua index and settings.
 */
public class TestFragmentAdapter extends FragmentPagerAdapter {

	public TestFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return HomeActivity.newInstance("Home");
		case 1:
			return DuaIndex.newInstance("Dua Index");
		default:
			return Settings.newInstance("Settings");
		}
	}

	@Override
	public int getCount() {
		// Caps positions at 0 to 2, so the default branch only ever serves position 2.
		return 3;
	}
}
