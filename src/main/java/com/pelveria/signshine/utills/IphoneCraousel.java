/*
 * A HorizontalScrollView that the user cannot scroll.
 */
package com.pelveria.signshine.utills;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class IphoneCraousel extends HorizontalScrollView {

	public IphoneCraousel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public IphoneCraousel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IphoneCraousel(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Consuming every touch without calling super means no drag or fling ever scrolls the
		// view.
		return true;
	}

	/**
	 * Left empty, so scroller-driven smooth scrolling never advances.
	 */
	@Override
	public void computeScroll() {
	}

}
