/*
 * Fronts the platform's account, payment, update and icon services as one lazily created
 * singleton. Most public methods check login state or arguments, hand the work to AccountManager,
 * and route the result to a caller listener, a dialog or a control-center page. Payment flows
 * fetch the balance first and store it in BalanceStore before choosing a purchase path, so later
 * steps read the stored balance. Login flows register the process listener up front, then refresh
 * the session, try auto-login or open the login page, and report through
 * NdMiscCallbackListener.notifyLoginFinished. Default portraits are written once to external
 * storage and their paths reused.
 */
package com.nd.commplatform.pay.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.activity.SNSControlCenterActivity;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdBaseProductInfo;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.entry.NdCateInfo;
import com.nd.commplatform.entry.NdConfigItemEnum;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdLoginConfig;
import com.nd.commplatform.entry.NdLoginStatus;
import com.nd.commplatform.entry.NdMyUserInfo;
import com.nd.commplatform.entry.NdMyUserInfoDetail;
import com.nd.commplatform.entry.NdNewAppVersionInfo;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdPayResultInfo;
import com.nd.commplatform.entry.NdProductInfo;
import com.nd.commplatform.entry.NdProductOwnershipInfo;
import com.nd.commplatform.entry.NdProductUseResult;
import com.nd.commplatform.entry.NdPurchasedProductInfo;
import com.nd.commplatform.entry.NdReqPurchaseResultInfo;
import com.nd.commplatform.entry.NdSetEnum;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.entry.NdVirtualCurrency;
import com.nd.commplatform.entry.NdVirtualCurrencyBalance;
import com.nd.commplatform.entry.NdVirtualPayResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Instances come only from getInstance because the constructor is private. Login, session and
 * balance state lives in AccountManager, BalanceStore and the other shared holders, so every
 * caller sees the same state.
 */
public class AccountLoginHelper {
	private AccountLoginHelper() {}
	public int getAppId() {
		return AccountManager.getInstance().getAppId();
	}
	public boolean isLoggedIn() {
		return AccountManager.getInstance().isLoggedIn();
	}
	/**
	 * Returns -5 when info or its context is missing, appId is 0 or the key is null. Otherwise it
	 * returns 0 after storing the id, key and context, which later calls such as getAppId read
	 * back from AccountManager.
	 */
	public int initial(int func, NdAppInfo info) {
		// Debug URLs and resources load as soon as a context exists, before the validity check
		// below. A call with appId 0 therefore still loads them and then returns -5.
		if (info != null && info.ctx != null) {
			initDebugUrls(info.ctx);
			ResourceIds.initResources(info.ctx);
		}
		
		if (info == null || info.ctx == null || info.appId == 0 || info.appKey == null)
			return -5;
		
		AccountManager.getInstance().setAppId(info.appId);
		AccountManager.getInstance().setAppKey(info.appKey);
		AccountManager.getInstance().setContext(info.ctx);
		
		return 0;
	}
	public void getCategoryList(int appId, Context ctx, NdCallbackListener<List<NdCateInfo>> callback) {
		AccountManager.getInstance().loadCategories(appId, ctx, callback);
	}
	/**
	 * Buys in two stages: the currency balance is fetched first, and only its callback chooses the
	 * path. A CUSTOM currency goes to purchaseProduct, which submits the purchase directly; any
	 * other type goes through purchaseViaCurrency to the order checkout. A realBuyFlag of zero or
	 * more makes later steps reshow the current page through ActivityRouter.reshowPage; a negative
	 * one opens SNSControlCenterActivity in a new task.
	 */
	public void buyProduct(final int realBuyFlag, final NdBaseProductInfo product, final int count, 
			final Context ctx, final NdCallbackListener<NdVirtualPayResult> listener) {
		NdCallbackListener<NdVirtualCurrencyBalance> payProcess = 
			new NdCallbackListener<NdVirtualCurrencyBalance>() {
				public void callback(int status, NdVirtualCurrencyBalance balanceInfo) {
					// A destroyed listener ends the flow silently, with no message and no
					// purchase.
					if (listener != null && listener.isDestroy()) {
						return;
					}
					// callbackFlag is true here, so a positive status is shown through
					// showErrorCallback. With status 0 but a null balance, messageId is 0 and only
					// the listener hears -24001.
					if (status != 0 || balanceInfo == null) {
						notifyPayResult(ctx, listener, -24001, null, status, true);
						return;
					}
					// The balance is stored before either purchase path runs. purchaseCheckout
					// later reads it back from BalanceStore to decide whether it covers the order.
					BalanceStore balanceStore = BalanceStore.getInstance();
					balanceStore.setRealNameRequired(AccountManager.getInstance().isRealNameRequired());
					balanceStore.setBalanceInfo(balanceInfo);
					
					NdVirtualCurrency.NdVirtualCurrencyType type = balanceInfo.getCurrency().getType();
					if (type == NdVirtualCurrency.NdVirtualCurrencyType.CUSTOM) {
						purchaseProduct(realBuyFlag, product, count, ctx, listener);
					} else {
						purchaseViaCurrency(realBuyFlag, product, count, ctx, listener);
					}
				}
		};
		AccountManager.getInstance().getVirtualCurrencyBalance(ctx, payProcess);
	}
	
	/**
	 * Adds nothing of its own: the non-custom currency path is the same checkout as
	 * purchaseCheckout.
	 */
	private void purchaseViaCurrency(int realBuyFlag, NdBaseProductInfo product, int count, 
			Context ctx, NdCallbackListener<NdVirtualPayResult> callback) {
		purchaseCheckout(realBuyFlag, product, count, ctx, callback);
	}
	
	/**
	 * Runs three asynchronous steps in order. queryProduct fetches the product details,
	 * submitOrder asks for an order serial, and the last callback builds an NdBuyInfo and routes
	 * to a control-center page. Each step starts only from the previous step's success callback,
	 * and a failure at any step reports -24002 and stops. It relies on buyProduct having stored
	 * the balance in BalanceStore first.
	 */
	private void purchaseCheckout(final int realBuyFlag, final NdBaseProductInfo product, final int count, 
			final Context ctx, final NdCallbackListener<NdVirtualPayResult> listener) {
		NdCallbackListener<NdProductInfo> queryCallback = new NdCallbackListener<NdProductInfo>() {
			@Override
			public void callback(int status, NdProductInfo info) {
				// Only this first callback checks isDestroy; the checkout callback below does not.
				// notifyPayResult still skips a destroyed listener, though its message is shown.
				if (listener != null && listener.isDestroy()) {
					return;
				}
				
	        	if (status != 0 || info == null) {
					notifyPayResult(ctx, listener, -24002, null, ResourceIds.ResString.orderFailed, false);
					return;
				}
 				
 				NdCallbackListener<NdReqPurchaseResultInfo> checkoutCallback = new NdCallbackListener<NdReqPurchaseResultInfo>() {
					@Override
					public void callback(int status, NdReqPurchaseResultInfo respInfo) {
						// A failed status, a missing response, a nonzero error code or canBuy
						// false each refuse the order. When the server sent an error description
						// it is shown as text, and messageId 0 stops notifyPayResult from showing
						// a second message; otherwise the generic orderFailed string is shown.
						if (status != 0 || respInfo == null || respInfo.getErrCode() != 0 || !respInfo.isCanBuy()) {
				        	if (respInfo != null && !TextUtils.isEmpty(respInfo.getErrDesc())) {
				        		ErrorHelper.showErrorMessage(ctx, respInfo.getErrDesc());
				        		notifyPayResult(ctx, listener, -24002, null, 0, false);
				        	} else {
				        		notifyPayResult(ctx, listener, -24002, null, ResourceIds.ResString.orderFailed, false);	
				        	}
			        		return;
						}
						
						// Name, description and prices come from the queried product, the id from
						// the caller's product, and the serial from the order response.
						NdBuyInfo purchase = new NdBuyInfo();
						purchase.setCount(count);
						purchase.setDesription(info.getDesc());
						purchase.setProductId(product.getProductId());
						purchase.setProductName(info.getProductName());
						purchase.setProductOrginalPrice(info.getOrignPrice());
						purchase.setProductPrice(info.getSalePrice());
						purchase.setSerial(respInfo.getOrderSerial());
						
						// Price times count is compared with the stored balance. Example: price
						// 2.5 and count 4 give 10.0, so a balance of 10.0 routes to page 1302. A
						// balance of 9.5 sets pending state -3 and routes to 1114.
						boolean canBuy = purchase.getProductPrice() * count <= BalanceStore.getInstance().getBalanceInfo().getBalance();
						final int result;
						if (canBuy) {
							result = 1302;
						} else {
							BuyInfoHolder.setPendingState(-3);
							result = 1114;
						}
				        StatisticsReporter.reportCallback(listener);
						StatisticsReporter.reportEvent(2, -18004);
						
						// A non-negative flag parks the purchase in BuyInfoHolder and reshows the
						// current page with the chosen page code. Otherwise a fresh
						// SNSControlCenterActivity intent carries the purchase and its serial as
						// extras.
						if (realBuyFlag >= 0) {
					    	BuyInfoHolder.setPayAfterRecharge(realBuyFlag, purchase);
					    	ActivityRouter.reshowPage(result, null);
						} else {				    	
					    	Intent intent = new Intent(ctx.getApplicationContext(), SNSControlCenterActivity.class);
					    	// The intent is built on the application context, so it carries
					    	// FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is
					    	// started from outside an Activity.
					    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    	intent.putExtra("productInfo", purchase);
					    	intent.putExtra("nd_cooOrderSerial", purchase.getSerial());
					    	intent.putExtra("SNSBalanceNoEnoughView_payAfterRecharge", true);
					        ActivityRouter.openControlCenterWithIntent(ctx, intent, -1, result);
						}
 					}

				};
				AccountManager.getInstance().submitOrder(AccountManager.getInstance().getAppId(),
						product.getProductId(), count, null, ctx, checkoutCallback);
			}
		};
		AccountManager.getInstance().queryProduct(ctx, product.getProductId(), queryCallback);
	}

	/**
	 * Submits the purchase in one server call and maps its outcome. Error code 0 is success, which
	 * shows buySuccess and passes status 0 with the result. Error code 11 opens a confirm/cancel
	 * dialog about the balance, and anything else reports -18003.
	 */
	private void purchaseProduct(final int realBuyFlag, NdBaseProductInfo product, int count, 
			final Context ctx, final NdCallbackListener<NdVirtualPayResult> listener) {
		NdCallbackListener<NdVirtualPayResult> dispCallback = new NdCallbackListener<NdVirtualPayResult>() {
			@Override
			public void callback(int status, final NdVirtualPayResult payResult) {
				if (status == 0 && payResult != null && payResult.getErrorCode() == 0) {
					// The success message is shown even when the listener is destroyed;
					// notifyPayResult then skips only the callback.
					notifyPayResult(ctx, listener, status, payResult, ResourceIds.ResString.buySuccess, false);
				} else {
					if (listener != null && listener.isDestroy()) {
						return;
					}
					
					// Only error code 11 with a good status asks the user, and the dialog's choice
					// decides whether the listener is called at all.
					if (status == 0 && payResult != null && payResult.getErrorCode() == 11) {
						AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
						builder.setMessage(ResourceIds.ResString.balanceNotEnough);
						builder.setPositiveButton(ResourceIds.ResString.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
						        // The listener is not called on the confirm path; it only reports
						        // statistics and routes to page 1121.
						        StatisticsReporter.reportCallback(listener);
								StatisticsReporter.reportEvent(2, -24003);
								// A non-negative flag clears the parked purchase and removes the
								// pay-after-recharge extra from the current intent before
								// reshowing page 1121. A negative flag opens the control center at
								// 1121 instead.
								if (realBuyFlag >= 0) {
									BuyInfoHolder.setPayAfterRecharge(realBuyFlag, null);
									if (ActivityRouter.getIntent2() != null) {
										ActivityRouter.getIntent2().removeExtra("SNSBalanceNoEnoughView_payAfterRecharge");
									}
									
									ActivityRouter.reshowPage(1121, null);
								} else {
									ActivityRouter.openControlCenter(ctx, 
											-1, 1121, null);
								}
								
							}
						});
						builder.setNegativeButton(ResourceIds.ResString.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The cancel button and a back-key cancel both report -18004 with
								// the server result, so the listener hears exactly one outcome
								// either way.
								notifyPayResult(ctx, listener, -18004, payResult, 0, false);
							}
						});
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								notifyPayResult(ctx, listener, -18004, payResult, 0, false);
							}
						});
				        // Touches outside are ignored, so the dialog closes only through its
				        // buttons or the back key.
				        builder.show().setCanceledOnTouchOutside(false);
					} else {
						// As in the checkout, a server description replaces the generic buyFailed
						// text, and messageId 0 avoids a second message.
						if (payResult != null && !TextUtils.isEmpty(payResult.getErrDesc())) {
							ErrorHelper.showErrorMessage(ctx, payResult.getErrDesc());
							notifyPayResult(ctx, listener, -18003, payResult, 0, false);
						} else {
							notifyPayResult(ctx, listener, -18003, payResult, ResourceIds.ResString.buyFailed, false);
						}
					}
				}
			}
		};
		AccountManager.getInstance().submitPurchase(product.getProductId(), count, product.getDesc(), ctx, dispCallback);
	}
	/**
	 * Shows an optional message, then notifies the listener. A messageId of 0 or less shows
	 * nothing. callbackFlag picks ErrorHelper.showErrorCallback, which also gets the listener,
	 * over showErrorCode. The message is shown even when the listener is null or destroyed; only
	 * the callback is skipped.
	 */
	private static void notifyPayResult(Context ctx, NdCallbackListener<NdVirtualPayResult> listener, 
			int status, NdVirtualPayResult result, int messageId, boolean callbackFlag) {
		if (messageId > 0) {
			if (callbackFlag) {
				ErrorHelper.showErrorCallback(listener, ctx, messageId);
			} else {
				ErrorHelper.showErrorCode(ctx, messageId);
			}
		}
		if (listener == null || listener.isDestroy()) {
			return;
		}
		listener.callback(status, result);
	}

	public void getUserProductList(int appId, NdPagination pagination, Context ctx, 
			NdCallbackListener<NdPageList<NdPurchasedProductInfo>> callback) {
		AccountManager.getInstance().loadPurchasedProducts(appId, pagination, ctx, callback);
	}
	public void getCommodityList(int appId, String shortName, int pageFlag, int count, 
			NdPagination pagination, Context ctx, 
			NdCallbackListener<NdPageList<NdProductInfo>> callback) {
		AccountManager.getInstance().loadProductList(appId, shortName, pageFlag, count, pagination, ctx, callback);
	}
	public void useHolding(int appId, String productId, int count, String memo, 
			Context ctx, NdCallbackListener<NdProductUseResult> callback) {
		AccountManager.getInstance().useProduct(appId, productId, count, memo, ctx, callback);
	}
	public void queryProductOwnership(int appId, String productId, Context ctx, 
			NdCallbackListener<NdProductOwnershipInfo> callback) {
		AccountManager.getInstance().loadProductOwnership(appId, productId, ctx, callback);
	}
	/**
	 * Reports the outcome as an Integer code: 1 when external storage is not mounted, 4 when the
	 * version check fails, and otherwise whatever showUpdateDialog picks. A null callback is
	 * replaced by a no-op listener, so every later path can call outer without a null check.
	 */
	public void checkAppUpdate(final Context context, final NdCallbackListener<Integer> callback) {
		final NdCallbackListener<Integer> outer;
		if (callback == null) {
			outer = new NdCallbackListener<Integer>() {
				@Override
				public void callback(int status, Integer param) {}
			};
		} else {
			outer = callback;
		}
		// Without mounted external storage the check is skipped entirely, and the callback hears
		// status 0 with code 1 at once.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			outer.callback(0, 1);
			return;
		}
		
		NdCallbackListener<NdNewAppVersionInfo> inner = new NdCallbackListener<NdNewAppVersionInfo>() {
			@Override
			public void callback(int status, final NdNewAppVersionInfo appInfo) {
				if (status != 0 || appInfo == null) {
					outer.callback(status, 4);
					return;
				}
				
				// A server notice is shown first as HTML. Confirming and cancelling it both lead
				// to the same update dialog, so the notice never ends the flow on its own.
				if (appInfo.getNotify() != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(ResourceIds.ResString.noticeTitle);
					builder.setMessage(Html.fromHtml(appInfo.getNotify()));
					builder.setPositiveButton(ResourceIds.ResString.confirm, new DialogInterface.OnClickListener() {
				    	@Override
						public void onClick(DialogInterface dialog, int which) {
				    		showUpdateDialog(appInfo, context, outer);
						}
					});
			        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
				    		showUpdateDialog(appInfo, context, outer);
						}
					});
			        builder.show().setCanceledOnTouchOutside(false);
		        } else {
					showUpdateDialog(appInfo, context, outer);
		        }
			}
		};
		AccountManager.getInstance().checkNewAppVersion(context, inner);
	}
	public void appVersionUpdate(Context context, NdCallbackListener<Integer> callback) {
		checkAppUpdate(context, callback);
	}
	/**
	 * Builds the dialog by update type. Type 1 uses the forceUpdate strings and has only an update
	 * button, reporting 5 when started and 2 on back. Type 2 uses the optionalUpdate strings,
	 * reporting 6 when started and 3 when declined. Any other type reports 0 with no dialog.
	 */
	private void showUpdateDialog(final NdNewAppVersionInfo info, 
			final Context context, final NdCallbackListener<Integer> callback) {
		String version = info.getNewVersion();
		String sizeStr = InputValidator.formatFileSize(info.getSoftSize());
		if (info.getUpdateType() == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(ResourceIds.ResString.updateTitle);
			final String messageFormat;
			// The plain format is used on Wi-Fi or when InputValidator.isInvalidFileSize accepts
			// the size; otherwise the NoWifi variant is used. A negative size picks the NoSize
			// variant. Example: off Wi-Fi, a size of -1 that isInvalidFileSize rejects selects
			// forceUpdateNoWifiNoSize.
			if (InputValidator.isWifiConnected(context) || !InputValidator.isInvalidFileSize(info.getSoftSize())) {
				messageFormat = context.getString(info.getSoftSize() < 0 ? 
						ResourceIds.ResString.forceUpdateNoSize : ResourceIds.ResString.forceUpdate);
			} else {
				messageFormat = context.getString(info.getSoftSize() < 0 ? 
						ResourceIds.ResString.forceUpdateNoWifiNoSize : ResourceIds.ResString.forceUpdateNoWifi);
			}
			// The argument count must match the chosen format: NoSize formats take only the
			// version, and sized ones take the version and the formatted size.
			String message = info.getSoftSize() < 0 ? 
					String.format(messageFormat, version) : 
					String.format(messageFormat, version, sizeStr);
			builder.setMessage(Html.fromHtml(message));
			builder.setPositiveButton(ResourceIds.ResString.updateNow, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					VersionUpdateLauncher.startDownload(
							info.getNewVersionUrl(),
							info.getAppName(),
							info.getNewVersion(), 
							info.getSoftSize(), context);
					callback.callback(0, 5);
				}
			});
			// The forced dialog has no cancel button, so the back key's release reports code 2.
			// Returning false leaves the key unconsumed, so the dialog's normal back handling
			// still runs.
			builder.setOnKeyListener(new DialogInterface.OnKeyListener(){  
	            @Override  
	            public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {  
	            	switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						// Only ACTION_UP reports, so one back press gives one callback, not one
						// for the press and one for the release.
						if (event.getAction() == KeyEvent.ACTION_UP) {
							callback.callback(0, 2);
						}
						break;
					default:
						break;
					}
	                return false;  
	            }  
	        });
			builder.show().setCanceledOnTouchOutside(false);
		} else if (info.getUpdateType() == 2) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(ResourceIds.ResString.updateTitle);
			final String messageFormat;
			if (InputValidator.isWifiConnected(context) || !InputValidator.isInvalidFileSize(info.getSoftSize())) {
				messageFormat = context.getString(info.getSoftSize() < 0 ? 
						ResourceIds.ResString.optionalUpdateNoSize : ResourceIds.ResString.optionalUpdate);
			} else {
				messageFormat = context.getString(info.getSoftSize() < 0 ? 
						ResourceIds.ResString.optionalUpdateNoWifiNoSize : ResourceIds.ResString.optionalUpdateNoWifi);
			}
			String message = info.getSoftSize() < 0 ? 
					String.format(messageFormat, version) : 
					String.format(messageFormat, version, sizeStr);
			builder.setMessage(Html.fromHtml(message));
			builder.setPositiveButton(ResourceIds.ResString.updateNow, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					VersionUpdateLauncher.startDownload(
							info.getNewVersionUrl(),
							info.getAppName(),
							info.getNewVersion(), 
							info.getSoftSize(), context);
					callback.callback(0, 6);
				}
			});
			// The cancel button and a back-key cancel both report 3.
			builder.setNegativeButton(ResourceIds.ResString.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					callback.callback(0, 3);
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					callback.callback(0, 3);
				}
			});
	        builder.show().setCanceledOnTouchOutside(false);
		} else {
			// Types other than 1 and 2 mean no update dialog, and the callback gets code 0.
			callback.callback(0, 0);
		}
	}
	public void setAppKey(String sessionKey) {
		AccountManager.getInstance().setAppKey(sessionKey);
	}
	/**
	 * The bitmap is compressed to PNG bytes, or null is sent when there is no bitmap. It is
	 * submitted with the nick, an empty second argument and no callback, so the caller never
	 * learns the outcome.
	 */
	public void shareToThirdPlatform(final Context context, final String nick, Bitmap bitmap) {
		byte[] icon = null;
		if (bitmap != null) {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);   
			icon = output.toByteArray();
		}
		new SubmitContentRequest().request(nick, "", icon, context, null);
	}

	public void getUserInfoDetail(String nick, int updateFlag, Context context, NdCallbackListener<NdUserInfo> callback) {
		AccountManager.getInstance().loadUserInfo(nick, updateFlag, context, callback);
	}
	/**
	 * Maps the verification status to a boolean. With errorFlag 0, statuses 3, 11 and 21 give true
	 * and all others false; a nonzero errorFlag always gives false. searchPayResultInfo treats the
	 * same three values as success.
	 */
	public void checkPaySuccess(String nick, Context context, final NdCallbackListener<Boolean> callback) {
		NdCallbackListener<Integer> outer = new NdCallbackListener<Integer>() {
			@Override
			public void callback(int errorFlag, Integer status) {
				if (errorFlag == 0) {
					switch (status) {
					case 3:
						callback.callback(errorFlag, true);
						break;
					case 11:
						callback.callback(errorFlag, true);
						break;
					case 21:
						callback.callback(errorFlag, true);
						break;
					default:
						callback.callback(errorFlag, false);
						break;
					}
				} else {
					callback.callback(errorFlag, false);
				}
			}	
		};
		AccountManager.getInstance().verifyAccount(nick, context, outer);
	}
	/**
	 * Passes the ToggleState's text through to the callback with the same error flag.
	 */
	public void bindPhoneNumber(String uin, String sessionKey, Context context, final NdCallbackListener<String> callback) {
		NdCallbackListener<ToggleState> outer = new NdCallbackListener<ToggleState>() {
			@Override
			public void callback(int errorFlag, ToggleState cb) {
				callback.callback(errorFlag, cb.getText());
			}	
		};
		AccountManager.getInstance().queryUserNick(uin, sessionKey, context, outer);
	}
	/**
	 * Writes the same AccountManager flag that isRestartWhenSwitchAccount reads through
	 * isSoundEnabled.
	 */
	public void setRestartWhenSwitchAccount(boolean flag) {
		AccountManager.getInstance().setSoundEnabled(flag);
	}
	/**
	 * Delivers a portrait file path through the callback, or -2004 with null on any failure. It
	 * returns true whenever the answer was given synchronously, and otherwise whatever loadIcon
	 * returns. A blank id or the all-f checksum skips the request and uses the default portrait
	 * file.
	 */
	public boolean getPortraitPath(String id, final int dimension, String checksum, 
			final Context context, final NdCallbackListener<String> callback) {
		// With no mounted external storage no path can be written or checked, so -2004 is reported
		// at once.
		if (!AccountLoginHelper.isSdCardMounted()) {
			callback.callback(-2004, null);
			return true;
		}
		
		if (id == null || id.trim().equals("") 
				|| (checksum != null && checksum.equals("ffffffffffffffffffffffffffffffff"))) {
			String iconPath = getPortraitPath(context, dimension);
			if (iconPath == null) {
				callback.callback(-2004, null);
			} else {
				callback.callback(0, iconPath);
			}
			return true;
		}
		
		// Runs after loadIcon. A failed status gives -2004. An icon without an image yields the
		// default path only for the all-f checksum. An icon with an image yields its cached file's
		// path, keyed by the icon's own id, dimension and checksum, and only when that file exists
		// and is non-empty.
		NdCallbackListener<NdIcon> outer = new NdCallbackListener<NdIcon>() {
			@Override
			public void callback(int status, NdIcon icon) {
		        if (callback.isDestroy()) {
		        	return;
		        }
		        
				if (status != 0) {
					callback.callback(-2004, null);
				} else {
					String checksum = icon.getCheckSum();
					if (icon.getImg() == null) {
						if (checksum != null && checksum.equals("ffffffffffffffffffffffffffffffff")) {
							String iconPath = getPortraitPath(context, dimension);
							if (iconPath == null) {
								callback.callback(-2004, null);
							} else {
								callback.callback(0, iconPath);
							}
						} else {
							callback.callback(-2004, null);
						}
					} else {
						// A null checksum is keyed as the empty string: for example, id 42 and
						// dimension 2 give the key 42_2_.
						String iconPath = getCachedIconPath(icon.getId(), icon.getDimension(), 
								checksum == null ? "" : checksum);		
						if (iconPath == null) {
							callback.callback(-2004, null);
						} else {
							callback.callback(0, iconPath);
						}
					}
				}
			}
		};
		
		// getInstance returns this same singleton, so this is this object's own loadIcon with its
		// all-f shortcut.
		return getInstance().loadIcon(id, checksum, dimension, context, outer);
	}
	/**
	 * The all-f checksum is answered without any request. An NdIcon marked cached is filled with
	 * the bundled default drawable, small for dimension 1 or less and large otherwise, and true is
	 * returned. Any other checksum goes to AccountManager.loadIcon.
	 */
	public boolean loadIcon(String id, String checksum, int dimension, Context context, NdCallbackListener<NdIcon> callback) {
		if ("ffffffffffffffffffffffffffffffff".equals(checksum)) {
			if (callback != null) {
				NdIcon icon = new NdIcon();
				icon.setCached(true);
				icon.setCheckSum(checksum);
				icon.setDimension(dimension);
				icon.setId(id);
				BitmapDrawable drawable;
				if (dimension <= 1) {
					drawable = (BitmapDrawable)context.getResources().getDrawable(ResourceIds.DrawableRes.defaultPortraitSmall);
				} else {
					drawable = (BitmapDrawable)context.getResources().getDrawable(ResourceIds.DrawableRes.defaultPortraitLarge);
				}
				icon.setImg(drawable.getBitmap());
				callback.callback(0, icon);
			}
			return true;
		} else {			
			return AccountManager.getInstance().loadIcon(id, checksum, dimension, context, callback);
		}
	}
	/**
	 * Entry for the normal login flow, which clears the stored balance before any branch runs.
	 * With a saved login, the session is refreshed and the saved login type is replayed through
	 * logoutWithCallback. Without one, auto-login runs if the saved config allows it; otherwise
	 * relogin runs.
	 */
	public void loginEx(final Context context, final boolean directEnter, NdMiscCallbackListener.OnLoginProcessListener listener) {
		if (listener != null) {
			NdMiscCallbackListener.setLoginProcessListener(listener);
		}
		BalanceStore.getInstance().clearBalance();
		if (AccountStore2.hasSavedLogin(context)) {
			NdCallbackListener<Object> outer = new NdCallbackListener<Object>() {
				@Override
				public void callback(int status, Object nu) {
					if (status == 0) {
						int type = AccountStore2.getLoginType(context);
						logoutWithCallback(type, context, directEnter);
					} else {
						NdMiscCallbackListener.notifyLoginFinished(status);
					}
				}
			};
			AccountManager.getInstance().refreshSession(context, outer);
		} else {
			NdLoginConfig config = AccountManager.getInstance().loadSavedLoginConfig(context);
			// Short-circuit order matters. tryAutoLogin starts only when a config exists with
			// auto-login on, and relogin runs when the config is missing or off, or when
			// tryAutoLogin returns false.
			if (config == null || !config.isAutoLogin() || !tryAutoLogin(context, directEnter, listener)) {
				relogin(context, directEnter);
			}
		}
	}
	/**
	 * Calls AccountManager.logoutRemote with the given type. Success saves the login state and
	 * finishes the login with 0. Failure clears the saved state and opens the login page with an
	 * empty account name.
	 */
	private void logoutWithCallback(int type, final Context context, final boolean directEnter) {
		NdCallbackListener<Object> c = new NdCallbackListener<Object>() {
			@Override
			public void callback(int status, Object nu2) {
		        StatisticsReporter.reportEnd(1);
				if (status == 0) {
					AccountStore2.saveLoginState(context);
					NdMiscCallbackListener.notifyLoginFinished(0);
				} else {
			        StatisticsReporter.reportEvent(1, -12);
					AccountStore2.clearLoginState(context);
					String accountName = "";
					ActivityRouter.openLogin(context, directEnter, accountName);
				}
			}
		};
		AccountManager.getInstance().logoutRemote(type, context, c);
	}
	/**
	 * Clears the session, refreshes it, then requests the account list. A non-empty list opens the
	 * login page, and an empty list replays the saved login type through logoutWithCallback. Any
	 * failed status ends the login with that status.
	 */
	private void relogin(final Context context, final boolean directEnter) {
		StatisticsReporter.reportStart();
		AccountManager.getInstance().clearSession();
        StatisticsReporter.reportEvent(1, -12);
		NdCallbackListener<Object> outer = new NdCallbackListener<Object>() {
			@Override
			public void callback(int status, Object nu) {
				if (status == 0) {
					NdCallbackListener<ArrayList<String>> inner = 
							new NdCallbackListener<ArrayList<String>>() {
						@Override
						public void callback(int status, ArrayList<String> accounts) {
							if (status == 0) {
								if (accounts != null && accounts.size() > 0) {
									String accountName = "";
									ActivityRouter.openLogin(context, directEnter, accountName);
								} else {
									int type = AccountStore2.getLoginType(context);
									logoutWithCallback(type, context, directEnter);
								}
							} else {
								NdMiscCallbackListener.notifyLoginFinished(status);
							}
						}
					};
					AccountManager.getInstance().requestAccounts(context, inner);
				} else {
					NdMiscCallbackListener.notifyLoginFinished(status);
				}
			}
		};
	    AccountManager.getInstance().refreshSession(context, outer);
	}
	/**
	 * Returns whether AccountManager accepted the auto-login; false makes the caller fall back to
	 * relogin. On success the callback finishes the login after the phone-binding check. On -104
	 * or -114 it reopens the login page with auto-login re-enabled, and any other status is
	 * reported as the login result.
	 */
	private boolean tryAutoLogin(final Context context, final boolean directEnter, NdMiscCallbackListener.OnLoginProcessListener listener) {
		NdCallbackListener<Object> callback = new NdCallbackListener<Object>() {
			@Override
			public void callback(final int status, Object payload) {
				if (status == 0) {
					StatisticsReporter.reportEvent(1, 0); 
					
					PhoneBindManager.ActionCallback c = new PhoneBindManager.ActionCallback() {
						@Override
						public void onFinished() {
					        ErrorHelper.handleLoginSuccess(context);
					        StatisticsReporter.reportEnd(1);
							NdMiscCallbackListener.notifyLoginFinished(status);
						}
					};
					// notifyLoginFinished is called from onFinished, so the login result is not
					// reported until the phone-binding check ends.
					PhoneBindManager.checkBindPhone(context, c);
				} else if (status == -104 ||
						status == -114) {
					AccountManager.getInstance().setAutoLoginEnabled(context, true);
			        StatisticsReporter.reportStart();				
					AccountManager.getInstance().clearSession();
			        StatisticsReporter.reportEvent(1, -12);
					ActivityRouter.openLogin(context, directEnter, "");
				} else {
					NdMiscCallbackListener.notifyLoginFinished(status);
				}
			}
		};
		return AccountManager.getInstance().autoLogin(context, callback, listener);
	}
	/**
	 * A non-empty nick goes straight to the login page with that nick and no auto-login. An empty
	 * nick tries auto-login with the same callback logic as tryAutoLogin, and falls back to the
	 * login page when auto-login is off, missing or declined.
	 */
	public void loginWithAccountName(final Context context, final boolean directEnter, final String nick, NdMiscCallbackListener.OnLoginProcessListener listener) {
		if (listener != null) {
			NdMiscCallbackListener.setLoginProcessListener(listener);
		}
		if (!TextUtils.isEmpty(nick)) {
			BalanceStore.getInstance().clearBalance();
	        StatisticsReporter.reportStart();
	        StatisticsReporter.reportEvent(1, -12);
			ActivityRouter.openLogin(context, directEnter, nick);
		} else {
			NdCallbackListener<Object> outer = new NdCallbackListener<Object>() {
				@Override
				public void callback(final int status, Object payload) {
					if (status == 0) {
						StatisticsReporter.reportEvent(1, 0); 
						
						PhoneBindManager.ActionCallback c = new PhoneBindManager.ActionCallback() {
							@Override
							public void onFinished() {
						        ErrorHelper.handleLoginSuccess(context);
						        StatisticsReporter.reportEnd(1);
								NdMiscCallbackListener.notifyLoginFinished(status);
							}
						};
						PhoneBindManager.checkBindPhone(context, c);
					} else if (status == -104 ||
							status == -114) {
						AccountManager.getInstance().setAutoLoginEnabled(context, true);
				        StatisticsReporter.reportStart();				
						AccountManager.getInstance().clearSession();
				        StatisticsReporter.reportEvent(1, -12);
						ActivityRouter.openLogin(context, directEnter, nick);
					} else {
						NdMiscCallbackListener.notifyLoginFinished(status);
					}
				}
			};
    		BalanceStore.getInstance().clearBalance();
			NdLoginConfig config = AccountManager.getInstance().loadSavedLoginConfig(context);
			// autoLogin is called only when the config allows it. Its false return, like a missing
			// config, opens the login page with nick, which is empty on this path.
			if (config == null || !config.isAutoLogin() || 
					!AccountManager.getInstance().autoLogin(context, outer, listener)) {
		        StatisticsReporter.reportStart();				
		        StatisticsReporter.reportEvent(1, -12);
				ActivityRouter.openLogin(context, directEnter, nick);				
			}
		}
	}
	/**
	 * Returns -5 at once for a null or empty token and 0 otherwise; the real outcome arrives later
	 * through the login process listener. The session is cleared and SessionState.sessionChecked
	 * reset before refreshSession, and only a successful refresh goes on to loginByToken.
	 */
	public int loginBySessionId(final String token, final Context context, NdMiscCallbackListener.OnLoginProcessListener listener) {
		if (token == null || token.length() == 0) {
			return -5;
		}
		AccountManager.getInstance().clearSession();
		SessionState.sessionChecked = false;
		if (listener != null) {
			NdMiscCallbackListener.setLoginProcessListener(listener);
		}
		final NdCallbackListener<Object> loginCallback = new NdCallbackListener<Object>() {
			@Override
			public void callback(int status, Object payload) {
				// The stored balance is cleared only after a successful token login, but every
				// status, success or not, is reported.
				if (status == 0) {
					BalanceStore.getInstance().clearBalance();
					ErrorHelper.handleLoginSuccess(context);
				}
				NdMiscCallbackListener.notifyLoginFinished(status);
			}
		};
		NdCallbackListener<Object> outer = new NdCallbackListener<Object>() {
			@Override
			public void callback(int status, Object payload) {
				if (status == 0) {
					AccountManager.getInstance().loginByToken(token, null, context, loginCallback);
				} else {
					NdMiscCallbackListener.notifyLoginFinished(status);
				}
			}
		};
		AccountManager.getInstance().refreshSession(context, outer);
		return 0;
	}
	/**
	 * checkLoginState with 1 clears the saved login and ends the current session. The login state
	 * is then reset, and an empty nick sends loginWithAccountName down its
	 * auto-login-or-login-page path.
	 */
	public void switchAccount(Context context, NdMiscCallbackListener.OnLoginProcessListener listener) {
		checkLoginState(1, context);
		AccountManager.getInstance().resetLoginState(context);
		loginWithAccountName(context, false, "", listener);
	}
	public void setAppId(int sessionKeyOrientation) {
		AccountManager.getInstance().setAppId(sessionKeyOrientation);
	}
	public void setOnSessionInvalidListener(NdMiscCallbackListener.OnSessionInvalidListener listener) {
		NdMiscCallbackListener.sessionInvalidListener = listener;
	}
	public void setOnPlatformBackground(NdMiscCallbackListener.OnPlatformBackground listener) {
		UrlConstants.platformListener = listener;
	}
	public void clearSession() {
		BalanceStore.getInstance().clearBalance();
        StatisticsReporter.reportStart();
		AccountManager.getInstance().clearSession();
	}
	public int enterAccountManage(final Context context, NdMiscCallbackListener.OnLoginProcessListener listener) {
		if (listener != null) {
			NdMiscCallbackListener.setLoginProcessListener(listener);
		}
        StatisticsReporter.reportEvent(1, -12);
		ActivityRouter.openControlCenter(context, -1, 
				1015, null);
		return 0;
	}
	public void reset() {
		AccountHistoryStore.reset();
	}
	/**
	 * Orientation 1 also clears the saved login. When logged in, syncAccount starts with a no-op
	 * callback and clearSession runs right after, without waiting for the sync to answer.
	 */
	public void checkLoginState(int orientation, final Context context) {
		if (1 == orientation) {
			AccountManager.getInstance().clearSavedLogin(context);
		}
		if (isLoggedIn() == false) {
			clearSession();
			return;
		}
		NdCallbackListener<Object> outer = new NdCallbackListener<Object>() {
			@Override
			public void callback(int status, Object nu) {
			}
		};
		AccountManager.getInstance().syncAccount(context, outer);
		clearSession();
	}
	/**
	 * Returns -11 when logged out. null and MORE both open the personal center, and a type matched
	 * by no branch opens nothing yet still returns 0.
	 */
	public int enterSetting(NdSetEnum settingsType, final Context context) {
		boolean isLoggedIn = isLoggedIn();
		if (!isLoggedIn) {
			return -11;
		}
		
		if (settingsType == null || settingsType == NdSetEnum.MORE) {
			PersonalCenterContent.start(context);
		} else if (settingsType == NdSetEnum.PASS_MANAGE) {
			AccountBindingContent.launch(context);
		} else if (settingsType == NdSetEnum.RECHARGE) {
			PayWebView.finishPayment(context);
		} else if (settingsType == NdSetEnum.RECORDS) {
			RechargeMenuView.launch(context);
		} else if (settingsType == NdSetEnum.SET_PERMISSIONS) {
			PrivacySettingsContent.openPrivacySettings(context);
		} else if (settingsType == NdSetEnum.SET_PERSON_INFO) {
			ProfileEditContent.openProfileEdit(context);
		} else if (settingsType == NdSetEnum.RECHARGE_RECORDS) {
			MoreRechargesView.launch(context);
		} else if (settingsType == NdSetEnum.CONSUME_RECORDS) {
			PayRecordList.openRecordList(context);
		}
		
		return 0;
	}
	public void setOnSwitchAccountListener(NdMiscCallbackListener.OnSwitchAccountListener listener) {
		NdMiscCallbackListener.setSwitchAccountListener(listener);
	}
	/**
	 * Only a guest login may register. Any other status returns -1 before the listener is stored.
	 */
	public int guestRegister(final Context context, String accountName, NdMiscCallbackListener.OnLoginProcessListener listener) {
		if (getLoginStatus() != NdLoginStatus.GuestLogin) {
			return -1;
		}
		
		if (listener != null) {
			NdMiscCallbackListener.setLoginProcessListener(listener);
		}
        StatisticsReporter.reportEvent(1, -12);		
        RegisterContent.openTips(context, accountName, false);
        return 0;
	}
	/**
	 * The caller's list is copied into a Vector. A null list stays null, so custom_list is left
	 * out. This method and enterConfigPlatform both open page 5 with a PropertyBag of 6001.
	 */
	public int enterPersonalCenter(Context context, int flag, List<NdCommplatform.PersonalCenterItem> items) {
		Vector<NdCommplatform.PersonalCenterItem> itemList = items == null ? null : new Vector<NdCommplatform.PersonalCenterItem>(items);
		PropertyBag bag = new PropertyBag(6001);
		bag.putValue("custom_flag", Integer.valueOf(flag));
		if (itemList != null) {
			bag.putValue("custom_list", itemList);
		}
		ActivityRouter.openControlCenter(context, -1, 
				5, bag);
		return 0;
	}
	public NdLoginStatus getLoginStatus() {
		return AccountManager.getInstance().getLoginStatus();
	}
	/**
	 * Unlike enterPersonalCenter, the list goes into the bag as given, even when null, and
	 * custom_type names its kind.
	 */
	public int enterConfigPlatform(Context context, List<NdConfigItemEnum> items) {
		PropertyBag bag = new PropertyBag(6001);
		bag.putValue("custom_type", "NdConfigItemEnum");
		bag.putValue("custom_list", items);
		ActivityRouter.openControlCenter(context, -1, 
				5, bag);
		return 0;
	}
	public int enterRecharge(int orderSerial, String productName, Context context) {
		boolean isLoggedIn = isLoggedIn();
		if (!isLoggedIn) {
			return -11;
		}
		PayWebView.finishPayment(context);
		return 0;
	}
	public int openAccountCenter(Context context) {
		boolean isLoggedIn = isLoggedIn();
		if (!isLoggedIn) {
			return -11;
		}
		PersonalCenterContent.start(context);
		return 0;
	}
	public int enterPlatform(int type, Context context) {
		if (!isLoggedIn()) {
			return -11;
		}
		ActivityRouter.openControlCenter(context, -1, 5, null);
		return 0;
	}
	/**
	 * Returns null when logged out.
	 */
	public NdMyUserInfo getMyInfo() {
		if (!isLoggedIn()) {
			return null;
		}
		
		return AccountManager.getInstance().getMyUserInfo();
	}
	public String getAccessToken() {
		return AccountManager.getInstance().getToken();
	}
	public String getSessionId() {
		return AccountManager.getInstance().getSessionId();
	}
	/**
	 * Returns AccountManager's nick name, or null when logged out. getMyInfoDetail loads details
	 * for this value.
	 */
	public String getUserId() {
		if (!AccountManager.getInstance().isLoggedIn()) {
			return null;
		}
		return AccountManager.getInstance().getNickName();
	}
	/**
	 * Returns AccountManager's phone number, or null when logged out.
	 */
	public String getLoginNickName() {
		if (!AccountManager.getInstance().isLoggedIn()) {
			return null;
		}
		return AccountManager.getInstance().getPhoneNumber();
	}
	/**
	 * payOrder passes payAfterRecharge true and no listener; payOrderWithListener passes false
	 * with the caller's listener.
	 */
	public int payOrder(NdBuyInfo purchase, Context context) {
		return payOrderInternal(purchase, context, null, true);
	}
	public int payOrderWithListener(NdBuyInfo purchase, Context context, NdMiscCallbackListener.OnPayProcessListener listener) {
		return payOrderInternal(purchase, context, listener, false);
	}
	/**
	 * Validates the purchase, fetches the balance, then opens SNSControlCenterActivity with the
	 * purchase: page 1114 when SessionState.balance is below the total, 1202 otherwise. Returns -5
	 * for bad input and 0 once the balance request starts; later failures go to the listener or an
	 * error message.
	 */
	public int payOrderInternal(final NdBuyInfo purchase, final Context context, 
			final NdMiscCallbackListener.OnPayProcessListener listener, final boolean payAfterRecharge) {
		if (purchase == null) {
			return -5;
		}
		
		double realPrice = purchase.getProductPrice();
		// A zero original price is filled with the sale price, so a purchase given only a sale
		// price passes the check below. This changes the caller's object.
		if (purchase.getProductOrginalPrice() == 0) {
			purchase.setProductOrginalPrice(realPrice);
		}
		double originalPrice = purchase.getProductOrginalPrice();
		int goodsCount = purchase.getCount();
		
		// Both prices must be at least about 0.01, the count at least 1, and the total at most
		// 1000000. Example: price 0.01 passes, while price 500 with count 2001 totals 1000500 and
		// returns -5.
		if (realPrice < 0.009999999776482582 || originalPrice < 0.009999999776482582 || goodsCount < 1 || realPrice * goodsCount > 1000000) {
			return -5;
		}
		NdCallbackListener<Double> index = new NdCallbackListener<Double>() {
			@Override
			public void callback(int status, Double balanceObject) {
				// A failed balance lookup tells the pay listener -18003. Without a listener, the
				// status is shown through showErrorCallback with this callback itself.
				if (status != 0 || balanceObject == null)
				{
					if (listener != null) {
						listener.finishPayProcess(-18003);
					} else {
						ErrorHelper.showErrorCallback(this, context, status);
					}
					return;
				}
				double balance = balanceObject.doubleValue();
				BalanceStore.getInstance().setBalance(Double.valueOf(balance));
				
				// The pay listener, possibly null, is stored before the page opens.
				NdMiscCallbackListener.setPayProcessListener(listener);
				Intent intent = new Intent(context.getApplicationContext(), SNSControlCenterActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("productInfo", purchase);
				intent.putExtra("nd_cooOrderSerial", purchase.getSerial());
		AccountManager.getInstance().setOrderSerial(purchase.getSerial());
				boolean isPayEnough = false;
				if (SessionState.balance != null)
				{
					// Both amounts become whole hundredths, truncated, before comparing. Example:
					// balance "5" gives 500, and price 2.5 with count 3 gives 750. Since 500 <
					// 750, isPayEnough becomes true and the purchase goes to page 1114.
					long unit1 = Double.valueOf(Double.parseDouble(SessionState.balance)*100).longValue();
					long unit2 = Double.valueOf(purchase.getProductPrice()*purchase.getCount()*100).longValue();
					if (unit1 < unit2)
						isPayEnough = true;
				}
				
				// The 1114 branch needs a non-null balance, a nonzero price and count, and
				// isPayEnough; a null SessionState.balance always leads to 1202.
				if (SessionState.balance != null && purchase != null &&
					purchase.getProductPrice() != 0 && purchase.getCount() != 0 && isPayEnough) {
					// With payAfterRecharge the page gets the pay-after-recharge extra; otherwise
					// the extra is removed. Both cases set pending state -3.
					if (payAfterRecharge) {
				        StatisticsReporter.reportEvent(2, -18004);						
						intent.putExtra("SNSBalanceNoEnoughView_payAfterRecharge", true);
					} else {
				        StatisticsReporter.reportEvent(2, -18004);				
						intent.removeExtra("SNSBalanceNoEnoughView_payAfterRecharge");
					}
					BuyInfoHolder.setPendingState(-3);
					ActivityRouter.openControlCenterWithIntent(context, intent, -1, 1114);
				} else {
			        StatisticsReporter.reportEvent(2, -18004);						
					intent.removeExtra("SNSBalanceNoEnoughView_payAfterRecharge");
					ActivityRouter.openControlCenterWithIntent(context, intent, -1,
							1202);
				}
			}
		};
		
		AccountManager.getInstance().getBalance(context, index);
		return 0;
	}
	/**
	 * Routes like the balance callback in payOrderInternal, with two differences. It first stores
	 * the full balance info and the real-name flag in BalanceStore, and it compares the parsed
	 * balance with the total directly as doubles, without truncating to hundredths.
	 */
	private void openPayPage(NdVirtualCurrencyBalance balanceInfo, NdBuyInfo purchase, Context context,
			NdMiscCallbackListener.OnPayProcessListener listener, boolean payAfterRecharge) {
		BalanceStore balanceStore = BalanceStore.getInstance();
		balanceStore.setRealNameRequired(AccountManager.getInstance().isRealNameRequired());
		balanceStore.setBalanceInfo(balanceInfo);
		NdMiscCallbackListener.setPayProcessListener(listener);
		Intent intent = new Intent(context.getApplicationContext(), SNSControlCenterActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("productInfo", purchase);
		intent.putExtra("nd_cooOrderSerial", purchase.getSerial());
		AccountManager.getInstance().setOrderSerial(purchase.getSerial());
		if (SessionState.balance != null && purchase != null && purchase.getProductPrice() != 0 && purchase.getCount() != 0
				&& Double.parseDouble(SessionState.balance) < purchase.getProductPrice() * purchase.getCount()) {
			if (payAfterRecharge) {
				intent.putExtra("SNSBalanceNoEnoughView_payAfterRecharge", true);
			} else {
				// Only the non-recharge branch reports -18003 here.
				StatisticsReporter.reportEvent(2, -18003);
				intent.removeExtra("SNSBalanceNoEnoughView_payAfterRecharge");
			}
			BuyInfoHolder.setPendingState(-3);
			ActivityRouter.openControlCenterWithIntent(context, intent, -1, 1114);
		} else {
			StatisticsReporter.reportEvent(2, -18004);
			intent.removeExtra("SNSBalanceNoEnoughView_payAfterRecharge");
			ActivityRouter.openControlCenterWithIntent(context, intent, -1, 1202);
		}
	}
	public void checkVersionUpdate(Context ctx, NdCallbackListener<NdNewAppVersionInfo> callback) {
		AccountManager.getInstance().checkNewAppVersion(ctx, callback);
	}
	/**
	 * On status 0 the ActionOption's URL is stored as the bound phone. The callback gets the
	 * negation of isVisible, or null when no option came back. A null callback is skipped.
	 */
	public void hasBindPhoneNumber(final Context context, final NdCallbackListener<Boolean> callback) {
		NdCallbackListener<ActionOption> c = new NdCallbackListener<ActionOption>() {
			@Override
			public void callback(int status, ActionOption actionOption) {
				if (status == 0) {
					PhoneBindManager.setBoundPhone(actionOption.getUrl());
				}
				if (callback == null || actionOption == null) {
					if (callback != null) {
						callback.callback(status, null);
					}
				} else {
					callback.callback(status, !actionOption.isVisible());
				}
			}
		};
		AccountManager.getInstance().queryBindPhone(context, c);
	}
	/**
	 * Returns the default portrait file's path for the given size, creating the file on first use.
	 * An existing non-empty file is reused; otherwise the bundled drawable is decoded and written
	 * as PNG. Returns null when the write fails, for example when storage is not mounted.
	 */
	public static String getPortraitPath(Context context, int dimension) {
		boolean small = dimension <= 1;
		String key = small ? defaultSmallIconKey() : defaultLargeIconKey();
		String path = getPortraitDirPath(key);
		File target = new File(path);
		// The size check means a zero-byte file is rewritten rather than returned.
		if (target.exists() && target.isFile() && target.length() > 0) {
			return path;
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// inScaled false keeps the bitmap at the resource's own pixel size instead of scaling it
		// to the screen density.
		opt.inScaled = false;
		Bitmap bitmap = small ? 
				BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableRes.defaultPortraitSmall, opt) :
				BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableRes.defaultPortraitLarge, opt);
		if (saveBitmap(path, bitmap)) {
			return path;
		} else {
			return null;
		}
	}
	/**
	 * Only dimensions 1 and 2 have a default image; any other value returns null.
	 */
	public Bitmap getDefaultPhoto(int dimension, Context context) {
		Bitmap bitmap = null;
		if (1 == dimension) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableRes.defaultImageType1);
		} else if (2 == dimension) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableRes.defaultImageType2);
		}
		return bitmap;
	}	
	/**
	 * Returns the path only when a non-empty file already exists there, and never creates one.
	 */
	public static String getCachedIconPath(String id, int dimension, String chesksum) {
		String path = buildIconPath(id, dimension, chesksum);
		if (!isIconCached(path)) {
			return null;
		}
		return path;
	}
	public void sendBindSmsCode(String account, Context context, NdCallbackListener callback) {
		AccountManager.getInstance().bindAccount(account, context, callback);
	}
	public void getAppNotice(Context context, NdCallbackListener callback) {
		AccountManager.getInstance().getPermissionInfo(context, callback);
	}
	public void setLoginType(int type) {
		AccountManager.getInstance().setLoginType(type);
	}
	/**
	 * Passes the balance only for a CUSTOM currency. Any other currency type is reported as -24001
	 * with null, and a failed lookup passes its own status through.
	 */
	public void getVirtualBalance(final Context context, final NdCallbackListener<Double> callback) {
		NdCallbackListener<NdVirtualCurrencyBalance> cb = 
				new NdCallbackListener<NdVirtualCurrencyBalance>() {
			@Override
			public void callback(int status, NdVirtualCurrencyBalance balanceInfo) {
				if (status != 0 || balanceInfo == null) {
					callback.callback(status, null);
					return;
				}
				
				NdVirtualCurrency.NdVirtualCurrencyType type = balanceInfo.getCurrency().getType();
				if (type == NdVirtualCurrency.NdVirtualCurrencyType.CUSTOM) {
					callback.callback(status, balanceInfo.getBalance());
				} else {
					callback.callback(-24001, null);
				}
			}
		};
		AccountManager.getInstance().getVirtualCurrencyBalance(context, cb);
	}
	
	public static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	/**
	 * Returns false for an empty path, a null bitmap or unmounted storage. An existing file is
	 * deleted and recreated, so the PNG replaces any earlier content. Any exception turns into
	 * false.
	 */
	private static boolean saveBitmap(String path, Bitmap bitmap) {
		if (path == null || path.length() == 0 || bitmap == null || !isSdCardMounted()) {
			return false;
		}
    	try {
			ByteArrayOutputStream output = new ByteArrayOutputStream(); 
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
			
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(output.toByteArray());
			fos.close();
	    	return true;
		} catch (Exception e) {
	    	return false;
		}
	}
	/**
	 * Joins the parts with underscores: id 42, dimension 2 and checksum abc give 42_2_abc. The key
	 * becomes the file name under the portrait directory.
	 */
	private static String buildIconKey(String id, int dimension, String chesksum) {
		StringBuilder sb = new StringBuilder();
		sb.append(id).append("_").append(dimension).append("_").append(chesksum);
		return sb.toString();
	}
	/**
	 * Both default keys use the fixed id eeeeeeee and the all-f checksum, so they differ only by
	 * dimension, 2 here and 1 for the small one.
	 */
	private static String defaultLargeIconKey() {
		return buildIconKey("eeeeeeee", 2, "ffffffffffffffffffffffffffffffff");	
	}
	private static String defaultSmallIconKey() {
		return buildIconKey("eeeeeeee", 1, "ffffffffffffffffffffffffffffffff");	
	}
	/**
	 * Builds the path as external storage, then ndcommplatform/icon/portrait, then the key. An
	 * empty storage path falls back to /sdcard.
	 */
	private static String getPortraitDirPath(String key) {
		StringBuilder sb = new StringBuilder(100);
		String absolute = null;
		try {
			File sdCard = Environment.getExternalStorageDirectory();
			absolute = sdCard.getPath();
			if (absolute == null || absolute.equals("")) {
				absolute = "/sdcard";
			}
		} catch (Exception e) {
			absolute = null;
		}
		sb.append(absolute).append(File.separator).append("ndcommplatform/icon/portrait").append(File.separator).append(key);  
		return sb.toString();
	}
	private static String buildIconPath(String id, int dimension, String checksum) {
		return getPortraitDirPath(AccountLoginHelper.buildIconKey(id, dimension, checksum));
	}
	/**
	 * Counts only an existing regular file with content, and only while storage is mounted.
	 */
	private static boolean isIconCached(String path) {
		if (!AccountLoginHelper.isSdCardMounted()) {
			return false;
		}
		File file = new File(path);
		if (!file.exists() || !file.isFile() || file.length() <= 0) {
			return false;
		}
		return true;
	}
	/**
	 * Creates the single instance on the first call and returns that same instance afterwards.
	 */
	public static AccountLoginHelper getInstance() {
		if (instance == null) {
			instance = new AccountLoginHelper();
		}
		return instance;
	}
	/**
	 * ResourceCache is always loaded. The URL overrides are read only when debug mode is on,
	 * production mode is off, storage is mounted and /sdcard/debugUrl.xml exists.
	 */
	private void initDebugUrls(Context ctx) {
        ResourceCache.getInstance();
        ResourceCache.loadResources(ctx);
        if (SessionState.productionMode || !SessionState.debugMode) {
        	return;
        }
		if (!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			return;
		}
        File sdCard = Environment.getExternalStorageDirectory();
        String absolute = sdCard.getPath();
		if (absolute == null || absolute.equals("")) {
			absolute = "/sdcard";
		}
		StringBuilder sb = new StringBuilder(absolute);
		sb.append(File.separator).append("debugUrl.xml");
        File config = new File("/sdcard/debugUrl.xml");
        if (!config.exists()) {
        	return;
        }
        try {  
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();  
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();  
            Document document = documentBuilder.parse(config);  
            Element root = document.getDocumentElement();
            if (root != null) {
            	NodeList children = root.getChildNodes();
            	if (children != null) {
        			// Each element child of the root names a URL by its tag, matched
        			// case-insensitively, and gives the value as its first child's text. Unknown
        			// tags are ignored.
        			for (int i = 0, size = children.getLength(); i < size; ++i) {
        				Node t = children.item(i);
        				if (t.getNodeType() == Node.ELEMENT_NODE) {  
        					Element item = (Element) t;  
        					String name = item.getNodeName();
        					String value = item.getFirstChild().getNodeValue(); 
        					if (name.equalsIgnoreCase("ActAppCenterUrl")) {
        						UrlConstants.urlAppCenter = value; 
            				} else if (name.equalsIgnoreCase("ActBBSUrl")) {
            					UrlConstants.urlBbs  = value; 
            				} else if (name.equalsIgnoreCase("ActSecretSetUrl")) {
            					UrlConstants.urlSecretSet  = value; 
            				} else if (name.equalsIgnoreCase("ActSecretFindUrl")) {
            					UrlConstants.urlSecretFind  = value; 
            				} 
        				}
        			}
        			// Debug mode is switched on in ResourceCache once the root has a child list,
        			// whether or not any tag matched.
        			ResourceCache.getInstance().setDebugMode(true);
            	}
        	}
        } catch (ParserConfigurationException e) {  
            // Parse and read errors are only printed. URL constants set before the failure keep
            // their values.
            e.printStackTrace();  
        } catch (SAXException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }
	}
	public void setShowPhoneBind(boolean flag) {
		PhoneBindManager.setConfirmOnBind(flag);
	}
	public boolean isAutoLogin(Context context) {
		NdLoginConfig config = AccountManager.getInstance().loadSavedLoginConfig(context);
		return config == null ? false : config.isAutoLogin();
	}
	/**
	 * Keeps 0, 1 or 2 and replaces any other value with 2; for example, 5 becomes 2.
	 */
	public void setScreenOrientation(int mode) {
		switch (mode) {
		case 0:
		case 1:
		case 2:
			break;
		default:
			mode = 2;
			break;
		}
		UrlConstants.screenOrientation = mode;
	}
	public boolean isAccountListEnabled() {
		return AccountManager.getInstance().isVerified();
	}
	public boolean getProductIcon(String uin, 
			String imgData, 
			int dimension, 
			Context context, 
			NdCallbackListener<NdIcon> callback) {
		return AccountManager.getInstance().loadGoodsIcon(uin, imgData, dimension, context, callback);
	}
	/**
	 * Returns -11 when logged out and 0 once loading starts. The callback always gets a new
	 * NdMyUserInfoDetail wrapping the loaded info, even when errorFlag is nonzero.
	 */
	public int getMyInfoDetail(Context context, final NdCallbackListener<NdMyUserInfoDetail> callback) {
		if (!isLoggedIn()) {
			return -11;
		}
		
		NdCallbackListener<NdUserInfo> outer = new NdCallbackListener<NdUserInfo>() {
			@Override
			public void callback(int errorFlag, NdUserInfo index) {
				if (callback != null)
				{
					NdMyUserInfoDetail accountCenterDetail = new NdMyUserInfoDetail();
					accountCenterDetail.setUserInfo(index);
					callback.callback(errorFlag, accountCenterDetail);
				}
			}
		};
		AccountManager.getInstance().loadUserInfo(getUserId(), 7, context, outer);
		return 0;
	}
	/**
	 * Returns -1 without opening anything when PhoneBindManager requires binding. Type 1 opens
	 * PhoneDialer. Other types open verification when a phone is bound and the change frame when
	 * not.
	 */
	public int enterBindPhoneNumber(int type, String title, Context context) {
		if (PhoneBindManager.isBindRequired()) {
			return -1;
		}
		
		if (type == 1) {
			PhoneDialer.showPhoneBind(context, title);
		} else {
			if (PhoneBindManager.isPhoneBound()) {
				BindPhoneFrame.startVerify(context, title);
			} else {
				ChangePhoneFrame.startChange(context, title);
			}
		}
		return 0;
	}
	
	/**
	 * Always answers with an NdPayResultInfo carrying the order serial. A failed lookup or null
	 * data gives success false with the error flag. Otherwise the ListItemData fields are copied
	 * across as paired below, and positions 3, 11 and 21 mean success, as in checkPaySuccess.
	 */
	public void searchPayResultInfo(final String orderSerial, Context context, 
			final NdCallbackListener<NdPayResultInfo> listener) {
		NdCallbackListener<ListItemData> callback = new NdCallbackListener<ListItemData>() {
			@Override
			public void callback(int errorFlag, ListItemData data) {
				NdPayResultInfo result = new NdPayResultInfo();
				result.setOrderSerial(orderSerial);
				if (errorFlag != 0 || data == null) {
					result.setSuccess(false);
					listener.callback(errorFlag, result);
					return;
				}
				
				result.setGoodsCount(data.getPrice());
				result.setGoodsId(data.getTitle());
				result.setGoodsName(data.getSubtitle());
				result.setPayDescription(data.getDescription());
				switch (data.getPosition()) {
				case 3:
					result.setSuccess(true);
					listener.callback(errorFlag, result);
					break;
				case 11:
					result.setSuccess(true);
					listener.callback(errorFlag, result);
					break;
				case 21:
					result.setSuccess(true);
					listener.callback(errorFlag, result);
					break;
				default:
					result.setSuccess(false);
					listener.callback(errorFlag, result);
				}
			}	
		};
		AccountManager.getInstance().queryPayResult(orderSerial, context, callback);
	}
	
	/**
	 * Held for getInstance and null until its first call.
	 */
	private static AccountLoginHelper instance;

	/**
	 * login and startLogin both forward unchanged to loginWithAccountName.
	 */
	public void login(Context context, boolean directEnter, String nick, NdMiscCallbackListener.OnLoginProcessListener listener) {
		loginWithAccountName(context, directEnter, nick, listener);
	}

	public void startLogin(Context context, boolean directEnter, String nick, NdMiscCallbackListener.OnLoginProcessListener listener) {
		loginWithAccountName(context, directEnter, nick, listener);
	}

	public boolean isRestartWhenSwitchAccount() {
		return AccountManager.getInstance().isSoundEnabled();
	}

	/** Undoes initial: the session ends and the app id and key are forgotten. */
	public void destroy() {
		clearSession();
		AccountManager.getInstance().setAppId(0);
		AccountManager.getInstance().setAppKey(null);
	}

	/** The app's name as the server gave it at the key exchange. */
	public String getAppName() {
		return SessionState.appName;
	}

	/**
	 * Any nonzero flag turns debug mode on; zero turns it off.
	 */
	public void setDebugMode(int flag) {
		AccountManager.setDebugMode(flag != 0);
	}

	public int userFeedback(Context context) {
		if (!isLoggedIn()) {
			return -11;
		}
		ServiceContactContent.launch(context);
		return 0;
	}

	/**
	 * Uses the app id stored by initial or setAppId.
	 */
	public void sendChannel(Context context, NdCallbackListener callback) {
		AccountManager.getInstance().requestStatus(getAppId(), context, callback);
	}

	public int uniPayForCoin(String orderSerial, int coins, String description, Context context) {
		if (!isLoggedIn()) {
			return -11;
		}
		PayWebView2.startPay(orderSerial, coins, description, context);
		return 0;
	}

	/**
	 * The shop has no list screens of its own: the category's products are offered in a list
	 * dialog, and the one picked opens in the product page (604) with the user's currency.
	 */
	public void enterVirtualShop(final int appId, String cateId, int feeType, int packageId, final Context context) {
		// Only the first page of 50 products is requested, so a larger category offers just those
		// 50. cateId, feeType and packageId fill getCommodityList's shortName, pageFlag and count
		// parameters in that order.
		NdPagination pagination = new NdPagination();
		pagination.setPageIndex(1);
		pagination.setPageSize(50);
		getCommodityList(appId, cateId, feeType, packageId, pagination, context,
				new NdCallbackListener<NdPageList<NdProductInfo>>() {
			@Override
			public void callback(int status, NdPageList<NdProductInfo> page) {
				// A failed or empty answer goes to ErrorHelper.handleError with this callback, and
				// no dialog is shown.
				if (status != 0 || page == null || page.getList() == null) {
					ErrorHelper.handleError(this, context, status);
					return;
				}
				final List<NdProductInfo> products = page.getList();
				String[] names = new String[products.size()];
				for (int i = 0; i < names.length; i++) {
					names[i] = products.get(i).getProductName();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped row's index, and it matches products because names
						// was filled in list order.
						openProduct(appId, products.get(which), context);
					}
				});
				builder.show();
			}
		});
	}

	private void openProduct(final int appId, final NdProductInfo product, final Context context) {
		AccountManager.getInstance().getVirtualCurrencyBalance(context,
				new NdCallbackListener<NdVirtualCurrencyBalance>() {
			@Override
			public void callback(int status, NdVirtualCurrencyBalance balanceInfo) {
				// A failed balance lookup goes to ErrorHelper.handleError, and the product page is
				// not opened.
				if (status != 0 || balanceInfo == null) {
					ErrorHelper.handleError(this, context, status);
					return;
				}
				// Only the balance info is stored here; the real-name flag that buyProduct also
				// sets is left as it was.
				BalanceStore.getInstance().setBalanceInfo(balanceInfo);
				// the arguments ProductBuyView.restoreArguments reads
				PropertyBag bag = new PropertyBag(7061);
				bag.putValue("Product", product);
				bag.putValue("app", appId);
				bag.putValue("spec", balanceInfo.getCurrency());
				ActivityRouter.openControlCenter(context, -1, 604, bag);
			}
		});
	}
}
