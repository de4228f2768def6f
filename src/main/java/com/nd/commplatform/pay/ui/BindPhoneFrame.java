/*
 * Shows a screen with the phone currently bound to the account and lets the user dial a number
 * passed in by the caller. A caller uses startVerify, which closes frame 1004, puts the number in
 * a PropertyBag keyed 10000 and starts frame 4000. When the frame is shown with the flag set,
 * onShow reads that bag back into phoneNumber and deletes it. The verify button dials whatever
 * phoneNumber holds when it is clicked. The title back button and cancel both go back without a
 * result.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.widget.NdFrameInnerContent;

public class BindPhoneFrame extends NdFrameInnerContent {
	/**
	 * Filled from the 10000 bag in onShow and null until then; PhoneBindManager opens this frame
	 * with a null number.
	 */
	private String phoneNumber;
	private TextView boundPhoneView;

	public BindPhoneFrame(Context context) {
		super(context);
	}

	public static void startVerify(Context contex, String phoneNumber) {
		ActivityRouter.finishFrame(1004);
		PropertyBag propertyBag = new PropertyBag(10000);
		propertyBag.putValue("phoneNumber", phoneNumber);
		ActivityRouter
				.startFrame(contex, -1, 4000, false, propertyBag);
	}

	@Override
	protected View createContentView(LayoutInflater paramLayoutInflater) {
		return paramLayoutInflater.inflate(ResourceIds.layout.bind_phone, null);
	}

	@Override
	public NdFrameInnerContent recreate(int paramInt) {
		return super.recreate(paramInt);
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
					ActivityRouter.goBack((PropertyBag)null);
				}
			});
		
		findViewById(ResourceIds.id.verify_button).setOnClickListener(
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
					ActivityRouter.goBack((PropertyBag)null);
				}
			});

		boundPhoneView = (TextView) findViewById(ResourceIds.id.bound_phone);

	}
	
    private void loadPhoneNumber() {
	    PropertyBag propertyBag = ActivityRouter.getParam(10000);
	    if (propertyBag != null) {
	        phoneNumber = (String)propertyBag.getValue("phoneNumber");
	    }
	    // The bag is removed by key whether or not it was found, so each bag is read at most once;
	    // a show that finds no bag keeps the previous number.
	    ActivityRouter.removeParamByKey(10000);
    }

	@Override
	protected void onShow(boolean paramBoolean, int paramInt) {
		if (paramBoolean) {
			// Set before the number is loaded; initViews must have run first so that
			// boundPhoneView is non-null.
			boundPhoneView.setText(PhoneBindManager.getBoundPhone());
			loadPhoneNumber();
		}
	}

}
