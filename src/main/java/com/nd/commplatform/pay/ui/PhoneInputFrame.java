/*
 * Screen that asks the server to send a binding SMS. requestSms pushes frame 4002 with the phone
 * number in a PropertyBag keyed 10001. When the flag is set, onShow reads and removes that bag and
 * fills the hint with the login name and that number. The send button calls sendCode, which
 * disables the button and shows loading until the AccountManager callback arrives. It then shows
 * the returned tip in TipsFrame or reports the error.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class PhoneInputFrame extends NdFrameInnerContent {
	private String phoneNo;
	private TextView accountView;
	private Button sendButton;

	public PhoneInputFrame(Context context) {
		super(context);
	}
	
	public static void requestSms(String phoneNo) {
		PropertyBag propertyBag = new PropertyBag(10001);
		propertyBag.putValue("phoneNo", phoneNo);
		ActivityRouter.pushFrame(4002, false, propertyBag);
	}

	private void loadPhoneNo() {
	    PropertyBag propertyBag = ActivityRouter.getParam(10001);
	    if (propertyBag != null) {
	        phoneNo = (String)propertyBag.getValue("phoneNo");
	        // The bag is removed only when it is found; if it is absent, phoneNo keeps its
	        // previous value, which is null on a first show.
	        ActivityRouter.removeParam(propertyBag);
	    }
	}
	
	private void sendCode() {
		// Stays disabled until the callback re-enables it, so repeated taps cannot start
		// overlapping requests.
		sendButton.setEnabled(false);
		
		NdCallbackListener<NameValue> listener = new NdCallbackListener<NameValue>() {
			@Override
			public void callback(int paramInt, NameValue result) {
				sendButton.setEnabled(true);
				showLoading(false);
				switch (paramInt) {
				case 0:
					// On success, the result's key is the tip text handed to TipsFrame.showTips.
					TipsFrame.showTips(result.getKey());
					break;
				default:
					// When the server text is non-empty after trimming, it is shown as a toast as
					// is; otherwise ErrorHelper handles the code.
					if (result.getValue() == null || result.getValue().trim().equals("".trim())) {
						ErrorHelper.handleError(this, getContext(), paramInt);
					} else {
						Toast.makeText(getContext(), result.getValue(), Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		};
		addCallback(listener);
		showLoading(true);
		AccountManager.getInstance().sendBindSms(getContext(), listener);
	}

	@Override
	protected View createContentView(LayoutInflater paramLayoutInflater) {
		return paramLayoutInflater.inflate(ResourceIds.layout.phone_input, null);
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
		
		sendButton = (Button) findViewById(ResourceIds.id.send_button);
		sendButton.setOnClickListener(
			new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sendCode();
				}
			});

		accountView = (TextView)findViewById(ResourceIds.id.send_hint);
	}

	@Override
	protected void onShow(boolean paramBoolean, int paramInt) {
		// Focus is cleared on every show, not only when the flag is true.
		clearFocus();
		if (paramBoolean) {
			loadPhoneNo();
			accountView.setText(
				getContext().getString(ResourceIds.string.send_hint_format, 
				new String[]{AccountManager.getInstance().getLoginName(), phoneNo}));
		}

	}

}
