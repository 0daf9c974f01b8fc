/*
 * Abstract FragmentActivity base; its static pager and adapter fields are shared by all subclasses
 * and instances.
 */
package mark.dhikurullah;

import android.support.v4.app.FragmentActivity;

import com.github.ybq.parallaxviewpager.ParallaxViewPager;

import java.util.Random;

public abstract class BaseSampleActivity extends FragmentActivity {

	private static final Random RANDOM = new Random();
	static ParallaxViewPager mPager;
	static TestFragmentAdapter mAdapter;

}
