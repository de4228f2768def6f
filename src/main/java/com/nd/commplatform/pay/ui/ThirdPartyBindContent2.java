/*
 * A page that binds a third-party platform account through account and password fields and a
 * title-bar submit button. onShow reads the platform from arguments key 4002 and puts its name
 * into the title. The submit listener sends the account, password and numeric platform type to
 * AccountManager.bindThirdAccount. On success a logged-out user is sent to page 1001 after the
 * page stack is cleared. A logged-in user gets the account type saved, usage recorded and a
 * statistic reported before all pages close. Failures go to ErrorHelper.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdThirdAccountTypeInfo;
import com.nd.commplatform.entry.NdThirdPartyPlatform;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class ThirdPartyBindContent2 extends NdFrameInnerContent {

	/**
	 * Callback key passed to addCallback for the bind request.
	 */
	private static final int	REQUEST_BIND	= 1;

	protected void initFrame() {
		titleBarVisible = true;
		backButtonVisible = true;
		title = getContext().getString(Res.string.third_bind_title);
		rightButtonEnabled = true;
		rightButtonText = getContext().getString(Res.string.third_bind_submit);
		rightButtonListener = new BindClickListener();
		showBottomBar = false;
		scrollable = true;
	}

	private void applyPlatform(NdThirdPartyPlatform platform) {
		if (platform != null) {
			title = getContext().getString(Res.string.third_bind_title_format, platform.getName());
			refreshTitleBar();
		}
	}

	/**
	 * platform is set only when the screen changed and the 4002 bag exists; the submit listener
	 * needs it to read the platform type.
	 */
	protected void onShow(boolean screenChanged, int layoutConfig) {
		if (screenChanged) {
			PropertyBag propertyBag = ContentNavigator.getArgs(4002);
			if (propertyBag != null) {
				platform = (NdThirdPartyPlatform) propertyBag
						.getValue("platform");
				applyPlatform(platform);
			}
		}
	}

	private NdThirdPartyPlatform	platform;
	private EditText				usernameInput;
	private EditText				passwordInput;
	private TextView				tipView;

	public ThirdPartyBindContent2(Context context) {
		super(context);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
	    return inflater.inflate(Res.layout.third_bind, null);
	}
	@Override
    public NdFrameInnerContent recreate(int width) {
	    // Passes the account field to InputHelper.requestInput again before the frame rebuilds for
	    // the new width.
	    InputHelper.requestInput(usernameInput);
	    return super.recreate(width);
    }
	@Override
	protected void initViews(View innerView) {
		usernameInput = (EditText) innerView.findViewById(Res.id.third_bind_account);
		InputHelper.requestInput(usernameInput);
		passwordInput = (EditText) innerView.findViewById(Res.id.third_bind_password);
		tipView = (TextView) innerView.findViewById(Res.id.third_bind_tip);
		// The tip view starts hidden, and nothing on this page shows it.
		tipView.setVisibility(View.GONE);
	}

	/**
	 * Runs the bind when the title-bar right button set in initFrame is pressed.
	 */
	class BindClickListener implements OnClickListener {

		public void onClick(View v) {
			// Declared final because the callback uses the account again to build
			// NdThirdAccountTypeInfo after success.
			final String account = usernameInput.getText().toString();
			String password = passwordInput.getText().toString();
			NdCallbackListener<Object> listener = new NdCallbackListener<Object>() {
				public void callback(int code, Object arg) {
					showLoading(false);
					if (code == 0) {
						if (!AccountManager.getInstance().isLoggedIn()) {
							ContentNavigator.clearStack();
							ContentNavigator.openPage(
									1001, false, null);
						} else {
							// Integer.parseInt throws NumberFormatException if the platform type
							// is not numeric; the same parse is used for the bind call below.
							NdThirdAccountTypeInfo thirdAccountTypeInfo = new NdThirdAccountTypeInfo(
									Integer.parseInt(platform.getType()),
									account, true);
							BalanceStore.getInstance().saveAccountType(thirdAccountTypeInfo);
							new PlatformFilter(getContext())
									.recordUsage(getContext(),
											platform.getType());
							StatReporter.report(1, code);
							ContentNavigator.finishAll();
						}
					} else {
						ErrorHelper.handleError(this, getContext(),
								code);
					}
				}
			};

			showLoading(false);
			addCallback(REQUEST_BIND, listener, true);
			showLoading(true);

			AccountManager.getInstance().bindThirdAccount(
					Integer.parseInt(platform.getType()), account, password,
					false, getContext(), listener);
		}
	}
}
