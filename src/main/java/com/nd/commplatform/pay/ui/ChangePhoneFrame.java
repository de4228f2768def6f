/*
 * Works like the bind screen but for changing the phone. startChange closes frame 1004, passes the
 * number in a PropertyBag keyed 10007 and starts frame 4008. onShow pulls that number back into
 * phoneNumber and drops the bag. The change button dials the stored number, while the title back
 * button and cancel both return without a result. Unlike the bind screen, it shows no bound phone.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.nd.commplatform.widget.NdFrameInnerContent;

public class ChangePhoneFrame extends NdFrameInnerContent {

	/**
	 * Null until the 10007 bag is read, and it keeps its previous value if a later show finds no
	 * bag.
	 */
	private String phoneNumber;

	public ChangePhoneFrame(Context context) {
		super(context);
	}

	public static void startChange(Context context, String phoneNumber) {
		ActivityRouter.finishFrame(1004);
		PropertyBag propertyBag = new PropertyBag(10007);
		propertyBag.putValue("phoneNumber", phoneNumber);
		ActivityRouter.startFrame(context, -1, 4008, false, propertyBag);
	}

	private void loadPhoneNumber() {
		PropertyBag propertyBag = ActivityRouter.getParam(10007);
		if (propertyBag != null) {
			phoneNumber = (String) propertyBag.getValue("phoneNumber");
		}
		// Removed by key even when nothing was found, so one bag is consumed by at most one show.
		ActivityRouter.removeParamByKey(10007);
	}

	@Override
	protected View createContentView(LayoutInflater paramLayoutInflater) {
		return paramLayoutInflater.inflate(ResourceIds.layout.change_phone, null);
	}

	@Override
	protected void initFrame() {
		titleBarVisible = false;
		backButtonVisible = false;
		title = null;
		rightButtonEnabled = false;
		showBottomBar = false;
		scrollable = false;
	}

	@Override
	protected void initViews(View view) {

		findViewById(ResourceIds.id.title_left_button).setOnClickListener(
			new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ActivityRouter.goBack((PropertyBag) null);
				}
			});

		findViewById(ResourceIds.id.change_button).setOnClickListener(
			new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PhoneDialer.dial(phoneNumber);
				}
			});

		findViewById(ResourceIds.id.cancel_button).setOnClickListener(
			new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ActivityRouter.goBack((PropertyBag) null);
				}
			});
	}

	@Override
	protected void onShow(boolean paramBoolean, int paramInt) {
		if (paramBoolean) {
			loadPhoneNumber();
		}
	}

}
