/*
 * Selects each of the three pager pages in turn, idles the main looper, and prints that page
 * fragment's view tree as indented text. print walks the tree depth-first.
 */
package mark.dhikurullah;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the app in its host, Robolectric, as Android would, and prints what its
 * three pages show. The README's start command runs it; the test command does not.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		MainActivity main = AppHost.start();
		// Order matters, because index i both selects pager item i and names the fragment looked
		// up for it.
		Class<?>[] pages = { HomeActivity.class, DuaIndex.class, Settings.class };
		for (int i = 0; i < pages.length; i++) {
			BaseSampleActivity.mPager.setCurrentItem(i);
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("=== Page " + (i + 1) + ": " + pages[i].getSimpleName());
			print(AppHost.page(main, pages[i].asSubclass(Fragment.class)).getView(), "");
		}
	}

	/**
	 * Hidden views are skipped along with all their children. CompoundButton is tested before
	 * TextView because it is a TextView subclass, and its on/off state would otherwise be lost.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			// Rows come from the adapter with no recycled view, so every item prints, including
			// rows not laid out on screen, at the list's own indent.
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				print(list.getAdapter().getView(i, null, list), indent);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
		} else if (view instanceof CompoundButton) {
			System.out.println(indent + "(" + (((CompoundButton) view).isChecked() ? "on" : "off") + ") "
					+ ((CompoundButton) view).getText());
		} else if (view instanceof TextView) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			System.out.println(indent + "[image]");
		}
	}
}
