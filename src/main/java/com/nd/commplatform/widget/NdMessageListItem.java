/*
 * Builds a horizontal row in code and exposes its views as public fields for whoever fills it.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of the system-message list: icon, then title, subtitle and time, and an unread mark.
 */
public class NdMessageListItem extends LinearLayout {
	public ImageView iconView;
	public TextView titleView;
	public TextView subtitleView;
	public TextView extraView;
	public ImageView stateView;

	public NdMessageListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Icon side in pixels: 48 times density, e.g. 96 at density 2.0.
		int size = (int) (48 * getResources().getDisplayMetrics().density);
		iconView = new ImageView(context);
		addView(iconView, new LayoutParams(size, size));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		titleView = new TextView(context);
		subtitleView = new TextView(context);
		extraView = new TextView(context);
		texts.addView(titleView);
		texts.addView(subtitleView);
		texts.addView(extraView);
		// Zero width with weight 1 gives the text column all the space left after the icon and the
		// state mark.
		addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		stateView = new ImageView(context);
		// Default params here wrap content, so the mark takes only its image size.
		addView(stateView);
	}
}
