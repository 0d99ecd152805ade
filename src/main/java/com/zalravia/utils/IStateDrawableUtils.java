/*
 * Builds a StateListDrawable that shows one drawable normally and another when an enabled view is
 * pressed or focused.
 */
package com.zalravia.utils;

import android.R.attr;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 按钮背景选择器
 */
public class IStateDrawableUtils {

	/**
	 * 普通状态显示normalRes，按下或获得焦点时显示pressedRes
	 */
	public static StateListDrawable newSelector(Context context, int normalRes, int pressedRes) {
		StateListDrawable selector = new StateListDrawable();
		Drawable normal = context.getResources().getDrawable(normalRes);
		Drawable pressed = context.getResources().getDrawable(pressedRes);
		selector.addState(new int[] { attr.state_pressed, attr.state_enabled }, pressed);
		selector.addState(new int[] { attr.state_focused, attr.state_enabled }, pressed);
		// States are matched in the order they were added, and an empty set matches any state, so
		// this default entry must stay last.
		selector.addState(new int[] {}, normal);
		return selector;
	}
}
