package com.prirenix.interviewguide;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides a view in from one side of the screen.
 */
public class AnimationHelper {
	private static final long DURATION_MILLIS = 300;

	public static void slideInFromLeft(Context context, View view) {
		slideIn(view, -1f);
	}

	public static void slideInFromRight(Context context, View view) {
		slideIn(view, 1f);
	}

	/**
	 * fromX is the start offset in widths of the view itself: -1 is just off its left edge.
	 */
	private static void slideIn(View view, float fromX) {
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(DURATION_MILLIS);
		view.startAnimation(animation);
	}
}
