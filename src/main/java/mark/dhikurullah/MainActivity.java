package mark.dhikurullah;

import android.os.Bundle;

import com.github.ybq.parallaxviewpager.ParallaxViewPager;

/**
 * Holds the three pages (home, dua index, settings) in the shared pager.
 */
public class MainActivity extends BaseSampleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mAdapter = new TestFragmentAdapter(getSupportFragmentManager());
		mPager = (ParallaxViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
	}
}
