/*
 * Builds one recharge-record row in code. A vertical column holding the label, amount and type
 * views takes the spare width, and the time view sits to its right. Callers fill the public views
 * directly.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of the recharge-record list: label and amount, recharge type, time.
 */
public class NdRechargeListItem extends LinearLayout {
	public TextView labelView;
	public TextView amountView;
	public TextView timeView;
	public TextView typeView;

	public NdRechargeListItem(Context context) {
		super(context);
		labelView = new TextView(context);
		amountView = new TextView(context);
		typeView = new TextView(context);
		timeView = new TextView(context);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.addView(labelView);
		texts.addView(amountView);
		texts.addView(typeView);
		// Zero width with weight 1 gives the column all the width that the time view does not
		// need.
		addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(timeView);
	}
}
