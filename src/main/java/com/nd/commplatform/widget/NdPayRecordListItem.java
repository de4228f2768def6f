/*
 * Builds one record row in code. A vertical column holding the label, amount and name views takes
 * the spare width, and the time view sits to its right. Callers fill the public views directly.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of the consumption-record list: label and amount, product name, time.
 */
public class NdPayRecordListItem extends LinearLayout {
	public TextView labelView;
	public TextView amountView;
	public TextView timeView;
	public TextView nameView;

	public NdPayRecordListItem(Context context) {
		super(context);
		labelView = new TextView(context);
		amountView = new TextView(context);
		nameView = new TextView(context);
		timeView = new TextView(context);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.addView(labelView);
		texts.addView(amountView);
		texts.addView(nameView);
		// Zero width with weight 1 gives the column all the width that the time view does not
		// need.
		addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(timeView);
	}
}
