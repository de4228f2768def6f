/*
 * TextView for an empty list, with its text centred in both directions from construction.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * What a paged list shows while it has no rows: a centred line of text.
 */
public class NdListBlankView extends TextView {

	public NdListBlankView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void setTextColorRes(int colorResId) {
		// Looks up the colour value for a resource id, so callers pass R.color ids rather than
		// ARGB values.
		setTextColor(getResources().getColor(colorResId));
	}
}
