/*
 * Keeps one process-wide icon view that show adds to an activity's decor view and hide only sets
 * to GONE. The click listener is kept in a field so that a view built later for another activity
 * gets the same listener. show builds a new view whenever the activity differs from the current
 * view's context, and hides the previous view rather than removing it.
 */
package com.dh.platform.widget.floatview;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dh.framework.utils.DHResourceUtils;

/**
 * 浮标: a small icon over the game's activity
 */
public class FloatWidgetManager {

	private static FloatWidgetManager instance;
	private ImageView floatView;
	private View.OnClickListener listener;

	/**
	 * The context argument is not used; the single instance is created lazily under the class
	 * lock.
	 */
	public static synchronized FloatWidgetManager getInstance(Context context) {
		if (instance == null) {
			instance = new FloatWidgetManager();
		}
		return instance;
	}

	public void setOnClickListener(Activity activity, View.OnClickListener onClickListener) {
		listener = onClickListener;
		if (floatView != null) {
			floatView.setOnClickListener(listener);
		}
	}

	public void show(Activity activity) {
		if (floatView == null || floatView.getContext() != activity) {
			hide();
			floatView = new ImageView(activity);
			floatView.setImageResource(DHResourceUtils.getDrawable("dh_floatview", activity));
			floatView.setOnClickListener(listener);
			// 48 dp in pixels: at a density of 2.0 the icon is 96 × 96 px, anchored at the left
			// edge and centred vertically.
			int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
			((FrameLayout) activity.getWindow().getDecorView()).addView(floatView,
					new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
		}
		floatView.setVisibility(View.VISIBLE);
	}

	public void hide() {
		if (floatView != null) {
			floatView.setVisibility(View.GONE);
		}
	}

}
