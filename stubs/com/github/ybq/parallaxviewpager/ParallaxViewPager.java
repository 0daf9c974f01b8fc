/*
 * Stand-in for the ParallaxViewPager library, which no registry here serves: a plain support
 * ViewPager, without the parallax effect, with the constructors that inflation needs.
 */
package com.github.ybq.parallaxviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ParallaxViewPager extends ViewPager {

	public ParallaxViewPager(Context context) {
		super(context);
	}

	public ParallaxViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
