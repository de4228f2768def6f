/*
 * Changes the bound phone number. On each show it loads and displays the current binding, then
 * lets the user request a code for a new number and submit it. onShow and the success path of
 * submit both call PhoneBindManager.setBindInProgress(false) and then bindPhoneOnce, keeping the
 * loading indicator up until its CompleteCallback fires. sendCode and submit validate locally,
 * disable their button and call AccountManager.sendChangePhoneCode or changePhone. A sent code
 * starts a 40-second Handler countdown that keeps the send button disabled.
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

public class PhoneVerifyContent extends NdFrameInnerContent {

	private EditText phoneInput;
	private EditText codeInput;
	private View sendCodeButton;
	private TextView countdownText;
	private View submitButton;
	private Handler countdownHandler;
	/**
	 * Hidden by initViews until the bind lookup started in onShow finishes.
	 */
	private TextView currentPhoneText;
	private int countdownSeconds = 40;

	public PhoneVerifyContent(Context context) {
		super(context);
	}

	private boolean isCodeFilled(String value) {
		boolean result = true;
		// value must be non-null, and whitespace-only codes count as empty.
		if (TextUtils.isEmpty(value.trim())) {
			ErrorHelper.showMessage(getContext(), ResourceIds.ResString.changePhoneCodeEmpty);
			result = false;
		}
		return result;
	}

	/**
	 * Reshows page 4003 without a bag.
	 */
	public static void dismissPage() {
		ActivityRouter.reshowPage(4003, null);
	}

	private boolean isPhoneValid(String value) {
		boolean result = false;
		value = value.trim();
		if (!TextUtils.isEmpty(value)) {
			// Valid means exactly 11 ASCII digits after trimming, e.g. 13800138000. The trimmed
			// copy stays local, so callers send the raw text.
			boolean allNum = value.length() == 11;
			for (int i = 0; i < value.length(); i++) {
				if (value.charAt(i) < '0' || value.charAt(i) > '9') {
					allNum = false;
					break;
				}
			}
			if (!allNum) {
				ErrorHelper.showMessage(getContext(), ResourceIds.ResString.changePhoneInvalid);
				return result;
			}
			result = true;
		} else {
			ErrorHelper.showMessage(getContext(), ResourceIds.ResString.changePhoneEmpty);
		}
		return result;
	}

	private void sendCode() {
		String phone = phoneInput.getText().toString();
		if (!isPhoneValid(phone)) {
			return;
		}
		// Focus moves to the code field once the local check passes, before the server answers.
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
				default:
					ErrorHelper.handleError(this, getContext(), statusCode);
					break;
				}
			}
		};
		addCallback(l);
		showLoading(true);
		AccountManager.getInstance().sendChangePhoneCode(phone, getContext(), l);
	}

	/**
	 * Runs the same 40-tick countdown as the other pages: each tick shows the count, queues the
	 * next one a second later and decrements. The tick after 1 re-enables sending, hides the text
	 * and resets the count to 40.
	 */
	private void startCountdown() {
		sendCodeButton.setEnabled(false);
		countdownText.setVisibility(View.VISIBLE);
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
		countdownHandler.sendMessage(new android.os.Message());
	}

	private void submit() {
		String phone = phoneInput.getText().toString();
		if (!isPhoneValid(phone)) {
			return;
		}
		String code = codeInput.getText().toString();
		if (!isCodeFilled(code)) {
			return;
		}
		// Disabled until the change callback runs, so repeated taps cannot send duplicate
		// requests.
		submitButton.setEnabled(false);
		NdCallbackListener l = new NdCallbackListener() {
			public void callback(int statusCode, Object tmp) {
				submitButton.setEnabled(true);
				showLoading(false);
				switch (statusCode) {
				case 0:
					// Loading was just hidden and is shown again while the binding reloads, so the
					// indicator stays up across both requests.
					showLoading(true);
					PhoneBindManager.setBindInProgress(false);
					PhoneBindManager
							.bindPhoneOnce(getContext(),
									new PhoneBindManager.CompleteCallback() {
										// Runs after bindPhoneOnce finishes. It refreshes phone
										// state, then shows the toast and leaves for the preview
										// page.
										public void onFinished() {
											showLoading(false);
											PhoneBindManager
													.refreshPhoneState(getContext());
											Toast.makeText(
													getContext(),
													ResourceIds.ResString.phoneChanged,
													Toast.LENGTH_LONG).show();
											ActivityRouter
													.showPreview((PropertyBag) null);
										}
									});
					break;
				default:
					ErrorHelper.handleError(this, getContext(), statusCode);
					break;
				}
			}
		};
		addCallback(l);
		showLoading(true);
		AccountManager.getInstance().changePhone(code, phone, getContext(), l);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		View contentView = inflater.inflate(
				ResourceIds.LayoutIds.phoneChange, null);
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
		title = getContext().getString(ResourceIds.ResString.changePhoneTitle);
		rightButtonEnabled = false;
		rightButtonText = "";
		rightButtonListener = null;
		showBottomBar = false;
		scrollable = true;
	}

	@Override
	protected void initViews(View view) {
		currentPhoneText = (TextView) view.findViewById(ResourceIds.IdRes.currentPhoneText);
		currentPhoneText.setVisibility(View.GONE);
		phoneInput = (EditText) view.findViewById(ResourceIds.IdRes.changePhoneInput);
		codeInput = (EditText) view.findViewById(ResourceIds.IdRes.changePhoneCodeInput);
		sendCodeButton = view.findViewById(ResourceIds.IdRes.changePhoneSendCodeButton);
		sendCodeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendCode();
			}
		});
		countdownText = (TextView) view.findViewById(ResourceIds.IdRes.changePhoneCountdownText);
		submitButton = view.findViewById(ResourceIds.IdRes.changePhoneSubmitButton);
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});
	}

	@Override
	protected void onShow(boolean canAnimation, int stackCount) {
		clearFocus();
		// Runs on every show, because canAnimation is never checked here, so the current number is
		// reloaded each time the page appears.
		showLoading(true);
		PhoneBindManager.setBindInProgress(false);
		PhoneBindManager.bindPhoneOnce(getContext(),
				new PhoneBindManager.CompleteCallback() {
					public void onFinished() {
						showLoading(false);
						currentPhoneText.setVisibility(View.VISIBLE);
						// Formats currentPhoneFormat with the account token and the number that
						// PhoneBindManager reports after the bind call.
						currentPhoneText.setText(getContext().getString(
								ResourceIds.ResString.currentPhoneFormat,
								new String[] {
										AccountManager.getInstance()
												.getToken(),
										PhoneBindManager.getPhoneNumber() }));
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
