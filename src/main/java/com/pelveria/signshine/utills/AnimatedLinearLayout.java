package com.pelveria.signshine.utills;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/** The Animated linear Layout. Simple linear layout but able to do animation while drawing */
public class AnimatedLinearLayout extends LinearLayout {

	public AnimatedLinearLayout(Context context, AttributeSet attributeset) {
		super(context, attributeset);
	}

	public AnimatedLinearLayout(Context context) {
		super(context);
	}

	/**
	 * This runs on every attach to a window. Every value is relative to the layout itself, so it
	 * slides in from one full width to the left, reaches its place in 2 s and stays there.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		TranslateAnimation translateanimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1F, Animation.RELATIVE_TO_SELF, 0.0F,
				Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
		translateanimation.setDuration(2000L);
		translateanimation.setFillAfter(true);
		this.startAnimation(translateanimation);
	}

}
