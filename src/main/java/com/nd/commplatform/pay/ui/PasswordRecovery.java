/*
 * Runs a two-step password recovery. First it requests a verification code for an account and
 * phone number, then it submits that code to reach the password change page. sendCode and submit
 * validate inputs through helpers that show their own error message and return false. Each then
 * calls AccountManager with a callback that restores the button and hides loading. A successful
 * code request starts a 40-second Handler countdown that keeps the send button disabled, and a
 * successful verification hands the account to PasswordChangeContent.showChangePassword.
 * openRecovery passes a starting account in a PropertyBag keyed 10005, which onShow consumes to
 * prefill the account field.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class PasswordRecovery extends NdFrameInnerContent {

	private EditText accountInput;
	private EditText phoneInput;
	private EditText codeInput;
	private TextView countdownText;
	private View sendCodeButton;
	private View submitButton;
	private Handler countdownHandler;
	/**
	 * Seconds left in the resend countdown. It is decremented once per tick and reset to 40 at
	 * zero, so the next countdown starts full.
	 */
	private int countdownSeconds = 40;
	/**
	 * Account from the last consumed bag; it is not cleared when a show finds no bag.
	 */
	private String savedAccount;

	public PasswordRecovery(Context context) {
		super(context);
	}

	public static void openRecovery(String account) {
		PropertyBag bag = new PropertyBag(10005);
		bag.putValue("account", account);
		ActivityRouter.reshowPage(4005, bag);
	}

	private boolean isAccountFilled(String value) {
		boolean result = true;
		// value must be non-null, and whitespace-only input counts as empty.
		if (TextUtils.isEmpty(value.trim())) {
			ErrorHelper.showMessage(getContext(), ResourceIds.ResString.resetAccountEmpty);
			result = false;
		}
		return result;
	}

	private boolean isPhoneValid(String value) {
		boolean result = false;
		// Trimming rebinds only the parameter, so callers still hold, and send, the raw text.
		value = value.trim();
		if (!TextUtils.isEmpty(value)) {
			// Valid means exactly 11 characters, each an ASCII digit. 13800138000 passes;
			// 1380013800 (10 characters) or 1380013800a fails.
			boolean allNum = value.length() == 11;
			for (int i = 0; i < value.length(); i++) {
				if (value.charAt(i) < '0' || value.charAt(i) > '9') {
					allNum = false;
					break;
				}
			}
			if (!allNum) {
				ErrorHelper.showMessage(getContext(), ResourceIds.ResString.resetPhoneInvalid);
				return result;
			}
			result = true;
		} else {
			ErrorHelper.showMessage(getContext(), ResourceIds.ResString.resetPhoneEmpty);
		}
		return result;
	}

	private void sendCode() {
		String account = accountInput.getText().toString();
		if (!isAccountFilled(account)) {
			return;
		}
		String phone = phoneInput.getText().toString();
		if (!isPhoneValid(phone)) {
			return;
		}
		// Focus moves to the code field as soon as the local checks pass, before the server
		// answers.
		codeInput.requestFocus();
		sendCodeButton.setEnabled(false);
		NdCallbackListener l = new NdCallbackListener() {
			public void callback(int statusCode, Object tmp) {
				sendCodeButton.setEnabled(true);
				showLoading(false);
				switch (statusCode) {
				case 0:
					Toast.makeText(getContext(), ResourceIds.ResString.codeSent,
							Toast.LENGTH_LONG).show();
					startCountdown();
					break;
				// Status -25004 shows the resetRequestDenied message; any other non-zero code goes
				// to ErrorHelper.handleError.
				case -25004:
					ErrorHelper.showMessage(getContext(),
							ResourceIds.ResString.resetRequestDenied);
					break;
				default:
					ErrorHelper.handleError(this, getContext(), statusCode);
					break;
				}
			}
		};
		addCallback(l);
		showLoading(true);
		AccountManager.getInstance().sendPasswordResetCode(account, phone, getContext(),
				l);
	}

	private boolean isCodeFilled(String value) {
		boolean result = true;
		if (TextUtils.isEmpty(value.trim())) {
			ErrorHelper.showMessage(getContext(), ResourceIds.ResString.resetCodeEmpty);
			result = false;
		}
		return result;
	}

	private void startCountdown() {
		sendCodeButton.setEnabled(false);
		countdownText.setVisibility(View.VISIBLE);
		// Handler() binds to the calling thread's Looper, so ticks run on that thread. Each tick
		// shows the current count, schedules the next tick one second later and then decrements.
		// Starting from 40 the text shows 40 down to 1; the tick after 1 re-enables the button,
		// hides the text and resets the count.
		countdownHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (countdownSeconds > 0) {
					countdownText.setText(getContext().getString(
							ResourceIds.ResString.phoneCodeCountdown,
							countdownSeconds));
					countdownHandler
							.sendMessageDelayed(new android.os.Message(), 1000);
					countdownSeconds--;
				} else {
					sendCodeButton.setEnabled(true);
					countdownText.setVisibility(View.INVISIBLE);
					countdownSeconds = 40;
				}
			}
		};
		// The first tick is sent with no delay, so 40 appears at once.
		countdownHandler.sendMessage(new android.os.Message());
	}

	private void submit() {
		// final because the success callback captures it to pass on.
		final String account = accountInput.getText().toString();
		if (!isAccountFilled(account)) {
			return;
		}
		String phone = phoneInput.getText().toString();
		if (!isPhoneValid(phone)) {
			return;
		}
		String code = codeInput.getText().toString();
		if (!isCodeFilled(code)) {
			return;
		}
		submitButton.setEnabled(false);
		NdCallbackListener l = new NdCallbackListener() {
			public void callback(int statusCode, Object tmp) {
				submitButton.setEnabled(true);
				showLoading(false);
				switch (statusCode) {
				case 0:
					// Hands the account to the change-password page, which reads it back from its
					// own bag in loadAccount.
					PasswordChangeContent.showChangePassword(account);
					break;
				case -25004:
					ErrorHelper.showMessage(getContext(),
							ResourceIds.ResString.resetRequestDenied);
					break;
				default:
					ErrorHelper.handleError(this, getContext(), statusCode);
					break;
				}
			}
		};
		addCallback(l);
		showLoading(true);
		AccountManager.getInstance()
				.verifyPasswordResetCode(account, code, phone, getContext(), l);
	}

	private void loadSavedAccount() {
		// Consumes the bag stored by openRecovery; unregistering it means it is read at most once.
		PropertyBag savedState = ActivityRouter.getPage(10005);
		if (savedState != null) {
			savedAccount = (String) savedState.getStrValue("account");
			ActivityRouter.unregisterPage(savedState);
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		View contentView = inflater.inflate(
				ResourceIds.LayoutIds.passwordReset, null);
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
		title = getContext().getString(ResourceIds.ResString.resetPasswordTitle);
		rightButtonEnabled = false;
		rightButtonText = "";
		rightButtonListener = null;
		showBottomBar = false;
		scrollable = true;
	}

	@Override
	protected void initViews(View view) {
		accountInput = (EditText) view.findViewById(ResourceIds.IdRes.resetAccountInput);
		phoneInput = (EditText) view.findViewById(ResourceIds.IdRes.resetPhoneInput);
		codeInput = (EditText) view.findViewById(ResourceIds.IdRes.resetCodeInput);
		sendCodeButton = view.findViewById(ResourceIds.IdRes.resetSendCodeButton);
		sendCodeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendCode();
			}
		});
		countdownText = (TextView) view.findViewById(ResourceIds.IdRes.resetCountdownText);
		submitButton = view.findViewById(ResourceIds.IdRes.resetSubmitButton);
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});
	}

	@Override
	protected void onShow(boolean canAnimation, int stackCount) {
		clearFocus();
		// The bag is read only when canAnimation is true. setText then runs even if no bag was
		// found, writing whatever savedAccount still holds.
		if (!canAnimation) {
			return;
		}
		loadSavedAccount();
		accountInput.setText(savedAccount);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
