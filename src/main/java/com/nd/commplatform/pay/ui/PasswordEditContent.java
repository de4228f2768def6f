/*
 * Lets the user set a payment password. The screen has a password box and a confirm box, and the
 * title bar's right button runs PasswordSaveListener, which checks the two entries and sends the
 * new password through AccountManager. On success it marks the account's pay password as set,
 * refreshes the account, shows a message and goes back; on failure it hands the return code to
 * ErrorHelper.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class PasswordEditContent extends NdFrameInnerContent {
	/**
	 * Key under which the save request's listener is registered through addCallback.
	 */
	private static final int REQUEST_PASSWORD_SAVE = 1;

	protected EditText passwordEdit;
	protected EditText confirmPasswordEdit;

	public PasswordEditContent(final Context context) {
		super(context);
	}

	@Override
	protected View createContentView(final LayoutInflater inflater) {
		return inflater
				.inflate(ResourceIds.LayoutIds.passwordEdit, null);
	}

	@Override
	protected void initFrame() {
		titleBarVisible = true;
		backButtonVisible = true;
		title = getContext().getString(ResourceIds.ResString.passwordEditTitle);
		rightButtonEnabled = true;
		rightButtonText = getContext().getString(ResourceIds.ResString.passwordSave);
		// The right title-bar button is the only save trigger on this screen, since the bottom bar
		// is hidden.
		rightButtonListener = new PasswordSaveListener();
		showBottomBar = false;
		scrollable = true;
	}

	@Override
	protected void initViews(final View root) {
		confirmPasswordEdit = (EditText)root.findViewById(ResourceIds.IdRes.passwordConfirm);
		passwordEdit = (EditText)root.findViewById(ResourceIds.IdRes.password);
	}

	@Override
	protected void onShow(final boolean refresh, final int code) {
	}

	class PasswordSaveListener implements View.OnClickListener {
		private PasswordSaveListener() {

		}

		@Override
		public void onClick(View view) {
			String confirmedPassword = PasswordEditContent.this.confirmPasswordEdit
					.getText().toString();
			// Null text is treated as empty, so the comparison and validation below work on a
			// non-null string.
			if (confirmedPassword == null) {
				confirmedPassword = "";
			}
			String password = PasswordEditContent.this.passwordEdit.getText()
					.toString();
			if (password == null) {
				password = "";
			}
			// The mismatch check runs before the format rule, so two different entries report a
			// mismatch even when both are also invalid.
			if (!password.equals(confirmedPassword)) {
				ErrorHelper.showMessage(getContext(), ResourceIds.ResString.passwordMismatch);
			} else if (!InputValidator.isValidPassword(password)) {
				ErrorHelper.showMessage(getContext(), ResourceIds.ResString.passwordInvalid);
			} else {
				NdCallbackListener listener = new NdCallbackListener<Object>() {
					@Override
					public void callback(int retCode, Object ret) {
						showLoading(false);
						// Only retCode 0 counts as success; any other code goes to
						// ErrorHelper.handleError and the screen stays open for another try.
						if (retCode == 0) {
							AccountManager.getInstance().setPayPasswordSet(true);
							AccountManager.getInstance().refreshAccount(false, getContext());	
							ErrorHelper.showMessage(getContext(), ResourceIds.ResString.passwordSetSuccess);
							ActivityRouter.back((PropertyBag) null);

						} else {
							ErrorHelper.handleError(this, getContext(), retCode);
						}
					}
				};
				// Steps run in this order: clear any earlier loading state, register the listener
				// under REQUEST_PASSWORD_SAVE, show loading, then start the request. The callback
				// hides loading again whatever the result.
				showLoading(false);
				addCallback(REQUEST_PASSWORD_SAVE, listener, true);
				showLoading(true);
				AccountManager.getInstance().changePassword(null, password,
						getContext(), listener);
			}
		}

	}
}
