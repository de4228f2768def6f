/*
 * Centred footer text that switches between a loading string and a more string.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.nd.commplatform.pay.ui.ResourceIds;

/**
 * Last row of a paged list while more pages exist; a click on it loads the next page.
 */
public class NdListViewFooter extends TextView {

	public NdListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		// 48 scaled by density: on a 1.5 density screen the minimum is 72 pixels.
		setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
		setLoading(false);
	}

	public void setLoading(boolean loading) {
		setText(loading ? ResourceIds.ResString.listFooterLoading : ResourceIds.ResString.listFooterMore);
	}
}
