/*
 * Builds its children in code: a square icon, a name that takes the spare width, and a ">" arrow;
 * the fields are public so callers set image and text on them directly.
 */
package com.nd.commplatform.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Header of a system message: the sending app's icon and name, and an arrow when it can be opened.
 */
public class NdSysMessageAppView extends LinearLayout {
	public ImageView iconView;
	public TextView nameView;
	public TextView indicatorView;

	public NdSysMessageAppView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		// 48 dp in pixels; at a density of 2.0 this is 96, with the cast truncating any fraction
		// toward zero.
		int size = (int) (48 * getResources().getDisplayMetrics().density);
		iconView = new ImageView(context);
		addView(iconView, new LayoutParams(size, size));
		nameView = new TextView(context);
		// Width 0 with weight 1 gives the name all the width that the icon and the arrow leave.
		addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		indicatorView = new TextView(context);
		indicatorView.setText(">");
		addView(indicatorView);
	}
}
