/*
 * Shows one pay record, read-only. The record arrives in a parameter bag registered under code
 * 1001 with the key "record". On the first show, its fields are copied into six text views from
 * the detail layout. The frame has a title bar with a back button and scrolls.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.entry.NdPayRecord;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.text.DecimalFormat;

public class PayRecordDetail extends NdFrameInnerContent {
	protected TextView serialView;
	protected TextView timeView;
	protected TextView appNameView;
	protected TextView productNameView;
	protected TextView countView;
	protected TextView payView;
	
	public PayRecordDetail(Context context) {
		super(context);
		
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.LayoutIds.payRecordDetail, null);
	}

	@Override
	protected void initFrame() {
		titleBarVisible = true;
		backButtonVisible = true;
		title = getContext().getString(ResourceIds.ResString.payRecordDetailTitle);
		rightButtonEnabled = false;
		rightButtonText = null;
		rightButtonListener = null;
		showBottomBar = false;
		scrollable = true;
	}

	@Override
	protected void initViews(View view) {
		// onShow writes into these views without checking them, so they have to be found here
		// first.
		serialView = (TextView) view.findViewById(ResourceIds.IdRes.recordSerial);
		timeView = (TextView) view.findViewById(ResourceIds.IdRes.recordTime);
		appNameView = (TextView) view.findViewById(ResourceIds.IdRes.recordAppName);
		productNameView = (TextView) view.findViewById(ResourceIds.IdRes.recordProductName);
		countView = (TextView) view.findViewById(ResourceIds.IdRes.recordCount);
		payView = (TextView) view.findViewById(ResourceIds.IdRes.recordPay);
	}

	@Override
	protected void onShow(boolean initialize, int way) {
		if (initialize) {
			PropertyBag params = ActivityRouter.getParams(1001);
			if (params != null) {
				// removeValue takes the record out of the bag, and the bag itself is dropped by
				// code below, so the record is shown once and the router does not keep it.
				NdPayRecord record = (NdPayRecord)params.removeValue("record");
				if (record != null) {
					// Always two decimals: a pay value of 12.5 shows as "12.50" and 3 shows as
					// "3.00".
					DecimalFormat df = new DecimalFormat("0.00");
					serialView.setText(record.getSerial());
					timeView.setText(record.getTime());
					appNameView.setText(record.getAppName());
					productNameView.setText(record.getProductName());
					// Concatenated into a String because TextView.setText(int) would treat the
					// count as a string resource id.
					countView.setText("" + record.getCount());
					payView.setText(df.format(record.getPay91Bean()));
					ActivityRouter.removeParamsByCode(1001);
				}
			}
		}
	}
}
