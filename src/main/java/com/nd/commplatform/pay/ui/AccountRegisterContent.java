/*
 * Shows a form with account and password fields and submits it from the title bar's right button.
 * A tap checks the input and then sends both values through AccountManager.updatePassword. On code
 * 0 the reply clears the stored password flag, shows a success toast and navigates back; otherwise
 * it shows the error for that code.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class AccountRegisterContent extends NdFrameInnerContent {
	private static final int REQUEST_REGISTER = 1;
	
	class RegisterClickListener implements OnClickListener {
		private RegisterClickListener() {
		}

		@Override
		public void onClick(View v) {
			String account = accountInput.getText().toString();
			String password = passwordInput.getText().toString();
			// The checks run in order and stop at the first failure, so only one toast appears. An
			// empty account is reported before an empty or invalid password.
			if ((account == null) || (account.length() == 0)) {
				ErrorHelper.showToast(getContext(), ResourceIds.ResString.emptyAccount);
			} else if ((password == null) || (password.length() == 0)) {
				ErrorHelper.showToast(getContext(), 
					ResourceIds.ResString.emptyPassword);
			} else if (!InputValidator.isValidPassword(password)) {
				ErrorHelper.showToast(getContext(), 
					ResourceIds.ResString.passwordInvalid);
			} else {
			    NdCallbackListener callbackListener = new NdCallbackListener<Object>() {
				    @Override
				    public void callback(int code, Object obj) {
					    // The indicator is hidden before the code is examined, so it goes away on
					    // failure as well as on success.
					    showLoading(false);
					    if (code == 0) {
						    AccountManager.getInstance().
								setPasswordFlag(false, getContext());
						    ErrorHelper.showToast(getContext(), 
								ResourceIds.ResString.registerSuccess);
						    ActivityRouter.goBack(null);
					    } else {
						    ErrorHelper.showError(this, getContext(), code);
					    }
			    	}
			    };
				// Resets the indicator, registers the listener under REQUEST_REGISTER, then shows
				// the indicator while the request runs.
				showLoading(false);
				addCallback(REQUEST_REGISTER, callbackListener, true);
				showLoading(true);
				AccountManager.getInstance().updatePassword(account, 
						password, getContext(), callbackListener);
			}
		}
	}
	
	protected EditText accountInput;
	protected EditText passwordInput;
	
	public AccountRegisterContent(Context context){
		super(context);
	}
	
	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.LayoutIds.accountRegister, null);
	}

	@Override
	protected void initFrame() {
		titleBarVisible = true;
		backButtonVisible = true;
		title = getContext().getString(
				ResourceIds.ResString.registerTitle);
		rightButtonEnabled = true;
		rightButtonText = getContext().getString(
				ResourceIds.ResString.registerSubmit);
		// Every submit starts here; the click reads the two fields that initViews assigns.
		rightButtonListener = new RegisterClickListener();
		showBottomBar = false;
		scrollable = true;
	}

	@Override
	protected void initViews(View contentView) {
		accountInput = (EditText) contentView.findViewById(ResourceIds.IdRes.accountInput);
		passwordInput = (EditText) contentView.findViewById(ResourceIds.IdRes.passwordInput);
	}

	@Override
	protected void onShow(boolean firstTime, int oldMode) {	
	}
}
