/*
 * Runs a product purchase screen that shows the account name, product name, count, total price and
 * virtual currency balance. The buy button steps through a chain: card verification if the account
 * has no verified card, then a pay password dialog if one is required, then requestBuy, which
 * calls AccountManager.buyProduct. Each asynchronous step registers its listener with addCallback
 * under a request code before the call is made, and the listener hides the loading indicator
 * before acting on the result. The buy info is loaded in onShow, either from a pending buy in
 * BuyInfoHolder or from the "productInfo" intent extra. While a buy is running the back button is
 * hidden and the back key is swallowed.
 */
package com.nd.commplatform.pay.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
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
import com.nd.commplatform.entry.NdVirtualCurrency;
import com.nd.commplatform.entry.NdVirtualCurrencyBalance;
import com.nd.commplatform.entry.NdVirtualPayResult;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.text.DecimalFormat;

public class ProductBuyContent extends NdFrameInnerContent {
	
	/**
	 * Request code under which both the card check listener and the pay password listener are
	 * registered.
	 */
	private static final int REQUEST_CODE_REDEEM  = 1;
	/**
	 * A callback registered under this code marks a buy in progress; requestBuy refuses to start
	 * another until the buy listener removes it.
	 */
	private static final int REQUEST_CODE_BUY     = 2;
	
	private TextView balanceView;
	private View productInfoLayout;
	private TextView productNameView;
	private TextView countView;
	private TextView priceView;
	private TextView accountView;
	private Button buyButton;
	
	/**
	 * Null until onShow loads it; requestBuy and refreshProductInfo do nothing while it is null.
	 */
	private NdBuyInfo buyInfo;

	public ProductBuyContent(Context context) {
		super(context);
	}
	
	// Colors the leading run of digits and dots in the text.
	private void highlightNumber(TextView textView, int colorId) {
		// Scans from the first character and stops at the first one that is not a digit or a dot,
		// so pos ends one past the numeric prefix. For "4.50 coins" pos becomes 4 and characters 0
		// to 3 are colored; for "coins 4.50" pos stays -1 and the text is left as is.
		String text = textView.getText().toString();
		int len = text.length();
		int pos = -1;
		char c;
		for (int i = 0; i < len; i++) {
			c = text.charAt(i);
			if (c >= '0' && c <= '9' || c == '.') {
				pos = i + 1;
			} else {
				break;
			}
		}
		if (pos > 0) {
			SpannableString spannable = new SpannableString(text);
			spannable.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(colorId)), 
					0, pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(spannable);
		}
	}
	
	
	/**
	 * Asks for a card number, rejects empty or invalid input with a message, and otherwise submits
	 * it through AccountManager.verifyCard; on success the chain continues as BuyClickListener
	 * would after verification.
	 */
	private void showCardInputDialog() {
		// LayoutInflater按照一个布局文件新建或实例化一个View
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(Res.LayoutIds.inputDialog, null);
		TextView dialogTitle = (TextView) view.findViewById(Res.IdRes.inputDialogTitle);
		dialogTitle.setText(Res.ResString.cardInputTitle);
		
		final EditText input = (EditText) view.findViewById(Res.IdRes.inputDialogEdit);
		input.setInputType(InputType.TYPE_CLASS_TEXT);

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setView(view); // 设置自定义的view
		builder.setPositiveButton(Res.ResString.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String cardNumber = input.getText().toString();

				if (cardNumber == null || cardNumber.length() == 0) {
					// input nothing
					Toast.makeText(getContext(), getContext().getString(Res.ResString.inputEmpty), Toast.LENGTH_SHORT).show();
				} else {
					// card number verification
					if (!InputValidator.isValidCard(cardNumber)) {
						// Invalid card number!
						ErrorHelper.showMessage(getContext(), Res.ResString.invalidCard);
					} else {
						
						NdCallbackListener<Object> callbackListener = new NdCallbackListener<Object>() {
							@Override
							public void callback(int count, Object data) {
								showLoading(false);
								// Zero means the card was accepted; the flag is set first so a
								// later click goes straight to the password or buy step, as this
								// one does now.
								if (count == 0) {
									// success
									AccountManager.getInstance().setCardVerified(true);
									
									if (AccountManager.getInstance().isPayPasswordRequired()) {
										showCodeDialog();
									} else {
										requestBuy();
									}
								} else {
									// fail
									ErrorHelper.showError(this, getContext(), count);
								}
							}
						};
						// Any earlier indicator is cleared, the listener is registered, and only
						// then is the indicator shown and verifyCard called, so the listener is in
						// place before the request goes out and its showLoading(false) closes the
						// indicator.
						showLoading(false);
						addCallback(REQUEST_CODE_REDEEM, callbackListener, true);
						
						showLoading(true);
						AccountManager.getInstance().verifyCard(null, cardNumber, getContext(), callbackListener);
						
						// The dialog is closed here only after the request is issued; the empty
						// and invalid branches show their message without sending anything.
						dialog.cancel();
					}
				}
			}
		});
		builder.setNegativeButton(Res.ResString.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog dlg = builder.show();
		// A touch outside the dialog does not dismiss it.
		dlg.setCanceledOnTouchOutside(false);
	}
	
	
	/**
	 * Asks for the pay password in the same input layout as the card dialog but without setting
	 * its title, sends a non-empty entry through PayPasswordRequest, and calls requestBuy when the
	 * server answers 0.
	 */
	private void showCodeDialog() {
		// 将某个布局文件解析为一个对象
		final LayoutInflater inflater = LayoutInflater.from(getContext());
		final View view = inflater.inflate(Res.LayoutIds.inputDialog, null);
		final EditText input = (EditText) view.findViewById(Res.IdRes.inputDialogEdit);

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		builder.setView(view);
		builder.setPositiveButton(Res.ResString.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String code = input.getText().toString();

				if (code == null || code.length() == 0) {
					// input nothing
					Toast.makeText(getContext(), getContext().getString(Res.ResString.inputEmpty), Toast.LENGTH_SHORT).show();
				} else {
					NdCallbackListener<Object> callbackListener = new NdCallbackListener<Object>() {

						@Override
						public void callback(int code, Object data) {
							showLoading(false);
							Log.d("MainActivity", ";responseCode=" + String.valueOf(code));
							
							if (code == 0) {
								// success
								requestBuy();
							} else {
								// fail
								ErrorHelper.showError(this, getContext(), code);
							}
						}
					};
					showLoading(false);
					// Registered under the same request code as the card check, with the same
					// clear, register, show order before the request goes out.
					addCallback(REQUEST_CODE_REDEEM, callbackListener, true);
					showLoading(true);
					// Send password
					new PayPasswordRequest().requestPayPassword(code, getContext(), callbackListener);
					
					dialog.cancel();
				}
			}
		});
		builder.setNegativeButton(Res.ResString.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		// 显示该对话框
		AlertDialog dlg = builder.show();
		dlg.setCanceledOnTouchOutside(false);
	}
	
	
	class BuyClickListener implements View.OnClickListener {

		private BuyClickListener() {
		}

		@Override
		public void onClick(View v) {
			// The card check comes first, so an unverified account sees the card dialog even when
			// a pay password is also required; the password dialog then follows from the card
			// listener.
			if (!AccountManager.getInstance().isCardVerified()) {
				// show card input dialog
				showCardInputDialog();
			} else if (AccountManager.getInstance().isPayPasswordRequired()) {
				showCodeDialog();
			} else {
				// buy directly
				requestBuy();
			}
		}
		
	}
	
	
	/**
	 * Starts the purchase of buyInfo and handles its outcome; a null buyInfo or a buy already in
	 * progress makes it return without doing anything.
	 */
	private void requestBuy() {
		if (buyInfo == null) {
			return;
		}
		
		if (getCallback(REQUEST_CODE_BUY) != null) {
			// buying
			return;
		}

		// Hiding the back button also makes onKeyDown swallow the back key until the listener
		// shows the button again.
		backButtonVisible = false;
		refreshTitleBar();
		NdCallbackListener<Double> callbackListener = new NdCallbackListener<Double>() {
			@Override
			public void callback(int code, Double balance) {
				backButtonVisible = true;
				refreshTitleBar();
				showLoading(false);
				// On success the cached balance takes the value returned by the server, the
				// payment is reported, a pending buy is marked with state 0 and frame 1303 is
				// shown.
				if (code == 0) {
					// pay successfully
					NdVirtualCurrencyBalance currencyBalance = BalanceStore.getInstance().getCurrencyBalance();
					if (currencyBalance != null) {
						currencyBalance.setBalance(balance);
					}
					
					// statistics
					NdVirtualPayResult payResult = new NdVirtualPayResult();
					payResult.setCanBuy(true);
					payResult.setErrorCode(0);
					payResult.setOrderSerial(buyInfo.getSerial());
					StatisticsReporter.reportPayResult(payResult);
					StatisticsReporter.reportPayEvent(2, 0);
					
					// Pending state is set to 0 here and to -2 in the failure branch, so a pending
					// buy carries this buy's outcome.
					if (BuyInfoHolder.hasPending()) {
						BuyInfoHolder.setPendingState(0);
					}
					
					ActivityRouter.showFrame(1303, null);
				} else {
					// pay failed
					StatisticsReporter.reportPayEvent(2, -18003);
					
					if (BuyInfoHolder.hasPending()) {
						BuyInfoHolder.setPendingState(-2);
					}
					
					String errorString;
					// Only response code -4003 selects the message with a reason; every other
					// nonzero code gets the general failure message.
					if (code == -4003) {
						errorString = getContext().getString(Res.ResString.buyFailedReason);
					} else {
						errorString = getContext().getString(Res.ResString.buyFailed);
					}
					
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setMessage(errorString);
					builder.setPositiveButton(Res.ResString.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					
					AlertDialog dlg = builder.show();
					dlg.setCanceledOnTouchOutside(false);
				}
				// Removing the buy callback after either outcome clears the in-progress guard
				// checked at the start of requestBuy, so the button can start a new buy.
				removeCallback(REQUEST_CODE_BUY);
			}
		};
		
        showLoading(false);
        addCallback(REQUEST_CODE_BUY, callbackListener, true);
        
        showLoading(true);
        AccountManager.getInstance().buyProduct(buyInfo, getContext(), callbackListener);
	}

	@Override
	protected View createContentView(LayoutInflater layoutInflater) {
		return layoutInflater.inflate(Res.LayoutIds.productBuyContent, null);
	}

	@Override
	protected void initFrame() {
		titleBarVisible = true;
		backButtonVisible = true;
		title = getContext().getString(Res.ResString.buyContentTitle);
		rightButtonEnabled = false;
		showBottomBar = false;
		scrollable = true;
	}
	
	/**
	 * Fills in product name, count and total price, where the total is price times count formatted
	 * with two decimals and followed by the currency unit and name; for price 1.5 and count 3 it
	 * shows "4.50" plus unit and name. Without buy info or a product name it returns and leaves
	 * those views untouched.
	 */
	private void refreshProductInfo() {
		if (buyInfo == null) {
			return;
		}
		if (TextUtils.isEmpty(buyInfo.getProductName())) {
			return;
		}
		
		productInfoLayout.setVisibility(View.VISIBLE);
		productNameView.setText(buyInfo.getProductName());
		countView.setText("" + buyInfo.getCount());
		DecimalFormat priceFormat = new DecimalFormat("0.00");
		double price = buyInfo.getProductPrice();
		int count = buyInfo.getCount();
		BalanceStore balanceStore = BalanceStore.getInstance();
        priceView.setText(priceFormat.format(price * count) 
        		+ balanceStore.getCurrencyUnit(getContext()) + balanceStore.getCurrencyName(getContext()));
        // highlight price
        highlightNumber(priceView, Res.ColorRes.priceHighlight);
	}
	
	private void refreshBalance() {
		NdVirtualCurrencyBalance currencyBalance = BalanceStore.getInstance().getCurrencyBalance();
		// The cached balance must be non-null here, since its currency is read without a check.
		NdVirtualCurrency currency = BalanceStore.getInstance().getCurrencyBalance().getCurrency();
		
		// CUSTOM currencies show the balance with their own unit and name; other types use the
		// plain balance format. Either way the leading number is then colored.
		if (currency.getType() == NdVirtualCurrency.NdVirtualCurrencyType.CUSTOM) {
        	// custom rule Coin
            balanceView.setText(getContext().getString(Res.ResString.balanceCustomFormat, 
            		currencyBalance.getBalance(), currency.getUnit(), currency.getName()));
        } else { 
        	// regular case
        	balanceView.setText(getContext().getString(Res.ResString.balanceFormat, 
        			currencyBalance.getBalance()));
        }
        
        // highlight the pay balance
        highlightNumber(balanceView, Res.ColorRes.balanceHighlight);
	}
	
	@Override
	protected void onShow(boolean justRestarted, int fromChildId) {
		// Loads buy info and refreshes the views only on a restart, so returning from a child
		// frame keeps the current state; pending buy info wins over the intent extra.
		if (justRestarted) {
			if (BuyInfoHolder.hasPending()) {
				buyInfo = BuyInfoHolder.getPendingBuyInfo();
			} else {
				try {
					buyInfo = (NdBuyInfo) ActivityRouter.getIntent().getParcelableExtra("productInfo");
				} catch (Exception e) {
					// A failed read of the extra is only printed, leaving buyInfo as it was,
					// possibly null.
					e.printStackTrace();
				}
			}
			
			accountView.setText(AccountManager.getInstance().getAccountName());
			
			refreshProductInfo();
			
			refreshBalance();
		}
	}

	@Override
	protected void initViews(View contentLayout) {
		balanceView = (TextView) contentLayout.findViewById(Res.IdRes.balanceText);
		productInfoLayout = contentLayout.findViewById(Res.IdRes.productInfoLayout);
		productNameView = (TextView) contentLayout.findViewById(Res.IdRes.productNameText);
		countView = (TextView) contentLayout.findViewById(Res.IdRes.countText);
		priceView = (TextView) contentLayout.findViewById(Res.IdRes.priceText);
		productInfoLayout.setVisibility(View.VISIBLE);
		accountView = (TextView) contentLayout.findViewById(Res.IdRes.accountText);
		buyButton = (Button) contentLayout.findViewById(Res.IdRes.buyButton);
		buyButton.setOnClickListener(new BuyClickListener());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// True while the back button is hidden, that is during a buy, which consumes the key;
			// false otherwise, leaving the key unhandled here.
			result = !backButtonVisible;
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		
		return result;
	}
}
