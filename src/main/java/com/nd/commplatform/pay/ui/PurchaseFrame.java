/*
 * Checkout screen. On show it picks the item to buy: a pending one from BuyInfoHolder first,
 * otherwise the productInfo extra of the router's intent. It then shows the cached balance and
 * login name, requests a fresh balance and displays the name, count and total. Pressing pay
 * branches on the pay-password state: create a password first, ask for the password, or buy
 * directly. pay() sends the purchase under callback id 2 and hides the back button until the
 * answer arrives. The answer updates the balance and the pending state, then either opens the next
 * frame or shows an error dialog. Password requests use callback id 1.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.text.DecimalFormat;

public class PurchaseFrame extends NdFrameInnerContent {

	/**
	 * Set on each show, but it stays as before if neither source yields an item; pay() does
	 * nothing while it is null.
	 */
	private NdBuyInfo buyInfo;
	
	private TextView balanceText;
	private TextView productNameText;
	private TextView countText;
	private TextView totalPriceText;
	
	private TextView accountText;

	private Button payButton;

	public PurchaseFrame(Context context) {
		super(context);
	}

	protected View createContentView(LayoutInflater paramLayoutInflater) {
		return paramLayoutInflater.inflate(ResourceIds.layout.purchase, null);
	}

	protected void initFrame() {
		titleBarVisible = true;
		backButtonVisible = true;
		title = getContext().getString(ResourceIds.string.purchase_title);
		rightButtonEnabled = false;
		showBottomBar = false;
		scrollable = true;
	}

	protected void initViews(View view) {
		balanceText = (TextView) view.findViewById(ResourceIds.id.balance);
		productNameText = (TextView) view.findViewById(ResourceIds.id.product_name);
		countText = (TextView) view.findViewById(ResourceIds.id.product_count);
		totalPriceText = (TextView) view.findViewById(ResourceIds.id.total_price);

		accountText = (TextView) view.findViewById(ResourceIds.id.account);

		payButton = (Button) view.findViewById(ResourceIds.id.pay_button);
		payButton.setOnClickListener(new BuyClickListener());
	}

	protected void onShow(boolean paramBoolean, int paramInt) {
		if (paramBoolean) {
			// A pending buy takes precedence over the intent extra.
			if (BuyInfoHolder.hasPending()) {
				buyInfo = BuyInfoHolder.getPendingBuyInfo();
			} else {
				try {
					buyInfo = (NdBuyInfo) ActivityRouter.getIntent()
							.getParcelableExtra("productInfo");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The cached value is shown at once, so the balance line is filled while loadBalance
			// is still running.
			Double balance = BalanceStore.getInstance().getBalance();
			if (balance != null) {
				balanceText.setText(getContext().getString(ResourceIds.string.balance_format, balance));
				highlightPrefix(balanceText, ResourceIds.color.balance_highlight);
			}
			accountText.setText(AccountManager.getInstance().getLoginName());
			loadBalance();
			refreshProductInfo();
		}
	}

	private void refreshProductInfo() {
		if (buyInfo != null) {
			productNameText.setText(buyInfo.getProductName());
			countText.setText(buyInfo.getCount() + "");
			// The total is price times count with two decimals; for example, price 1.5 and count 3
			// give 4.50. The leading digits are then colored.
			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			double price = buyInfo.getProductPrice();
			int count = buyInfo.getCount();
			totalPriceText.setText(getContext().getString(ResourceIds.string.total_price_format, decimalFormat.format(price * count)));
			highlightPrefix(totalPriceText, ResourceIds.color.total_price_highlight);
		}
	}
	
	private void loadBalance(){
		NdCallbackListener<Double> listener = 
			new NdCallbackListener<Double>() {

				@Override
				public void callback(int paramInt, Double balance) {
		            showLoading(false);
					// The cache takes whatever value came back before the code is checked, even
					// when the code reports a failure.
					BalanceStore.getInstance().setBalance(balance);
					if (paramInt == 0 && balance != null) {
						balanceText.setText(getContext().getString(ResourceIds.string.balance_format, 
				                Double.valueOf(balance.doubleValue())));
						highlightPrefix(balanceText, ResourceIds.color.balance_highlight);
					} else {
						ErrorHelper.handleError(this, getContext(), paramInt);
					}
				}
			};
		addCallback(listener);
		showLoading(true);
		AccountManager.getInstance().queryBalance(getContext(), listener);
	}

	// Colors the leading run of digits and dots in the view's text.
	private void highlightPrefix(TextView paramTextView,
			int paramInt) {
		String str = paramTextView.getText().toString();
		int i = str.length();
		// j ends one past the last leading digit or dot. For "12.50 coins" the loop stops at the
		// space with j = 5, so indices 0 to 4 are colored. Empty text, or text starting with any
		// other character, leaves j at -1 and the view unchanged.
		int j = -1;
		for (int k = 0; k < i; k++) {
			char localChar = str.charAt(k);
			if (((localChar >= '0') && (localChar <= '9'))
					|| (localChar == '.')){
		          j = k + 1;
			} else {
				break;
			}
		}
		if (j > 0) {
			SpannableString localSpannableString = new SpannableString(str);
			// Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge does not
			// take the color.
			localSpannableString.setSpan(new ForegroundColorSpan(getContext().getResources()
					.getColor(paramInt)), 0, j, 33);
			paramTextView.setText(localSpannableString);
		}
	}

	/**
	 * Shown when no pay password is set. The entered text is checked for emptiness and by
	 * InputValidator, then sent to AccountManager.setPayPassword; on success the password is
	 * marked as set and pay() runs at once.
	 */
	private void showRechargeDialog() {
		View v = LayoutInflater.from(getContext()).inflate(
				ResourceIds.layout.input_dialog, null);
		TextView tips = (TextView)v.findViewById(ResourceIds.id.dialog_tips);
		tips.setText(ResourceIds.string.pay_password_tip);
		final EditText input = (EditText) v
				.findViewById(ResourceIds.id.dialog_input);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				getContext());
		builder.setView(v);
		builder.setPositiveButton(ResourceIds.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String phoneNo = input.getText().toString();
						if (phoneNo == null || phoneNo.length() == 0) {
							Toast.makeText(
									getContext(),
									getContext().getString(ResourceIds.string.input_empty),
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (false == InputValidator.isValidInput(phoneNo)) {
							ErrorHelper.showMessage(getContext(), ResourceIds.string.input_invalid);
							return;
						}
						NdCallbackListener<Object> listener = new NdCallbackListener<Object>() {
							@Override
							public void callback(int paramInt, Object result) {
								showLoading(false);
								if (paramInt == 0) {
									AccountManager.getInstance().setPayPasswordSet(true);
									pay();
								} else {
									ErrorHelper.handleError(this, getContext(), paramInt);
								}
							}
						};
						showLoading(false);
						// Registered under id 1, while pay() checks only id 2, so a pending
						// password request does not block the purchase.
						addCallback(1, listener, true);
						showLoading(true);
						AccountManager.getInstance().setPayPassword(null, phoneNo, getContext(), listener);
						// The dialog closes as soon as the request starts, and the result arrives
						// in the listener.
						dialog.cancel();
					}
				});

		builder.setNegativeButton(ResourceIds.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		android.app.AlertDialog alert = builder.show();
		alert.setCanceledOnTouchOutside(false);
	}

	/**
	 * Shown when a password is set and also required. The text is checked only for emptiness, sent
	 * through PayPasswordRequest, and on success the flow continues to pay().
	 */
	private void showSimpleRechargeDialog() {
		View v = LayoutInflater.from(getContext()).inflate(
				ResourceIds.layout.input_dialog, null);
		final EditText input = (EditText) v
				.findViewById(ResourceIds.id.dialog_input);
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				getContext());
		builder.setView(v);
		builder.setPositiveButton(ResourceIds.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String phoneNo = input.getText().toString();
						if (phoneNo == null || phoneNo.length() == 0) {
							Toast.makeText(
									getContext(),
									getContext().getString(ResourceIds.string.input_empty),
									Toast.LENGTH_SHORT).show();
							return;
						}
						NdCallbackListener<Object> listener = new NdCallbackListener<Object>() {
							@Override
							public void callback(int paramInt, Object result) {
								showLoading(false);
								Log.d("MainActivity", ";responseCode="+paramInt);
								if (paramInt == 0) {
									pay();
								} else {
									ErrorHelper.handleError(this, getContext(), paramInt);
								}
							}
						};
						showLoading(false);
						addCallback(1, listener, true);
						showLoading(true);
						new PayPasswordRequest().requestPayPassword(phoneNo, getContext(), listener);
						dialog.cancel();
					}
				});

		builder.setNegativeButton(ResourceIds.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		android.app.AlertDialog alert = builder.show();
		alert.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Runs only when buy info exists and no request is registered under id 2, so a second tap
	 * while buying does nothing. While buying, the back button is hidden and Back is swallowed.
	 */
	private void pay(){
		if (buyInfo != null && getCallback(2) == null) {
			backButtonVisible = false;
			refreshTitleBar();
			// Raw listener: callback casts the result to Double and passes it to onResult.
			NdCallbackListener callbackListener = new NdCallbackListener() {
				public void onResult(int paramInt, Double balance) {
					backButtonVisible = true;
					refreshTitleBar();
					showLoading(false);
					BalanceStore.getInstance().setBalance(balance);
					// Both outcomes update the pending buy's state, to 0 or -2, when there is a
					// pending buy; otherwise they report to StatisticsReporter instead.
					if (paramInt == 0) {
						if (BuyInfoHolder.hasPending()) {
							BuyInfoHolder.setPendingState(0);
						} else {
							StatisticsReporter.report(2, paramInt);
						}
						ActivityRouter.openFrame(1203, null);
					} else {
						if (BuyInfoHolder.hasPending()) {
							BuyInfoHolder.setPendingState(-2);
						} else {
							StatisticsReporter.report(2, -18003);
						}
						String message = null;
						// Codes -4003 and -23002 get their own messages, and every other failure
						// uses the generic one.
						if (paramInt == -4003) {
							message = getContext().getString(ResourceIds.string.pay_error_4003);
						} else if (paramInt == -23002) {
							message = getContext().getString(ResourceIds.string.pay_error_23002);
						} else {
							message = getContext().getString(ResourceIds.string.pay_failed);
						}
						
						android.app.AlertDialog.Builder builder = 
							new android.app.AlertDialog.Builder(getContext());
						builder.setMessage(message);
						builder.setPositiveButton(ResourceIds.string.confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								});
						android.app.AlertDialog alert = builder.show();
						alert.setCanceledOnTouchOutside(false);
					}
					// Freeing id 2 after either outcome lets the next tap start pay() again.
					removeCallback(2);
				}

				@Override
				public void callback(int paramInt, Object paramT) {
					onResult(paramInt, (Double) paramT);
				}
			};
			showLoading(false);
			addCallback(2, callbackListener, true);
			showLoading(true);
			AccountManager.getInstance().buy(buyInfo, getContext(), callbackListener);
		}
	}
	
	class BuyClickListener implements OnClickListener {

		private BuyClickListener() {}

		@Override
		public void onClick(View v) {
			// Set and required asks for the password, set and not required buys at once, and not
			// set creates a password first.
			if (AccountManager.getInstance().isPayPasswordSet()) {
				if (AccountManager.getInstance().isPayPasswordRequired()){
					showSimpleRechargeDialog();
				}else{
					pay();
				}
			} else {
				showRechargeDialog();
			}
		}
	}

	/**
	 * Back is consumed while backButtonVisible is false, i.e. while a purchase is in flight.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returns false while the back button is visible, which leaves Back unconsumed here.
			result = !backButtonVisible;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

}
