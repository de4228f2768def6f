/*
 * Binds a phone number to the current account: the user requests an SMS code, enters it and
 * submits both. sendCode does a loose length check and calls AccountManager.sendBindPhoneCode, and
 * success starts a 40-second Handler countdown on the send button. submit applies the stricter
 * 11-digit check, then sends code and phone through AccountManager.queryUserNick. Its callback
 * refreshes bind status and either calls PhoneInputFrame.requestSms or shows a modal result
 * dialog. The static entry points pass a number in a PropertyBag keyed 10006, which onShow
 * consumes to prefill the phone input.
 */
package com.nd.commplatform.pay.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class PhoneDialer extends NdFrameInnerContent {

	private EditText phoneInput;
	private EditText codeInput;
	private TextView countdownText;
	private Button sendCodeButton;
	private Button submitButton;
	private Handler countdownHandler;
	private String savedPhone;
	/**
	 * Resend countdown in seconds. It is decremented per tick and reset to 40 when it reaches
	 * zero.
	 */
	private int countdownSeconds = 40;

	public PhoneDialer(Context context) {
		super(context);
	}

	/**
	 * Opens the page through openControlCenter with the given context, while dial uses
	 * showCategoryWithFlag with the flag false. Both store the number under phoneNumber.
	 */
	public static void showPhoneBind(Context context, String phoneNumber) {
		PropertyBag bag = new PropertyBag(10006);
		bag.putValue("phoneNumber", phoneNumber);
		ActivityRouter.openControlCenter(context, -1, 4001, bag);
	}

	public static void dial(String phoneNumber) {
		PropertyBag bag = new PropertyBag(10006);
		bag.putValue("phoneNumber", phoneNumber);
		ActivityRouter.showCategoryWithFlag(4001, false, bag);
	}

	/**
	 * Builds a dialog that only its confirm button can close, because back presses are consumed
	 * and outside touches are ignored. With closeOnConfirm true, confirming returns to the preview
	 * page; with false, it only closes the dialog and leaves this page open.
	 */
	private void showDialog(final boolean closeOnConfirm, String title,
			String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(ResourceIds.ResString.dialogConfirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (closeOnConfirm) {
							ActivityRouter.showPreview((PropertyBag) null);
						}
					}
				});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returns true for every back-key event, both down and up, so the dialog is not
				// dismissed. Other keys return false and fall through.
				boolean result = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					result = true;
					break;
				}
				return result;
			}
		});
		AlertDialog dialog = builder.show();
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Targets the same category as dial, but with the flag true and no bag.
	 */
	public static void dismiss() {
		ActivityRouter.showCategoryWithFlag(4001, true, null);
	}

	private boolean isPhoneValid(String value) {
		boolean result = false;
		value = value.trim();
		if (!TextUtils.isEmpty(value)) {
			// Requires exactly 11 ASCII digits after trimming, so unlike sendCode it rejects
			// dashes.
			boolean allNum = value.length() == 11;
			for (int i = 0; i < value.length(); i++) {
				if (value.charAt(i) < '0' || value.charAt(i) > '9') {
					allNum = false;
					break;
				}
			}
			if (!allNum) {
				ErrorHelper.showMessage(getContext(),
						ResourceIds.ResString.bindPhoneInvalid);
				return result;
			}
			result = true;
		} else {
			ErrorHelper.showMessage(getContext(),
					ResourceIds.ResString.bindPhoneEmpty);
		}
		return result;
	}

	private void sendCode() {
		String phone = phoneInput.getText().toString();
		// Checks only for blank input and length. The untrimmed text, dashes included, is what
		// gets sent.
		if (phone == null || phone.trim().equals("".trim())) {
			Toast.makeText(getContext(),
					ResourceIds.ResString.bindPhoneEmpty,
					Toast.LENGTH_LONG).show();
			return;
		}
		// Dashes are removed only for the length test: 138-0013-8000 becomes 13800138000 (11
		// characters) and passes, while 1380013800 (10) fails. Other characters are not checked,
		// so a number accepted here can still fail isPhoneValid in submit.
		if (phone.replace("-", "".trim()).length() < 11) {
			Toast.makeText(getContext(),
					ResourceIds.ResString.bindPhoneInvalid,
					Toast.LENGTH_LONG).show();
			return;
		}
		codeInput.requestFocus();
		sendCodeButton.setEnabled(false);
		NdCallbackListener l = new NdCallbackListener() {
			public void callback(int statusCode, Object value) {
				sendCodeButton.setEnabled(true);
				showLoading(false);

				switch (statusCode) {
				case 0:
					Toast.makeText(getContext(),
							ResourceIds.ResString.codeSent,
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
		AccountManager.getInstance().sendBindPhoneCode(phone, getContext(), l);
	}

	private void startCountdown() {
		sendCodeButton.setEnabled(false);
		countdownText.setVisibility(View.VISIBLE);
		// Each tick shows the count, schedules the next tick a second later, then decrements.
		// After 1 is shown, the next tick re-enables the send button, hides the text and resets
		// the count to 40.
		countdownHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (countdownSeconds > 0) {
					countdownText.setText(getContext().getString(
							ResourceIds.ResString.bindCountdown,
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
		// An invalid phone produces only isPhoneValid's own message; nothing is sent.
		if (isPhoneValid(phone)) {
			String code = codeInput.getText().toString();
			if (code == null || code.trim().equals("".trim())) {
				Toast.makeText(getContext(),
						ResourceIds.ResString.bindCodeEmpty,
						Toast.LENGTH_LONG).show();
				return;
			}
			submitButton.setEnabled(false);
			NdCallbackListener l = new NdCallbackListener() {
				// value may be null, so every use checks it first.
				public void onResult(int statusCode, ToggleState value) {
					submitButton.setEnabled(true);
					showLoading(false);

					switch (statusCode) {
					case 0:
						// On success, bind status is refreshed before any UI branch runs.
						PhoneBindManager
								.refreshBindStatus(getContext());
						// An enabled ToggleState hands the phone number to
						// PhoneInputFrame.requestSms, and no dialog is shown.
						if (value != null && value.isEnabled()) {
							PhoneInputFrame.requestSms(phone);
						}
						// 附带消息提示
						else if (value != null && value.isEnabled()
								&& value.getText() != null
								&& !value.getText().trim().equals("".trim())) {
							showDialog(true, getContext()
									.getString(ResourceIds.ResString.bindResultTitle),
									value.getText());
						} else {
							// Otherwise the success dialog is filled from bindSuccessMessage with
							// the token and the phone, and confirming it returns to the preview
							// page.
							showDialog(true, getContext()
									.getString(ResourceIds.ResString.bindResultTitle),
									getContext().getString(
											ResourceIds.ResString.bindSuccessMessage,
											new String[] {
													AccountManager.getInstance().getToken(),
													phone }));
						}
						break;
					default:
						// Non-blank server text is shown in a dialog that keeps this page open on
						// confirm; without text, ErrorHelper handles the status code.
						if (value != null && value.getText() != null
								&& !value.getText().trim().equals("".trim())) {
							showDialog(
									false,
									getContext()
											.getString(
													ResourceIds.ResString.bindFailedTitle),
									value.getText());
						} else {
							ErrorHelper.handleError(this,
									getContext(), statusCode);
						}

						break;
					}
				}

				@Override
				public void callback(int statusCode, Object value) {
					// The result is cast to ToggleState, so any other non-null type throws
					// ClassCastException.
					onResult(statusCode, (ToggleState) value);
				}
			};
			addCallback(l);
			showLoading(true);
			// queryUserNick receives the code before the phone.
			AccountManager.getInstance().queryUserNick(code, phone, getContext(), l);
		}
	}

	private void loadSavedPhone() {
		PropertyBag savedState = ActivityRouter.getPage(10006);
		if (savedState != null) {
			savedPhone = (String) savedState.getStrValue("phoneNumber");
		}
		// Removes page 10006 even when no bag was found, whereas the other pages unregister only a
		// bag they actually read.
		ActivityRouter.removePage(10006);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		View contentView = inflater.inflate(
				ResourceIds.LayoutIds.phoneBind, null);
		return contentView;
	}

	@Override
	protected void initFrame() {
		// No title bar, back button or scrolling. The layout supplies its own close button, wired
		// in initViews.
		titleBarVisible = false;
		backButtonVisible = false;
		title = null;
		rightButtonEnabled = false;
		showBottomBar = false;
		scrollable = false;
	}

	/**
	 * Views are looked up through the frame's own findViewById. The hint text is formatted with
	 * the current token from AccountManager.
	 */
	@Override
	protected void initViews(View view) {
	    ((TextView) findViewById(ResourceIds.IdRes.bindHintText)).setText(getContext().getString(ResourceIds.ResString.bindPhoneHint, AccountManager.getInstance().getToken()));
		findViewById(ResourceIds.IdRes.bindCloseButton).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						ActivityRouter.showPreview((PropertyBag) null);
					}
				});
		submitButton = (Button) findViewById(ResourceIds.IdRes.bindSubmitButton);
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});
		sendCodeButton = (Button) findViewById(ResourceIds.IdRes.bindSendCodeButton);
		sendCodeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendCode();
			}
		});
		countdownText = (TextView) findViewById(ResourceIds.IdRes.bindCountdownText);
		phoneInput = (EditText) findViewById(ResourceIds.IdRes.bindPhoneInput);
		codeInput = (EditText) findViewById(ResourceIds.IdRes.bindCodeInput);
	}

	@Override
	protected void onShow(boolean canAnimation, int stackCount) {
		clearFocus();
		// loadSavedPhone and the prefill run only when canAnimation is true. setText runs even
		// when no bag was found.
		if (!canAnimation) {
			return;
		}
		loadSavedPhone();
		phoneInput.setText(savedPhone);
	}
}
