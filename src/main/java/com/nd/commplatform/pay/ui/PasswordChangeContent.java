/*
 * Shows a screen where the user types a new password twice and submits it for an account handed
 * over by another page. showChangePassword stores the account in a PropertyBag keyed 10004 and
 * routes here, and onShow later reads that bag back through loadAccount. submit checks both inputs
 * locally, disables the button, shows loading and calls AccountManager.resetPassword. The callback
 * re-enables the button, then either returns to the preview page or reports the error.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class PasswordChangeContent extends NdFrameInnerContent {

	private EditText newPasswordInput;
	private EditText confirmPasswordInput;
	private View submitButton;
	/**
	 * Filled only by loadAccount. It stays null, or keeps an earlier value, when the page is shown
	 * without a matching bag, and it is sent as is to resetPassword.
	 */
	private String account;

	public PasswordChangeContent(Context context) {
		super(context);
	}

	public static void showChangePassword(String account) {
		PropertyBag bag = new PropertyBag(10004);
		bag.putValue("account", account);
		ActivityRouter.showCategoryWithFlag(4006, false, bag);
	}

	private void submit() {
		String newPassword = newPasswordInput.getText().toString();
		// The new password must pass InputValidator.isValidUsername. If it does not, a long toast
		// is shown and nothing is sent.
		if (!InputValidator.isValidUsername(newPassword)) {
			Toast.makeText(getContext(), ResourceIds.ResString.newPasswordInvalid,
					Toast.LENGTH_LONG).show();
			return;
		}
		// compareTo returns 0 only for identical strings, so the confirmation is exact and
		// case-sensitive: abc123 against ABC123 stops here.
		if (newPassword
				.compareTo(confirmPasswordInput.getText().toString()) != 0) {
			ErrorHelper.showMessage(getContext(), ResourceIds.ResString.passwordMismatch);
			return;
		}
		// Disabled to block duplicate submits while the request is pending; every callback path
		// turns it back on.
		submitButton.setEnabled(false);
		NdCallbackListener l = new NdCallbackListener() {
			public void onResult(int statusCode, String value) {
				submitButton.setEnabled(true);
				showLoading(false);
				switch (statusCode) {
				case 0:
					Toast.makeText(getContext(),
							ResourceIds.ResString.passwordChanged, Toast.LENGTH_LONG)
							.show();
					ActivityRouter.showPreview((PropertyBag) null);
					break;
				default:
					// A non-null value is shown directly as the message text; otherwise
					// ErrorHelper handles the status code.
					if (value != null) {
						Toast.makeText(getContext(), value, Toast.LENGTH_LONG)
								.show();
					} else {
						ErrorHelper.handleError(this, getContext(), statusCode);
					}
					break;
				}
			}

			@Override
			public void callback(int statusCode, Object value) {
				onResult(statusCode, (String) value);
			}
		};
		addCallback(l);
		showLoading(true);
		AccountManager.getInstance().resetPassword(account, newPassword, getContext(),
				l);
	}

	private void loadAccount() {
		// Reads the bag stored by showChangePassword and unregisters it. A later show with no new
		// bag therefore keeps the previous account.
		PropertyBag savedState = ActivityRouter.getPage(10004);
		if (savedState != null) {
			account = (String) savedState.getStrValue("account");
			ActivityRouter.unregisterPage(savedState);
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		View contentView = inflater
				.inflate(ResourceIds.LayoutIds.passwordChange, null);
		return contentView;
	}

	@Override
	public NdFrameInnerContent recreate(int pos) {
		return super.recreate(pos);
	}

	@Override
	protected void initFrame() {
		titleBarVisible = true;
		backButtonVisible = true;
		title = getContext().getString(ResourceIds.ResString.changePasswordTitle);
		rightButtonEnabled = false;
		rightButtonText = "";
		rightButtonListener = null;
		showBottomBar = false;
		scrollable = true;
	}

	@Override
	protected void initViews(View view) {
		newPasswordInput = (EditText) view.findViewById(ResourceIds.IdRes.newPasswordInput);
		confirmPasswordInput = (EditText) view
				.findViewById(ResourceIds.IdRes.confirmPasswordInput);
		submitButton = view.findViewById(ResourceIds.IdRes.changePasswordSubmit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});
	}

	@Override
	protected void onShow(boolean canAnimation, int stackCount) {
		clearFocus();
		// loadAccount runs only when canAnimation is true; other shows only clear focus.
		if (!canAnimation) {
			return;
		}
		loadAccount();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
