/*
 * Serves as one shared entry point that screens call for login, account, payment, product, icon
 * and message operations. Most methods create a new request object and pass it the arguments, the
 * context and the listener, so results come back through the listener, not through return values.
 * Shared state lives in static fields of SessionState, NetConfig and AccountStore3, which these
 * methods read and write. getInstance must run first: it clears the icon caches, migrates the old
 * login store, reads optional debug XML from external storage and empties the contact directory.
 * Getters that depend on login return null unless isLoggedIn is true, and saved-login flows always
 * start with loadSavedLoginConfig.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.entry.NDCanPayPassword;
import com.nd.commplatform.entry.NdAddFriendPermission;
import com.nd.commplatform.entry.NdAppServProInfo;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.entry.NdCateInfo;
import com.nd.commplatform.entry.NdDetailSysMsgInfo;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdLoginConfig;
import com.nd.commplatform.entry.NdLoginStatus;
import com.nd.commplatform.entry.NdMyBaseInfo;
import com.nd.commplatform.entry.NdMyUserInfo;
import com.nd.commplatform.entry.NdNewAppVersionInfo;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdPayRecord;
import com.nd.commplatform.entry.NdPermission;
import com.nd.commplatform.entry.NdProductInfo;
import com.nd.commplatform.entry.NdProductOwnershipInfo;
import com.nd.commplatform.entry.NdProductUseResult;
import com.nd.commplatform.entry.NdPurchasedProductInfo;
import com.nd.commplatform.entry.NdReChargingRecord;
import com.nd.commplatform.entry.NdReqPurchaseResultInfo;
import com.nd.commplatform.entry.NdSysMsgInfo;
import com.nd.commplatform.entry.NdThirdAccountTypeInfo;
import com.nd.commplatform.entry.NdThirdPartyPlatform;
import com.nd.commplatform.entry.NdThirdPlatformConfig;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.entry.NdVirtualCurrencyBalance;
import com.nd.commplatform.entry.NdVirtualPayResult;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A lazily created singleton: the constructor is private, so every caller goes through
 * getInstance, which also runs the startup work.
 */
public class AccountManager {

	/**
	 * Set by the first getInstance call; nothing in this class sets it back to null, so the
	 * startup work runs once per process.
	 */
	private static AccountManager instance = null;
	
	public static final int BASE_VALUE_ONE = 1;
	/**
	 * Sub-directory names passed to CacheDir and the icon loaders. initCaches clears each of them
	 * at startup, and loadAppIcon, loadIcon, loadGoodsIcon and loadPlatformIcon point their loader
	 * at the matching directory before each load.
	 */
	private static final String ACHIEVEMENT_DIR = "achievement";
	private static final String APP_DIR = "app";
	private static final String PORTRAIT_DIR = "portrait";
	private static final String THIRD_PLATFORM_DIR = "3rd_platform";
	private static final String LEADERBOARD_DIR = "leaderboard";
	private static final String GOODS_DIR = "goods";
	public static final int BASE_VALUE_TWO = 2;
	/**
	 * Bit masks that loadUserInfo tests one by one; each set bit turns one request field into "1".
	 */
	public static final int FLAG_ONE = 1;
	public static final int FLAG_TWO = 2;
	public static final int FLAG_FOUR = 4;
	public static final int CODE_1000 = 1000;
	public static final int CODE_1001 = 1001;
	public static final int CODE_1002 = 1002;
	public static final int CODE_1003 = 1003;
	public static final int CODE_1004 = 1004;
	public static final int CODE_1005 = 1005;
	public static final int MODE_TWO = 2;
	public static final int MODE_FOUR = 4;
	public static final int MODE_EIGHT = 8;
	public static final int LEVEL_ONE = 1;
	public static final int LEVEL_ZERO = 0;
	public static final int STATE_ONE = 1;
	public static final int STATE_TWO = 2;
	public static final int STATE_THREE = 3;
	public static final int STATE_FOUR = 4;
	public static final int BASE_VALUE_EIGHT = 8;
	public static final int STATE_TEN = 10;
	public static final int STATE_ELEVEN = 11;
	public static final int STATE_TWENTY = 20;
	public static final int STATE_TWENTY_ONE = 21;
	public static final int STATE_TWENTY_TWO = 22;
	public static final int STATE_TWENTY_THREE = 23;
	public static final int STATE_TWENTY_FOUR = 24;
	public static final int STATE_ZERO = 0;
	
	/**
	 * Per-instance flag that setContext sets once its package lookup succeeds. It is separate from
	 * SessionState.initialized, which isInitialized and markInitialized use.
	 */
	private boolean initialized = false;
	
	/**
	 * Startup work that getInstance runs once. The shared initialized flag is reset first, then
	 * the caches are cleared before the debug files are read. Both later steps do nothing when
	 * external storage is not mounted.
	 */
	private void initStorage() {
		// isInitialized reports false from here until markInitialized is called.
		SessionState.initialized = false;

		// 清除图标缓存并读取SD卡上的调试配置
		initCaches();
		initExternalStorage();
	}
	
	/**
	 * The version-update debug file is always checked. The URL overrides are read only if debug
	 * mode is already on when this runs, so setDebugMode(true) must come before the first
	 * getInstance call.
	 */
	private void initExternalStorage() {
		//sdcard目录下debug缓存信息不是所必须的。
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String dir = Environment.getExternalStorageDirectory().getPath();
			// Falls back to a fixed path when the platform reports a null or empty directory path.
			if (dir == null || dir.equals("")) {
				dir = "/sdcard";
			}

			loadVersionUpdateDebug(dir);

			if (SessionState.debugMode) {
				loadDebugUrls(dir);
			}
		}
	}

	/**
	 * Both the mount check and LegacyLoginStore.isStorageReady must pass. If either fails, the
	 * caches are kept, device info is not set up and no migration happens.
	 */
	@SuppressWarnings("deprecation")
    private void initCaches() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				&& LegacyLoginStore.isStorageReady()) {
			// 清除图标缓存
			new CacheDir(PORTRAIT_DIR).clear();
			// Each directory is cleared independently, so stale icons from an earlier run are
			// fetched again on demand by the loaders below.
			new CacheDir(APP_DIR).clear();
			new CacheDir(ACHIEVEMENT_DIR).clear();
			new CacheDir(THIRD_PLATFORM_DIR).clear();
			new CacheDir(LEADERBOARD_DIR).clear();
			new CacheDir(GOODS_DIR).clear();
			
			// 初始化并保存默认的设备信息
			DeviceInfo.initDeviceInfo();

			// 如果旧存储在, 那么进行迁移
			LegacyLoginStore.migrateStorage();
		}
	}
	
	private AccountManager() {
	}
	
	/**
	 * Creates the singleton on the first call and does the startup work before returning it. Later
	 * calls only return the existing instance.
	 */
	public static AccountManager getInstance() {
		if (instance == null) {
			// Request logging is turned off before the instance exists, so the startup steps run
			// with logging off.
			RequestManager.getInstance().setLogEnabled(false);
			instance = new AccountManager();

			// 启动时执行的事项放在这里
			instance.initStorage();
			// 清除该文件夹下所有文件并删除文件夹
			try {
				// Only the files directly inside the contact directory are deleted. File.delete
				// removes only an empty directory, so a directory that still holds sub-directories
				// stays. Any exception is printed and startup goes on.
				File file = new File(SessionState.getContactDir());
				if (file.isDirectory()) {
					// listFiles can return null, for example on an I/O error, which is why this is
					// checked before looping.
					File[] files = file.listFiles();
					if (files != null) {
						int sizefiles = files.length;
						for (int i = 0; i < sizefiles; i++) {
							files[i].delete();
						}
					}
					file.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return instance;
	}

	/**
	 * Sends a password login built from the config's name, password and both flags. The return
	 * value is always true and means only that the request was sent; whether login succeeded
	 * reaches the listener.
	 */
	private boolean loginWithConfig(final NdLoginConfig config, final Context context,
			final NdCallbackListener listener) {
		PasswordLoginRequest request = new PasswordLoginRequest();
		request.login(config.getUserName(), config.getPassword(),
				config.isAutoLogin(), config.isSavePassword(), context,
				listener);

		return true;
	}

	/**
	 * @param v
	 *            true:读取SD卡上debugUrl.xml中的调试地址
	 */
	public static void setDebugMode(boolean v) {
		// Static, so it can be set before any instance exists; initExternalStorage reads it only
		// during the first getInstance call.
		SessionState.debugMode = v;
	}

	/**
	 * Parses debugUrl.xml in the storage root. The text of each direct child element of the root
	 * goes into one NetConfig field, with tag names matched case-insensitively. Unknown tags are
	 * skipped, and a missing file keeps the defaults. A tag that appears twice keeps its last
	 * value, because each match overwrites the field.
	 */
	private void loadDebugUrls(String dir) {
		StringBuilder sb = new StringBuilder(dir).append(File.separator)
				.append("debugUrl.xml");
		String debugUrlFile = sb.toString();

		File df = new File(debugUrlFile);
		if (!df.exists()) {
			return;
		}
		try {
			DocumentBuilderFactory bFactory = DocumentBuilderFactory
					.newInstance();
			bFactory.setExpandEntityReferences(false);
			DocumentBuilder builder = bFactory.newDocumentBuilder();
			Document doc = builder.parse(df);
			Element root = doc.getDocumentElement();
			if (root != null) {
				// Only direct children of the root are visited; nested elements are never read.
				NodeList nodeList = root.getChildNodes();
				if (nodeList != null) {
					int count = nodeList.getLength();
					for (int i = 0; i < count; i++) {
						Node node = nodeList.item(i);
						// Text and comment nodes between elements are skipped; only element nodes
						// carry overrides.
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							Element e = (Element) node;
							String tagName = e.getNodeName();
							// Only the first child node's value is read, so the element's text
							// must be its first child.
							String tagValue = e.getFirstChild().getNodeValue();
							// 用文件中的地址覆盖默认的网络地址
							if (tagName.equalsIgnoreCase("ActUserCenterUrl")) {
								NetConfig.payUrl = tagValue;
							} else if (tagName.equalsIgnoreCase("ActPayUrl")) {
								NetConfig.payTestUrl = tagValue;
							} else if (tagName.equalsIgnoreCase("ActPayUrlTest")) {
								NetConfig.payTestUrlAlt = tagValue;
							} else if (tagName.equalsIgnoreCase("ActRechargeUrl")) {
								NetConfig.creditPayUrl = tagValue;
							} else if (tagName.equalsIgnoreCase("ActFPUrl")) {
								NetConfig.fpUrl = tagValue;
							} else if (tagName.equalsIgnoreCase("ActMessageUrl")) {
								NetConfig.mpUrl = tagValue;
							} else if (tagName
									.equalsIgnoreCase("ActWebRechargeUrl")) {
								NetConfig.rechargeIntroUrl = tagValue;
							} else if (tagName.equalsIgnoreCase("ActRankUrl")) {
								NetConfig.alUrl = tagValue;
							} else if (tagName.equalsIgnoreCase("ActShopUrl")) {
								NetConfig.gpUrl = tagValue;
							} else if (tagName
									.equalsIgnoreCase("ActAnalystUrl")) {
								NetConfig.analyticsUrl = tagValue;
							}else if(tagName.equalsIgnoreCase("ActVirtualPayUrl")){
								NetConfig.virtualPayUrl=tagValue;
							}
							else if(tagName.equalsIgnoreCase("ActCustomVirtualPayUrl")){
								NetConfig.virtualMoneyPayUrl=tagValue;
							}
						}
					}
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks versionupdate_debug.xml in the storage root. This method can only set
	 * SessionState.versionUpdateDebug; it never clears it.
	 */
	private void loadVersionUpdateDebug(String dir) {
		StringBuilder sb = new StringBuilder(dir);
		sb.append(File.separator).append("versionupdate_debug.xml");
		String filename = sb.toString();

		File df = new File(filename);
		if (!df.exists()) {
			return;
		}

		try {
			DocumentBuilderFactory bFactory = DocumentBuilderFactory
					.newInstance();
			bFactory.setExpandEntityReferences(false);
			DocumentBuilder builder = bFactory.newDocumentBuilder();
			Document doc = builder.parse(df);
			Element root = doc.getDocumentElement();
			String tagName = root.getNodeName();
			String tagValue = root.getFirstChild().getNodeValue();
			// The root element itself must be named versionupdate_debug (case-insensitive); its
			// first child's text is the value.
			if (tagName.equalsIgnoreCase("versionupdate_debug")) {
				if (tagValue != null) {
					tagValue = tagValue.trim();
					// The value is trimmed first, so " true " with spaces or a newline counts. The
					// comparison is case-sensitive, so "TRUE" does not.
					if (tagValue.equals("true")) {
						SessionState.versionUpdateDebug = true;
					}
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The app key is kept in SessionState.cacheDir; setAppKey writes the same field, and saveState
	 * stores it in the bundle under ndappkey.
	 */
	private String getAppKey() {
		return SessionState.cacheDir;
	}

	/**
	 * Looks up a named third-party platform value through ThirdPlatformPrefs; getThirdLoginParam
	 * is another name for this method.
	 */
	public String resolveString(Context context, String name) {
		return ThirdPlatformPrefs.getPlatformId(context, name);
	}

	/**
	 * Read back by getAppId, saveState and queryPayRecords, which uses it in place of an appId
	 * parameter.
	 */
	public void setAppId(int appId) {
		SessionState.appId = appId;
	}
	
	public void loadCategories(int appId, Context context,
			NdCallbackListener<List<NdCateInfo>> listener) {
		CateListRequest request = new CateListRequest();
		request.requestCateList(appId, context, listener);
	}
	
	public void loadProductList(int appId, String cateId, int orderType, int sort,
			NdPagination pagination, Context context,
			NdCallbackListener<NdPageList<NdProductInfo>> listener) {
		ProductListRequest request = new ProductListRequest();
		request.requestProductList(appId, cateId, orderType, sort,
				pagination, context, listener);
	}
	
	public void queryProduct(Context context, String productId,
			NdCallbackListener<NdProductInfo> listener) {
		ProductInfoRequest request = new ProductInfoRequest();
		request.requestProductInfo(productId, context, listener);
	}
	
	/**
	 * 提交已购买商品的信息，价格按两位小数格式化
	 */
	public void buy(NdBuyInfo ndBuyInfo,
			Context context, NdCallbackListener<Double> listener) {
		// Both prices use the pattern "0.00": 5 becomes "5.00" and 3.456 becomes "3.46". The
		// decimal separator follows the default locale because no symbols are given.
		DecimalFormat df = new DecimalFormat("0.00");
		ProductPurchaseRequest request = new ProductPurchaseRequest();
		// The count is sent as decimal text, for example 3 becomes "3"; buyProduct calls this
		// method unchanged.
		request.purchaseProduct(ndBuyInfo.getSerial(),
				ndBuyInfo.getProductId(), ndBuyInfo.getProductName(),
				df.format(ndBuyInfo.getProductPrice()),
				df.format(ndBuyInfo.getProductOrginalPrice()),
				String.valueOf(ndBuyInfo.getCount()),
				ndBuyInfo.getDescription(), context, listener);
	}
	
	public void verifyAccount(final String orderId, Context context,
			final NdCallbackListener<Integer> listener) {
		// Adapter that turns the order result into an int for the caller: the order's getPosition
		// value, or -1 when no order came back. The status code passes through unchanged, and
		// listener must not be null.
		NdCallbackListener ncl = new NdCallbackListener<ListItemData>() {

			@Override
			public void callback(int code, ListItemData order) {
				if (order != null) {
					listener.callback(code, order.getPosition());
				} else {
					listener.callback(code, -1);
				}
			}

		};
		OrderQueryRequest request = new OrderQueryRequest();
		request.queryOrder(orderId, context, ncl);
	}

	public void queryPayResult(String orderId, Context context,
			NdCallbackListener<ListItemData> listener) {
		// Same OrderQueryRequest as verifyAccount, but the caller receives the whole ListItemData
		// instead of one integer.
		OrderQueryRequest request = new OrderQueryRequest();
		request.queryOrder(orderId, context, listener);
	}
	
	/**
	 * 获取充值记录，startdate为年份，enddate为月份，-1表示使用当前年份或月份
	 */
	public void getRechargeRecords(NdPagination pagination,int startdate,int enddate,Context context,
	 NdCallbackListener<NdPageList<NdReChargingRecord>> callBack) {
		
		   // Builds a yyyyMM month filter from the year and month, where -1 means use the current
		   // value. For example, startdate 7 and enddate 5 give "000705" because %04d pads the
		   // year. When both are -1, month stays null and is passed as null.
		   RechargeRecordRequest rechargeRecordRequest = new RechargeRecordRequest();
		   String month=null;
		   if (startdate != -1 && enddate != -1) {
				// A month outside 1 to 12 makes the method return without sending anything or
				// calling back, so the caller's listener never fires.
				if (enddate < 1 || enddate > 12) {
					return;
				}
				month = String.format("%04d%02d", startdate, enddate);
			} else if (-1 == startdate && enddate != -1) {
				if (enddate < 1 || enddate > 12) {
					return;
				}
				// The current year comes from the system clock in the default time zone, formatted
				// as four digits by "yyyy".
				long time = System.currentTimeMillis();
				Date currenttime = new Date(time);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
				String yearNow = formatter.format(currenttime);
				month = String.format("%s%02d",yearNow,enddate);
			} else if (startdate != -1 && -1 == enddate) {
				long time = System.currentTimeMillis();
				Date currenttime = new Date(time);
				// "MM" already gives two digits, such as a leading zero for single-digit months,
				// so it is inserted with %s, not %02d.
				SimpleDateFormat formattermm = new SimpleDateFormat("MM");
				String datatime = formattermm.format(currenttime);
			
				month = String.format("%04d%s",startdate,datatime);
			}
		   
		   // pagination must not be null; its page index and size are passed as separate values.
		   rechargeRecordRequest.request(pagination.getPageIndex(),pagination.getPageSize(),month,
		    context, callBack);
		  }
	
	public void loadPurchasedProducts(int appId, NdPagination pagination,
			Context context,
			NdCallbackListener<NdPageList<NdPurchasedProductInfo>> listener) {
		PurchasedProductsRequest request = new PurchasedProductsRequest();
		// Delegates with the pagination object itself, unlike getRechargeRecords, which splits it
		// into index and size.
		request.requestPurchasedProducts(appId, pagination, context, listener);
	}
	
	/**
	 * 查询指定商品ID是否已经购买
	 * @param productId 商品ID
	 * @param context 当前Activity的context
	 * @param listener 处理结果的监听器。
	*/
	public void loadProductOwnership(int appId, String productId, Context context,
			NdCallbackListener<NdProductOwnershipInfo> listener) {
		ProductOwnershipRequest request = new ProductOwnershipRequest();
		// Ownership is checked per app id and product id; the listener gets an
		// NdProductOwnershipInfo.
		request.requestOwnership(appId, productId, context, listener);
	}
	
	/**
	 * 提交购买游戏数字内容或服务的操作。
	 * @param productId 商品ID
	 * @param buyCount 购买数量
	 * @param description 描述信息
	 * @param context 当前Activity的context
	 * @param listener 处理结果的监听器。
	 */

	public void submitOrder(int appId, String productId, int buyCount,
			String description, Context context,
			NdCallbackListener<NdReqPurchaseResultInfo> listener) {
		ProductPurchaseRequest2 request = new ProductPurchaseRequest2();
		// Sends the order through ProductPurchaseRequest2; buy uses ProductPurchaseRequest with
		// formatted prices.
		request.requestPurchase(appId, productId, buyCount, description,
				context, listener);
	}
	
	/**
	 * 使用某个商品
	 * @param appId
	 * @param productId 商品ID
	 * @param useCount 使用次数
	 * @param useDescription 使用描述
	 * @param context 当前Activity的context
	 * @param listener 处理结果的监听器。
	 */

	public void useProduct(int appId, String productId, int useCount,
			String useDescription, Context context,
			NdCallbackListener<NdProductUseResult> listener) {
		ProductUseRequest request = new ProductUseRequest();
		// The use count and description go to ProductUseRequest unchanged.
		request.requestUse(appId, productId, useCount, useDescription, context,
				listener);
	}
	
	/**
	 * 初始化SDK
	 * @param context 当前Activity的context
	 */
	public void setContext(Context context) {
		// getSdkVersion returns the same literal, so the two must be changed together.
		final String SDK_VERSION = "1.8.1.1";
		Log.d("91SDK version", SDK_VERSION);

		// On every call the AccountStore3 cache is dropped and the session reset, even when
		// initialized is already true.
		AccountStore3.cache = null;
		SessionState.resetSession();
		// 取得APP版本
		if (!initialized) {
			try {
				// The package info is fetched only to check that the lookup works; the result is
				// discarded. If it throws, initialized stays false and the next call tries again.
				context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				initialized = true;
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
		}
	}

	public void requestAccountAction(int type, String account, String value,
			Context context, NdCallbackListener listener) {
		AppServiceInfoRequest request = new AppServiceInfoRequest();
		// sendFeedback calls this method, passing its content as account and its phone number as
		// value.
		request.requestData(type, account, value, context, listener);
	}
	
	public void requestLogin(int appId, String userName, String passWord,
			boolean isAutoLogin, Context context, NdCallbackListener listener) {
		LoginRequest2 request2 = new LoginRequest2();
		// Uses LoginRequest2 with the app id, credentials and auto-login flag; it is separate from
		// the LoginRequest that startLogin sends.
		request2.login(appId, userName, passWord, isAutoLogin, context, listener);
	}

	/**
	 * 执行登陆操作
	 * 
	 * @param context
	 *            当前的Activity对象的context
	 * @param listener
	 *            处理结果的监听器
	 */
	public void startLogin(Context context, NdCallbackListener listener) {
		// autoLogin and refreshSession both send this request first and continue based on the
		// status code it returns.
		LoginRequest request = new LoginRequest();
		request.start(context, listener);
	}

	public void getPlatformConfig(Context context, String appId,
			NdCallbackListener<NdThirdPlatformConfig> listener) {
		ThirdPlatformConfigRequest request = new ThirdPlatformConfigRequest();
		// getThirdPlatformConfig calls this method, passing its platform type as appId.
		request.requestData(appId, context, listener);
	}

	public void requestThirdAccountInfo(Context context, String platformId,
			String token, NdCallbackListener<NdThirdAccountTypeInfo> listener) {
		ThirdPlatformRequest request = new ThirdPlatformRequest();
		// requestThirdAccountInfo uses ThirdPlatformRequest, while completeThirdLogin uses
		// ThirdAccountTypeRequest; both pass platform id and token.
		request.verifyThirdPlatform(platformId, token, context, listener);
	}

	public void completeThirdLogin(String platformId, String token,
			Context context, NdCallbackListener<NdThirdAccountTypeInfo> listener) {
		ThirdAccountTypeRequest request = new ThirdAccountTypeRequest();
		request.request(platformId, token, context, listener);
	}

	public void loginByToken(String token, String thirdtype,
			Context context, NdCallbackListener<Object> listener) {
		ThirdPartyLoginRequest request = new ThirdPartyLoginRequest();
		request.loginThirdParty(token, thirdtype, context, listener);
	}

	public void verifyAccount(Context context, String platformId,
			String thirdAccountData, String accountName, String accountPass,
			boolean isAutoLogin, NdCallbackListener<Integer> listener) {
		// verifyThirdAccount and both bindThirdAccount overloads that take a name and password end
		// up here.
		VerifyRequest request = new VerifyRequest();
		request.verifyAccount(platformId, thirdAccountData, accountName,
				accountPass, isAutoLogin, context, listener);
	}

	/**
	 * 重置登录状态
	 * @param shouldClearCache true:清除保存的密码<br>
	 * false:保留保存的密码
	 */
	public void setAutoLoginEnabled(Context context, boolean shouldClearCache) {
		// Always turns saved auto-login off, whatever the value of shouldClearCache; with
		// shouldClearCache true, the saved password is also blanked.
		if (shouldClearCache) {
			AccountStore3.setSavedPassword(context, "");
		}

		AccountStore3.setAutoLoginSaved(context, false);
		// The setters above are written out only by this commit, so it must stay last.
		AccountStore3.commit(context);
	}
	
	public void saveState(Bundle savedInstanceState) {
		// The app id and key go into the bundle under ndappid and ndappkey, which restoreState
		// reads back, so the key names must stay the same in both. A null bundle is ignored.
		if (savedInstanceState != null) {
			savedInstanceState.putInt("ndappid", getInstance().getAppId());
			savedInstanceState.putString("ndappkey", getInstance().getAppKey());
		}
	}

	public void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Missing keys give getInt's default of 0 and getString's null, and these then
			// overwrite the current app id and key.
			int appId = savedInstanceState.getInt("ndappid");
			String appKey = savedInstanceState.getString("ndappkey");
			setAppId(appId);
			setAppKey(appKey);
		}
	}

	public void savePayPasswordSetting(NDCanPayPassword canPayPassword, Context context,
			NdCallbackListener<NdPermission> listener) {
		// A null setting returns without sending anything or calling the listener.
		if (canPayPassword == null) {
			return;
		}
		PermissionRequest request = new PermissionRequest();
		// Only the third permission field is filled, with the numeric value of the setting as
		// text; the others stay null.
		request.requestPermission(null, null, String.valueOf(canPayPassword.value()), null, context, listener);
	}

	/**
	 * 更新用户的加好友权限，若已设置支付密码权限则一并提交
	 * 
	 * @param permission
	 *            用户的权限信息
	 * @param context
	 *            当前Activity的context
	 * @param listener
	 *            处理结果的监听器。
	 */
	public void savePermission(NdPermission permission,
			Context context, NdCallbackListener listener) {
		// Nothing is sent and the listener is not called when the permission or its add-friend
		// part is null.
		if (permission == null) {
			return;
		}
		NdAddFriendPermission afp = permission.getAddFriendPermission();
		if (afp == null) {
			return;
		} else {
			PermissionRequest request = new PermissionRequest();
			// The pay-password value is sent together with the add-friend value only when it has
			// been set.
			if (permission.getCanPayPassword() != null){
				request.requestPermission(null,String.valueOf(afp.getCanAddFriend()), String.valueOf(permission.getCanPayPassword().value()), null, context, listener);
			}else{
				request.requestPermission(null,String.valueOf(afp.getCanAddFriend()), null, null, context, listener);
			}
			
		}
	}

	public void getAddFriendPermission(Context context,
			NdCallbackListener<NdPermission> listener) {
		PermissionRequest request = new PermissionRequest();
		// Same request as getPermissionInfo and loadPermission: no uin and "-1" in each of the
		// other three fields.
		request.requestPermission(null, "-1", "-1", "-1", context, listener);
	}

	public void getUserPermission(String uin, Context context,
			NdCallbackListener<NdPermission> listener) {
		PermissionRequest request = new PermissionRequest();
		// Like getAddFriendPermission but for the given uin instead of null.
		request.requestPermission(uin, "-1", "-1", "-1", context, listener);
	}

	public void getPayPermission(Context context,
			NdCallbackListener<NdPermission> listener) {
		PermissionRequest request = new PermissionRequest();
		// Only the fourth field is filled with "-1"; the other three stay null.
		request.requestPermission(null, null, null, "-1", context, listener);
	}

	/**
	 * 设置昵称
	 * @param nickname 要设置的昵称
	 * @param context 当前Activity的context
	 * @param listener 处理结果的监听器。
	 */
	public void setNickname(String nickname, Context context,
			NdCallbackListener<String> listener) {
		SetNicknameRequest request = new SetNicknameRequest();
		request.setNickname(nickname, context, listener);
	}

	public void requestAccountCheck(String account, Context context,
			NdCallbackListener listener) {
		// Uses UserInfoRequest with the account; loadUserInfo uses UserInfoRequest2 instead.
		UserInfoRequest request = new UserInfoRequest();
		request.requestUserInfo(account, context, listener);
	}

	/**
	 * 清除保存的用户名、密码及自动登录标志
	 * 
	 * @param context
	 *            当前Activity的context
	 */
	public void clearSavedLogin(Context context) {
		// Blanks the saved name and password and turns auto-login off, then commits.
		// resetLoginState only turns auto-login off, and clearSavedUserName stores null and does
		// not commit.
		AccountStore3.setSavedUserName(context, "");
		AccountStore3.setSavedPassword(context, "");
		AccountStore3.setAutoLoginSaved(context, false);
		AccountStore3.commit(context);
	}

	public void resetLoginState(Context context) {
		AccountStore3.setAutoLoginSaved(context, false);
		AccountStore3.commit(context);
	}

	public void clearSavedUserName(Context context) {
		// Stores null, not an empty string, and no commit call follows here. loadSavedLoginConfig
		// returns null when it reads a null name from AccountStore3.
		AccountStore3.setSavedUserName(context, null);
	}

	public void setAppKey(String aPPKey) {
		// Writes the same SessionState field that getAppKey reads.
		SessionState.cacheDir = aPPKey;
	}

	public void loadUserInfo(final String uin, final int flag,
			Context context, NdCallbackListener<NdUserInfo> listener) {
		UserInfoRequest2 request = new UserInfoRequest2();
		// Each bit sets its own field. For example, flag 3 sends "1","1","0" and flag 4 sends
		// "0","0","1"; bits above FLAG_FOUR are ignored.
		String showfriendinfo = (flag & FLAG_ONE) != 0 ? "1" : "0";
		String showgiftinfo = (flag & FLAG_TWO) != 0 ? "1" : "0";
		String showself = (flag & FLAG_FOUR) != 0 ? "1" : "0";
		request.requestUserInfo(uin, showfriendinfo, showgiftinfo, showself,
				context, listener);
	}

	public void updateUserInfo(NdUserInfo userInfo, Context context,
			NdCallbackListener listener) {
		UserInfoUpdateRequest request = new UserInfoUpdateRequest();
		request.updateUserInfo(userInfo, context, listener);
	}

	/**
	 * 用户修改密码
	 * 
	 * @param srcPassword
	 *            旧密码
	 * @param desPassword
	 *            新密码
	 * @param listener
	 *            处理结果的监听器
	 */
	public void changePassword(String srcPassword, final String desPassword,
			Context context, NdCallbackListener listener) {
		ChangePasswordRequest request = new ChangePasswordRequest();
		// updatePassword and setPayPassword both call this method, so both send the same
		// ChangePasswordRequest.
		request.changePassword(srcPassword, desPassword, context, listener);
	}

	public void requestThirdAccountLogin(String tid, String thirdType,
			String account, Context context, NdCallbackListener listener) {
		ThirdAccountLoginRequest request = new ThirdAccountLoginRequest();
		request.requestData(tid, thirdType, context, listener);
	}

	/**
	 * 注册帐号
	 * 
	 * @param userName 用户名
	 * @param password  密码
	 * @param nickName  昵称
	 * @param isPreRegister 是否预注册
	 * @param isOwner 传给注册请求的构造参数
	 * @param context 当前Activity的context
	 * @param listener 处理结果的监听器。
	 */
	public void register(String userName, String password, String nickName, boolean isPreRegister,
			boolean isOwner, Context context, NdCallbackListener listener) {
		// isOwner goes to the request's constructor; the other values go to its register call. The
		// shorter register overload calls this with nickName null, isPreRegister false and isOwner
		// true.
		RegisterRequest request = new RegisterRequest(isOwner);
		request.register(userName, password, nickName, isPreRegister, 
					context, listener);
	}

	/**
	 * 上传用户的头像
	 * 
	 * @param content
	 *            上传的图片内容
	 * @param context
	 *            当前Activity的context
	 * @param listener
	 *            处理结果的监听器。
	 */
	public void uploadPortrait(String account, String token, byte[] content,
			Context context, NdCallbackListener listener) {
		PhotoUploadRequest request = new PhotoUploadRequest();
		request.uploadPhoto(content, context, listener);
	}

	public void setSmsEnabled(boolean smsEnabled) {
		// Kept only in SessionState; isSmsEnabled reads the same field.
		SessionState.smsEnabled = smsEnabled;
	}

	public boolean isSmsEnabled() {
		return SessionState.smsEnabled;
	}

	/**
	 * 设置是否记住已登录的帐号信息
	 * 
	 * @param context
	 *            当前Activity的context
	 * @param v
	 *            true:记住账号信息<br>
	 *            false:不记住账号信息
	 */
	public void setThirdAccountEnabled(boolean v, Context context) {
		// Turning it off calls clearAutoLogin, not setAutoLoginSaved(false); either way the change
		// is written by the commit below.
		if (!v) {
			AccountStore3.clearAutoLogin(context);
		} else {
			AccountStore3.setAutoLoginSaved(context, v);
		}
		AccountStore3.commit(context);
	}

	/**
	 * 上传图片
	 * 
	 * @param img
	 *            上传的图片内容
	 * @param callBack
	 *            上传结果回调
	 */
	public void uploadAvatar(byte[] img, Context context,
			NdCallbackListener<String> callBack) {
		PhotoUploadRequest fileUploadRequest = new PhotoUploadRequest();
		// Same PhotoUploadRequest as uploadPortrait; the listener gets a String result.
		fileUploadRequest.uploadPhoto(img, context, callBack);
	}

	/**
	 * 检查用户是否设置了自动登录的帐号<br>
	 * 如果有，则使用保存的帐号来登录
	 * 
	 * @param context
	 *            通常是启动进程的Activity的Context
	 * @param snsListener
	 * @param onLoginProcessListener
	 *            登录过程的回调接口
	 * @return true:已设置自动登录帐号，并且尝试登录<br>
	 *         false:没有设置自动登录
	 */
	public boolean autoLogin(Context context,
			NdCallbackListener snsListener,
			NdMiscCallbackListener.OnLoginProcessListener onLoginProcessListener) {
		// Returns true only after a login has been started. That needs a valid saved config with
		// auto-login on and a non-empty stored password. startLogin runs first; only its status 0
		// leads to the password login, and any other status reaches snsListener with null data.
		boolean result = false;
		final NdLoginConfig config = loadSavedLoginConfig(context);
		if (config != null && config.isValid() && config.isAutoLogin()) {
			// loadSavedLoginConfig puts a mask in place of the password, so the real stored
			// password is read again here before it is sent.
			String savePwd = AccountStore3.getSavedPassword(context);
			if (savePwd != null && !savePwd.equals("")) {
				config.setPassword(savePwd);
			} else {
				return result;
			}
			
			// The progress listener is registered globally before the request; a null argument
			// keeps whatever was registered earlier.
			if (onLoginProcessListener != null) {
				NdMiscCallbackListener.setLoginProcessListener(onLoginProcessListener);
			}
			
			startLogin(context, new NdCallbackListener() {
		
				@Override
				public void callback(int statusCode, Object data) {
					if (statusCode == 0) {
						loginWithConfig(config, context, snsListener);
					} else {
						snsListener.callback(statusCode, null);
					}
		
				}
			});
			result = true;
		}
		return result;
	}

	

	/**
	 * 读取用户已保存的登录信息
	 * 
	 * @param context
	 *            上下文。建议使用当前的Activity作为上下文
	 * @return 如果没有，则返回null<br>
	 *         如果有，则返回这些保存的信息
	 */
	public NdLoginConfig loadSavedLoginConfig(Context context) {
		// The legacy store wins when it holds a saved login with a non-empty name, and
		// AccountStore3 is used only otherwise. In both stores, a saved device id different from
		// the current one yields null. When a password is stored and would be used, the config
		// gets a fixed mask instead of the real password, so login paths read the real one from
		// AccountStore3.
		NdLoginConfig result = null;
		String deviceId = DeviceInfo.getDeviceId(context);
		result = new NdLoginConfig();
		String legacyUserName = "";
		boolean legacyAutoLogin = false;

		LegacyLoginStore legacyLogin = new LegacyLoginStore(null);

		if (legacyLogin.hasSavedLogin()) {
			legacyUserName = legacyLogin.getSavedUserName();
			legacyAutoLogin = legacyLogin.isAutoLoginFlag();
			String savedDeviceId = legacyLogin.getSavedDeviceId();
			// The check is skipped when either device id is null; only two known, different ids
			// reject the saved login.
			if (deviceId != null && savedDeviceId != null
					&& !deviceId.equals(savedDeviceId)) {
				return null;
			}
			// A null legacy name returns null without falling back to AccountStore3; an empty name
			// falls through to the newer store.
			if (legacyUserName != null) {
				if (legacyLogin.getSavedUserName().length() > 0) {
					result.setUserName(legacyLogin.getSavedUserName());
					boolean autoLoginFlag = legacyLogin.isAutoLoginFlag();
					boolean isSavePwd = legacyLogin.isSavePasswordFlag();
					if (autoLoginFlag || isSavePwd) {
						String savePassword = legacyLogin.getSavedPassword();
						if (savePassword != null && !savePassword.equals("")) {
							// Only a marker that a password exists; the real legacy password is
							// never placed in the config.
							result.setPassword("********");
						}
					}
					result.setAutoLogin(autoLoginFlag);
					result.setSavePassword(isSavePwd);
					return result;
				}
			} else {
				return null;
			}
		}

		String savedDeviceId = AccountStore3.getSavedDeviceId(context);
		if (deviceId != null && savedDeviceId != null
				&& !deviceId.equals(savedDeviceId)) {
			return null;
		}

		String userName = AccountStore3.getSavedUserName(context);

		// A null name means nothing is saved. An empty name is not rejected here and is set on the
		// config as it is.
		if (userName == null) {
			return null;
		}
		result.setUserName(userName);
		boolean savedAutoLogin = AccountStore3.isAutoLoginSaved(context);

		// 旧登录数据有用户名但未设自动登录时, 不自动登录
		boolean autoLogin = false;
		if (legacyUserName.length() <= 0 || legacyAutoLogin) {
			autoLogin = savedAutoLogin;
		}

		boolean isSavePwd = AccountStore3.isSavePasswordSaved(context);
		// The mask is set when auto-login or save-password is on and a non-empty password is
		// stored; otherwise the config keeps no password.
		if (autoLogin || isSavePwd) {
			String savePassword = AccountStore3.getSavedPassword(context);
			if (savePassword != null && !savePassword.equals("")) {
				result.setPassword("********");
			}
		}
		result.setAutoLogin(autoLogin);
		result.setSavePassword(isSavePwd);

		return result;
	}

	public boolean hasBoundAccount() {
		// Any non-zero SessionState.userType counts as bound; setLoginType writes this field.
		int userType = SessionState.userType;
		if (userType == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 使用保存的密码登录
	 * 
	 * @param userName
	 * @param savePassword
	 * @param automatic
	 * @param context
	 * @param snsListener
	 * @param listener
	 *            登录过程的回调接口
	 * @return 是否发起了登录
	 */
	public boolean loginWithAccount(String userName, boolean savePassword,
			boolean automatic, Context context,
			NdCallbackListener snsListener, NdMiscCallbackListener.OnLoginProcessListener listener) {

		// Needs a valid saved config with save-password on and a non-empty stored password. The
		// saved name and both flags are then replaced by the arguments. If any check fails, false
		// is returned and no listener is called.
		boolean result = false;

		final NdLoginConfig config = loadSavedLoginConfig(context);
		if (config != null && config.isValid() && config.isSavePassword()) {

			String savePwd = AccountStore3.getSavedPassword(context);
			if (savePwd != null && !savePwd.equals("")) {
				config.setUserName(userName);
				config.setPassword(savePwd);
				config.setAutoLogin(automatic);
				config.setSavePassword(savePassword);
			} else {
				return result;
			}

			if (listener != null) {
				NdMiscCallbackListener.setLoginProcessListener(listener);
			}

			// The result comes from loginWithConfig, so true means only that the password login
			// request was sent.
			result = loginWithConfig(config, context, snsListener);
		}
		return result;
	}

	public boolean login(final NdLoginConfig config, Context context,
			NdCallbackListener listener, NdMiscCallbackListener.OnLoginProcessListener onLoginPocessListener) {
		boolean result = false;
		// A null or invalid config returns false without calling either listener.
		if (config == null) {
			return result;
		}

		if (!config.isValid()) {
			return result;
		}

		if (onLoginPocessListener != null) {
			NdMiscCallbackListener.setLoginProcessListener(onLoginPocessListener);
		}

		result = loginWithConfig(config, context, listener);

		return result;
	}

	public void requestStatus(int appId, Context context,
			NdCallbackListener listener) {
		ChannelInfoRequest request = new ChannelInfoRequest();
		// Sends ChannelInfoRequest with only the context and listener.
		request.requestChannelInfo(context, listener);
	}

	public void requestEmotion(String version, Context context,
			NdCallbackListener listener) {
		// A null version is sent as an empty string, not as null.
		if (version == null) {
			version = "";
		}
		EmotionRequest request = new EmotionRequest();
		request.requestEmotion(version, context, listener);
	}

	public void sendBindSms(Context context,
			NdCallbackListener<NameValue> listener) {
		LotteryRequest request = new LotteryRequest();
		request.requestLottery(context, listener);
	}

	/**
	 * 注册短信接收器监听验证码，并发送短信请求
	 *  @param phoneNumber 手机号
	 *  @param uin  帐号
	 * **/
	public void listenSmsCode(String phoneNumber, String uin, Context context, NdCallbackListener<Integer> listener){
		// The SMS receiver is registered before the request is sent, so a reply cannot arrive
		// while nothing is listening. It is registered on the given context and is not
		// unregistered here.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		filter.setPriority(1000);
		SmsCodeReceiver smsCodeReceiver = new SmsCodeReceiver(uin, listener,context);
		context.registerReceiver(smsCodeReceiver, filter);
		DeviceInfo.sendSmsRequest(phoneNumber, uin, context);
	}

	public void requestAccounts(Context context,
			NdCallbackListener<ArrayList<String>> messageList) {
		NoticeRequest mPurchasedProductsRequest = new NoticeRequest();
		// fetchAccounts calls this method; the list comes from NoticeRequest.
		mPurchasedProductsRequest.requestNotices(context, messageList);
	}

	public void getAppPromotion(int appId, Context context,
			NdCallbackListener<String> listener) {
		PromotionRequest request = new PromotionRequest();
		// Sends PromotionRequest with the app id; the listener gets a String result.
		request.requestPromotion(appId, context, listener);
	}

	public void validateThirdAccount(String tid, String token,
			Context context, NdCallbackListener<NdThirdAccountTypeInfo> listener) {
		ThirdPlatformLoginRequest request = new ThirdPlatformLoginRequest();
		// validateThirdAccount uses ThirdPlatformLoginRequest, while bindThirdAccount below uses
		// ThirdPlatformBindRequest; both pass tid and token in that order.
		request.request(tid, token, context, listener);
	}

	public void bindThirdAccount(String tid, String token, Context context,
			NdCallbackListener<Object> listener) {
		ThirdPlatformBindRequest request = new ThirdPlatformBindRequest();
		request.request(tid, token, context, listener);
	}

	/**
	 * 检查保存的登录信息是否有效且设置了自动登录
	 * 
	 * @param context
	 *            上下文。建议使用当前的Activity作为上下文
	 */
	public boolean isAutoLoginEnabled(Context context) {
		// Returns false when nothing is saved or the saved config is invalid; otherwise returns
		// the saved auto-login flag.
		boolean result = false;
		NdLoginConfig config = loadSavedLoginConfig(context);
		if (config != null && config.isValid()) {
			return config.isAutoLogin();
		}
		return result;
	}

	/**
	 * 获取版本信息
	 * 
	 * @param context
	 * @param listener
	 */
	public void checkNewAppVersion(Context context,
			NdCallbackListener<NdNewAppVersionInfo> listener) {
		try {
			AppVersionRequest request = new AppVersionRequest();
			String appName = context.getPackageName();
			String os = DeviceInfo.getOsVersion();
			// The installed versionCode is sent as decimal text. If the package lookup fails,
			// nothing is sent and the listener never fires.
			String appVersion = String
					.valueOf(context.getPackageManager().getPackageInfo(
							appName, 0).versionCode);
			request.requestNewVersion(appName, os, appVersion, context,
					listener);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public boolean loadAppIcon(String url, String key, int key2,
			Context context, NdCallbackListener<NdIcon> snsListener) {
		final AppIconLoader iconLoader = AppIconLoader.getInstance();
		// The loaders are shared singletons, so the directory is set again before every load. The
		// loader takes key2 before key, the reverse of this method's order.
		iconLoader.setIconDir(APP_DIR);
		return iconLoader.loadIcon(url, key2, key, context, snsListener);
	}

	public boolean loadIcon(String url, String key, int key2,
			Context context, NdCallbackListener<NdIcon> snsListener) {
		final IconLoader iconLoader = IconLoader.getInstance();
		iconLoader.setIconDir(PORTRAIT_DIR);
		// Portrait icons go to PORTRAIT_DIR, which initCaches clears at startup.
		return iconLoader.loadIcon(url, key2, key, context, snsListener);
	}

	public boolean loadGoodsIcon(String url, String key, int key2,
			Context context, NdCallbackListener<NdIcon> snsListener) {
		final GoodsIconLoader iconLoader = GoodsIconLoader.getInstance();
		iconLoader.setIconDir(GOODS_DIR);
		// requestIcon calls this method, so it loads into GOODS_DIR.
		return iconLoader.loadIcon(url, key2, key, context, snsListener);
	}

	public boolean loadPlatformIcon(String url, String key, Context context,
			NdCallbackListener<NdIcon> snsListener) {
		final ThirdPartyIconLoader iconLoader = ThirdPartyIconLoader
				.getInstance();
		iconLoader.setIconDir(THIRD_PLATFORM_DIR);
		// Platform icons always pass 1 as the integer key.
		return iconLoader.loadIcon(url, 1, key, context, snsListener);
	}

	public void queryUserNick(String phoneNo, String uin,
			Context context, NdCallbackListener<ToggleState> callback) {
		VerifyCodeRequest2 request2 = new VerifyCodeRequest2();
		// changePhone calls this method, putting its code in the phoneNo position and its phone
		// number in the uin position.
		request2.requestVerifyCode(phoneNo, uin, context, callback);
	}

	public void requestSysMsgList(NdPagination pagination, Context context,
			NdCallbackListener<NdPageList<NdSysMsgInfo>> callBack) {
		SysMsgListRequest sysMsgListRequest = new SysMsgListRequest();
		// fetchMessages calls this method with the same arguments.
		sysMsgListRequest.requestSysMsgList(pagination, context, callBack);
	}

	public void requestSysMsgDetail(String messageId, Context context,
			NdCallbackListener<NdDetailSysMsgInfo> listener) {
		SysMsgDetailRequest request = new SysMsgDetailRequest();
		request.requestSysMsgDetail(messageId, context, listener);
	}

	public void syncAccount(Context context, NdCallbackListener listener) {
		// Does nothing when not logged in. Otherwise it sends the heartbeat, then resets the
		// session and clears deviceId right away, without waiting for the reply. This makes
		// isVerified false, and getSessionId can no longer return the old id.
		if (isLoggedIn()) {
			HeartbeatRequest request = new HeartbeatRequest();
			request.ping(context, listener);
			SessionState.resetSession();
			SessionState.deviceId = null;
		}
	}

	public void verifyPayPassword(String type, Context context,
			NdCallbackListener listener) {
		PayPasswordRequest request = new PayPasswordRequest();
		// The type text is passed to PayPasswordRequest unchanged.
		request.requestPayPassword(type, context, listener);
	}

	public void getUserToken(Context context, NdCallbackListener<String> listener) {
		PhoneCheckRequest request = new PhoneCheckRequest();
		// Sends PhoneCheckRequest; the listener gets a String result.
		request.checkPhone(context, listener);
	}

	/**
	 * @param phoneNo
	 *            手机号
	 * @param uin
	 *            帐号
	 * @param context
	 *            当前Activity的context
	 * @param listener
	 *            处理结果的监听器。
	 */
	public void bindPhone(String phoneNo, String uin, Context context,
			NdCallbackListener listener) {
		BindPhoneRequest request = new BindPhoneRequest();
		// sendPasswordResetCode calls this method, putting its account in the phoneNo position and
		// its phone number in the uin position.
		request.requestBindPhone(phoneNo, uin, context, listener);
	}

	public void sendChangePhoneCode(String phoneNo, Context context,
			NdCallbackListener listener) {
		PhoneCheckRequest2 request = new PhoneCheckRequest2();
		// Uses PhoneCheckRequest2 with the new number, unlike getUserToken's PhoneCheckRequest.
		request.requestPhoneCheck(phoneNo, context, listener);
	}

	/**
	 * 用户找回密码
	 * 
	 * @param account
	 *            用户的账号
	 * @param password
	 *            新密码
	 * @param context
	 *            当前Activity的context
	 * @param listener
	 *            处理结果的监听器。
	 */
	public void resetPassword(String account, final String password,
			Context context, final NdCallbackListener<String> listener) {
		ResetPasswordRequest request = new ResetPasswordRequest();
		// The new password is sent together with the account in one ResetPasswordRequest.
		request.requestPasswordReset(account, password, context, listener);

	}

	/**
	 * 查询用户的虚拟货币的余额
	 * 
	 * @param context
	 *            当前Activity的context
	 * @param listener
	 *            处理结果的监听器。
	 */
	public void getVirtualCurrencyBalance(Context context,
			NdCallbackListener<NdVirtualCurrencyBalance> listener) {
		VirtualCurrencyBalanceRequest request = new VirtualCurrencyBalanceRequest();
		// Sends VirtualCurrencyBalanceRequest; getBalance uses BalanceRequest instead.
		request.requestBalance(context, listener);
	}

	/**
	 * 未登录时返回null, 帐号登录或游客登录时返回sessionId
	 */
	public String getSessionId() {
		String sessionId = null;
		// The session id is SessionState.deviceId, returned for both account and guest login;
		// syncAccount sets that field to null.
		if (getLoginStatus() != NdLoginStatus.NotLogin) {
			sessionId = SessionState.deviceId;
		}
		return sessionId;
	}

	/**
	 * 验证码校验
	 * @param phoneNo 手机号
	 * @param authCode 验证码
	 **/
	public void verifyCode(String phoneNo, String authCode,Context context,
			NdCallbackListener<Boolean> callback) {
		VerifyCodeRequest request = new VerifyCodeRequest();
		// The listener gets a Boolean result from VerifyCodeRequest.
		request.requestVerifyCode(phoneNo, authCode, context, callback);
	}

	public void getBalance(Context context,
			NdCallbackListener<Double> listener) {
		// refreshAccount calls this method with a null listener.
		BalanceRequest request = new BalanceRequest();
		request.requestBalance(context, listener);
	}

	public void getUserDetail(Context context, NdCallbackListener listener) {
		ConfigRequest request = new ConfigRequest();
		// Sends ConfigRequest with only the context and listener.
		request.requestConfig(context, listener);
	}

	public void verifyPasswordResetCode(String account, String first, String second,
			Context context, NdCallbackListener listener) {
		// Sends RegisterRequest3 with the account and both strings in their given order.
		RegisterRequest3 request = new RegisterRequest3();
		request.requestRegister(account, first, second, context, listener);
	}

	/**
	 * 只使用前两个参数发起请求
	 */
	public void bindAccountWithPassword(String userName, String nickName, String password,
			boolean isPreRegister, boolean isOwner, Context context, NdCallbackListener listener) {
		RegisterRequest2 request = new RegisterRequest2();
		request.registerAccount(userName, nickName, context, listener);
	}

	public void requestThirdPlatformToken(Context context, String platformId,
			String account, NdCallbackListener<String> listener) {
		ThirdIdRequest request = new ThirdIdRequest();
		// checkBindAccount and unbindThirdAccount send the same ThirdIdRequest; only the meaning
		// of the two strings differs.
		request.loginThirdParty(platformId, account, context, listener);
	}
	
	public NdLoginStatus getLoginStatus() {
		// isLoggedIn is checked first, so when both paymentFlag and flagN are set the status is
		// AccountLogin.
		if (isLoggedIn()) {
			return NdLoginStatus.AccountLogin;
		} else  if (isFlagN()) {
			return NdLoginStatus.GuestLogin;
		} else {
			return  NdLoginStatus.NotLogin;
		}
	}

	public boolean isGuestMode() {
		return SessionState.guestMode;
	}

	public String getUserName() {
		return SessionState.userName;
	}

	/**
	 * hasAccounts, isAccountLocked and isRemoteAccountEnabled read these same flags under other
	 * names; flagN also makes getLoginStatus report GuestLogin.
	 */
	public boolean isFlagL() {
		return SessionState.flagL;
	}

	public boolean isFlagM() {
		return SessionState.flagM;
	}

	public boolean isFlagN() {
		return SessionState.flagN;
	}

	public void setFlagL(boolean v) {
		SessionState.flagL = v;
	}

	public boolean isDebugMode() {
		return SessionState.debugMode;
	}

	public boolean isVersionUpdateDebug() {
		return SessionState.versionUpdateDebug;
	}

	/**
	 * 检查用户是否需要实名认证
	 * @return true 标志为空或不为"0"
	 */
	public boolean isRealNameRequired() {
		String realNameFlag = SessionState.realNameFlag;
		// Only the exact string "0" means not required; null, "", " 0" and "1" all count as
		// required.
		return ((realNameFlag == null || !realNameFlag.equals("0")) ? true : false);
	}

	/**
	 * 查询保存的状态: 0表示值为"0", -18003表示其他值, -18004表示没有值
	 */
	public int checkStatus(String key) {
		int code;
		// A null key or map answers -18004 without a lookup.
		if (SessionState.statusMap != null && key != null) {
			String value = SessionState.statusMap.get(key);
			// Blank is tested after trimming, but "0" is compared without trimming. So "  " gives
			// -18004, like an entry from setOrderSerial, while " 0" gives -18003.
			if (value == null || value.trim().equals("")) {
				code = -18004;
			} else if (value.equals("0")) {
				code = 0;
			} else {
				code = -18003;
			}
		} else {
			code = -18004;
		}
		return code;
	}

	public void removeStatus(String key) {
		// Null keys and a missing map are ignored, so a serial never registered is removed without
		// error.
		if (key != null && SessionState.statusMap != null) {
			SessionState.statusMap.remove(key);
		}
	}

	public String getToken() {
		// Returns SessionState.userName, only while logged in; the getUserName aliases return it
		// without that check.
		String strRet = null;
		if (isLoggedIn()) {
			strRet = SessionState.userName;
		}
		return strRet;
	}

	public String getLoginData() {
		String strRet = null;
		// Returns SessionState.loginData only while isLoggedIn is true; otherwise null.
		if (isLoggedIn()) {
			strRet = SessionState.loginData;
		}
		return strRet;
	}

	/**
	 * 是否登陆成功
	 */
	public boolean isLoggedIn() {
		// Account login depends only on SessionState.paymentFlag; every logged-in getter here goes
		// through this method.
		return SessionState.paymentFlag;
	}

	public String getCookie() {
		String ret = null;
		// The cookie is hidden unless logged in, even if SessionState still holds one.
		if (isLoggedIn()) {
			ret = SessionState.cookie;
		}
		return ret;
	}

	public int getAppId() {
		return SessionState.appId;
	}

	public String getNickName() {
		String strRet = null;
		// Reads SessionState.uin, and only while logged in.
		if (isLoggedIn()) {
			strRet = SessionState.uin;
		}
		return strRet;
	}

	public boolean isInitialized() {
		return SessionState.initialized;
	}

	/**
	 * The appId argument is not stored; only the shared flag is set, and initStorage clears it
	 * again at startup.
	 */
	public void markInitialized(int appId) {
		SessionState.initialized = true;
	}

	public void clearSession() {
		SessionState.resetSession();
	}

	public NdMyUserInfo getMyUserInfo() {
		// Builds new objects on each call without checking login; getUserInfo adds that check. The
		// checksum comes from SessionState.cachePath.
		NdMyUserInfo uInfo = new NdMyUserInfo();
		NdMyBaseInfo baseInfo = new NdMyBaseInfo();
		baseInfo.setUin(SessionState.uin);
		baseInfo.setNickName(SessionState.nickName);
		baseInfo.setCheckSum(SessionState.cachePath);
		uInfo.setNdMyBaseInfo(baseInfo);
		return uInfo;
	}

	public String getPhoneNumber() {
		// Returns SessionState.nickName, the same field getMyUserInfo uses as the nickname.
		return SessionState.nickName;
	}

	/**
	 * 已登录时直接返回{用户名, 用户类型}，否则向服务器请求
	 */
	public void getAccountInfo(Context context,
			NdCallbackListener<String[]> listener) {
		// When logged in, answers synchronously with code 0 and {userName, userType as text}, for
		// example {"name","2"} for type 2. Otherwise InitDataRequest answers later. The null check
		// covers only the logged-in branch.
		if (isLoggedIn()) {
			String[] strArr = new String[2];
			strArr[0] = SessionState.userName;
			strArr[1] = String.valueOf(SessionState.userType);
			if (listener != null) {
				listener.callback(0, strArr);
			}
		} else {
			InitDataRequest request = new InitDataRequest();
			request.start(context, listener);
		}
	}

	public int getScreenMode() {
		// Always 0; no state is read.
		return 0;
	}

	public void getPermissionInfo(Context context,
			NdCallbackListener<NdPermission> snsListener) {
		PermissionRequest request = new PermissionRequest();
		request.requestPermission(null, "-1", "-1", "-1", context, snsListener);
	}
	
	/**
	 *  购买虚拟币函数
	 * @param productId 商品id
	 * @param productCount 购买个数
	 * @param description 购买的商品描述
	 * @param context Activity上下文
	 * @param callback 结果回调
	 */
	public void submitPurchase(String productId,int productCount,String description,Context context, NdCallbackListener<NdVirtualPayResult> callback) {
		
	    VirtualPayRequest rechargeRecordRequest = new VirtualPayRequest();
	    // Sends VirtualPayRequest with product id, count and description unchanged.
	    rechargeRecordRequest.requestPay(productId,productCount,description, context, callback); 
	}

	/**
	 * 取充值首页url，附带SessionId和是否有SIM卡
	 */
	public String getPayUrl(Context context) {
		String url = "";
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE); 

		// 没有SIM卡或读不到IMSI时HasSimCard为0
		String IMSI = manager.getSubscriberId();
		   String is_sim = "1";  
		   if (IMSI == null) {
		       is_sim = "0";  
		   } 
		   // HasSimCard is "1" only when an IMSI is readable and DeviceInfo.hasSimCard agrees;
		   // either failing gives "0".
		   is_sim = (DeviceInfo.hasSimCard(context) == false) ? "0" : is_sim;
	
		ResourceCache cache = ResourceCache.getInstance();
		// The base comes from ResourceCache under key -1, with NetConfig.rechargeIntroUrl as the
		// second argument.
		String defaultUrl = cache.getString(-1, NetConfig.rechargeIntroUrl);
		
		// The query is appended with "?", so the base must not already carry one. A null session
		// id appears as the text "null".
		url = defaultUrl + "?SessionId=" + getSessionId()+ "&HasSimCard=" + is_sim;

		return url;
	}
	
	/**
	 * 取充值虚拟币首页url函数
	 * @param context Activity上下文
	 * @return 充值虚拟币首页url，附带SessionId和是否有SIM卡
	 */
	public String getVirtualPayUrl(Context context) {
		String url = "";
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE); 
		        
		// 没有SIM卡或读不到IMSI时HasSimCard为0
		String IMSI = manager.getSubscriberId();
		   String is_sim = "1";  
		   if (IMSI == null) {//没有sim卡的设备  
		       is_sim = "0";  
		   } 
		   is_sim = (DeviceInfo.hasSimCard(context) == false) ? "0" : is_sim;
	
		ResourceCache cache = ResourceCache.getInstance();
		// Same SIM logic as getPayUrl, but uses ResourceCache key -3 with NetConfig.virtualPayUrl.
		String defaultUrl = cache.getString(-3, NetConfig.virtualPayUrl);
		
		url = defaultUrl + "?SessionId=" + getSessionId()+ "&HasSimCard=" + is_sim;

		return url;
	}
	/**
	 * 取自定义虚拟币首页url函数
	 * @param context Activity上下文
	 * @return 自定义虚拟币首页url，附带SessionId
	 */
	public String getPayPageUrl(Context context) {
		String url = "";
		ResourceCache cache = ResourceCache.getInstance();
		// Key -2 with NetConfig.virtualMoneyPayUrl; unlike the two methods above, no HasSimCard
		// parameter is added.
		String defaultUrl = cache.getString(-2, NetConfig.virtualMoneyPayUrl);
		
		url = defaultUrl + "?SessionId=" + getSessionId();

		return url;
	}

	public void getAppServProInfo(final Context context, final NdCallbackListener<NdAppServProInfo> callback) {
		AppServiceInfoRequest2 request2 = new AppServiceInfoRequest2();
		// Sends AppServiceInfoRequest2; requestAccountAction uses AppServiceInfoRequest.
		request2.requestAppServiceInfo(context, callback);
	}

	public void checkBindAccount(final String thirdType, final String tid,
			final Context context, final NdCallbackListener listener) {
		ThirdIdRequest request = new ThirdIdRequest();
		// Same ThirdIdRequest as requestThirdPlatformToken, with thirdType and tid as its two
		// values.
		request.loginThirdParty(thirdType, tid, context, listener);
	}

	/**
	 * @param thirdType
	 *            要绑定的类型
	 * @param tid
	 *            要绑定的对方帐号
	 * @param context
	 * @param listener
	 */
	public void bindThirdAccount(final Context context, final String thirdType,
			final String tid, final NdCallbackListener listener) {

		ThirdPlatformBindRequest request = new ThirdPlatformBindRequest();
		// Same ThirdPlatformBindRequest as the tid/token overload; thirdType goes in the first
		// position.
		request.request(thirdType, tid, context, listener);
	}

	public void requestPlatformList(Context context,
			NdCallbackListener<List<NdThirdPartyPlatform>> listener) {
		ThirdPlatformListRequest request = new ThirdPlatformListRequest();
		// getThirdPartyPlatforms calls this method with the same arguments.
		request.requestData(context, listener);
	}

	public void getThirdAccountType(final Context context,
			NdCallbackListener<NdThirdAccountTypeInfo> listener) {
		BindThirdAccountRequest request2 = new BindThirdAccountRequest();
		// Sends BindThirdAccountRequest; getThirdAccountTypes uses ThirdAccountListRequest for the
		// full list.
		request2.requestData(context, listener);
	}

	public void getThirdAccountTypes(Context context,
			NdCallbackListener<List<NdThirdAccountTypeInfo>> listener) {
		ThirdAccountListRequest request = new ThirdAccountListRequest();
		request.requestData(context, listener);
	}
	
	/**
	 *获取计费记录列表
	 * @param context 当前Activity的context
	 * @param pagination 分页信息
	 * @param listener 处理结果的监听器。
	 */
	
	public void queryPayRecords(NdPagination pagination, Context context,
			NdCallbackListener<NdPageList<NdPayRecord>> listener) {
		PayRecordListRequest request = new PayRecordListRequest();
		// The app id comes from SessionState, not a parameter, so setAppId must have run.
		// pagination must not be null.
		request.requestPayRecords(SessionState.appId,
				pagination.getPageIndex(),
				pagination.getPageSize(),
				context, listener);
	}

	public String getSdkVersion() {
		// Must match the literal that setContext logs.
		return "1.8.1.1";
	}

	/**
	 * Exchanges keys with the server (LoginRequest) and marks the session checked when that
	 * succeeds, so the login screen can go straight to the account list.
	 */
	public void refreshSession(Context context, final NdCallbackListener listener) {
		startLogin(context, new NdCallbackListener<Object>() {
			@Override
			public void callback(int statusCode, Object data) {
				// Overwritten on every reply, so a failed exchange also clears an earlier success;
				// listener must not be null.
				SessionState.sessionChecked = (statusCode == 0);
				listener.callback(statusCode, data);
			}
		});
	}

	/** The login screen's start: the key exchange, after which it lists the accounts. */
	public void autoLogin(Context context, NdCallbackListener listener) {
		// Unlike the three-argument autoLogin, this overload never reads saved logins; it only
		// runs the key exchange.
		refreshSession(context, listener);
	}

	/** Whether the key exchange was made for the session still held. */
	public boolean isVerified() {
		// Both conditions are needed; syncAccount clears deviceId, so this becomes false
		// afterwards even if sessionChecked stays true.
		return SessionState.sessionChecked && SessionState.deviceId != null;
	}

	/** Signs in again with the login the server keeps for this device (AccountLoginRequest). */
	public void logoutRemote(int loginType, Context context, NdCallbackListener<Object> listener) {
		AccountLoginRequest request = new AccountLoginRequest();
		request.start(context, listener);
	}

	public void queryBindPhone(Context context, NdCallbackListener<ActionOption> listener) {
		BindStatusRequest request = new BindStatusRequest();
		// The listener gets an ActionOption from BindStatusRequest.
		request.requestBindStatus(context, listener);
	}

	/** Sends the code that binds the phone number to the account (SendCodeRequest). */
	public void bindAccount(String phoneNo, Context context, NdCallbackListener listener) {
		SendCodeRequest request = new SendCodeRequest();
		// sendBindPhoneCode calls this method.
		request.requestSendCode(phoneNo, context, listener);
	}

	/** Marks the order as waiting for its result: checkStatus answers -18004 until then. */
	public void setOrderSerial(String serial) {
		// The map is created on first use.
		if (SessionState.statusMap == null) {
			SessionState.statusMap = new HashMap<String, String>();
		}
		// An empty value makes checkStatus report -18004 until the value changes, and an existing
		// entry for the serial is reset to empty. A null serial becomes a null key, which
		// checkStatus never looks up.
		SessionState.statusMap.put(serial, "");
	}

	public void setLoginType(int type) {
		// Feeds hasBoundAccount and the second item that getAccountInfo returns.
		SessionState.userType = type;
	}

	/** Whether to restart the app after a switch of account (NdCommplatform.setRestartWhenSwitchAccount). */
	public void setSoundEnabled(boolean v) {
		// Only stores this instance's field, which isSoundEnabled returns; nothing else in this
		// class reads it.
		soundEnabled = v;
	}

	public boolean isSoundEnabled() {
		return soundEnabled;
	}

	private boolean soundEnabled = false;

	/** The signed-in user, or null when nobody is signed in. */
	public NdMyUserInfo getUserInfo() {
		// Null unless isLoggedIn; otherwise a freshly built object.
		return isLoggedIn() ? getMyUserInfo() : null;
	}

	// The screens call the methods above under these names too.

	public void getThirdPlatformConfig(Context context, String platformType, NdCallbackListener<NdThirdPlatformConfig> listener) {
		// platformType is passed as getPlatformConfig's appId argument.
		getPlatformConfig(context, platformType, listener);
	}

	public String getThirdLoginParam(Context context, String name) {
		return resolveString(context, name);
	}

	public void buyProduct(NdBuyInfo ndBuyInfo, Context context, NdCallbackListener<Double> listener) {
		buy(ndBuyInfo, context, listener);
	}

	public void queryBalance(Context context, NdCallbackListener<Double> listener) {
		getBalance(context, listener);
	}

	public void loadPermission(Context context, NdCallbackListener<NdPermission> listener) {
		getAddFriendPermission(context, listener);
	}

	public void updatePassword(String srcPassword, String desPassword, Context context, NdCallbackListener listener) {
		changePassword(srcPassword, desPassword, context, listener);
	}

	public void setPayPassword(String srcPassword, String desPassword, Context context, NdCallbackListener listener) {
		// Sends the same ChangePasswordRequest as updatePassword.
		changePassword(srcPassword, desPassword, context, listener);
	}

	public void sendBindPhoneCode(String phoneNo, Context context, NdCallbackListener listener) {
		bindAccount(phoneNo, context, listener);
	}

	public void changePhone(String code, String phoneNo, Context context, NdCallbackListener listener) {
		// Argument order changes: code goes in queryUserNick's phoneNo position and phoneNo in its
		// uin position.
		queryUserNick(code, phoneNo, context, listener);
	}

	public void sendPasswordResetCode(String account, String phoneNo, Context context, NdCallbackListener<String> listener) {
		// bindPhone receives the account as its phoneNo and the phone number as its uin.
		bindPhone(account, phoneNo, context, listener);
	}

	public void getNewAppVersion(Context context, NdCallbackListener<NdNewAppVersionInfo> listener) {
		checkNewAppVersion(context, listener);
	}

	public boolean requestIcon(String url, String key, int key2, Context context, NdCallbackListener<NdIcon> listener) {
		return loadGoodsIcon(url, key, key2, context, listener);
	}

	public boolean requestPlatformIcon(String url, String key, Context context, NdCallbackListener<NdIcon> listener) {
		return loadPlatformIcon(url, key, context, listener);
	}

	public NdLoginConfig getSavedLogin(Context context) {
		return loadSavedLoginConfig(context);
	}

	/** Signs the account out (as ndLogout does) and turns auto sign-in off. */
	public void removeLoginState(Context context, boolean shouldClearCache) {
		// checkLoginState(0, …) runs before auto-login is turned off; with shouldClearCache, the
		// saved password is also blanked and committed.
		AccountLoginHelper.getInstance().checkLoginState(0, context);
		setAutoLoginEnabled(context, shouldClearCache);
	}

	public void fetchAccounts(Context context, NdCallbackListener<ArrayList<String>> listener) {
		requestAccounts(context, listener);
	}

	public void verifyThirdAccount(Context context, String platformId, String thirdAccountData, String accountName,
			String accountPass, boolean isAutoLogin, NdCallbackListener<Integer> listener) {
		verifyAccount(context, platformId, thirdAccountData, accountName, accountPass, isAutoLogin, listener);
	}

	/** Unbinds the third-party account of the type: AccountType and AccountName (act 37). */
	public void unbindThirdAccount(Context context, String accountType, String accountName, NdCallbackListener listener) {
		// Uses ThirdIdRequest through requestThirdPlatformToken with accountType and accountName.
		requestThirdPlatformToken(context, accountType, accountName, listener);
	}

	public String getLastAccount() {
		// getLastAccount and the five getters below all return SessionState.userName with no login
		// check, unlike getToken.
		return getUserName();
	}

	public String getCurrentAccount() {
		return getUserName();
	}

	public String getLoginAccount() {
		return getUserName();
	}

	public String getLoginName() {
		return getUserName();
	}

	public String getAccountId() {
		return getUserName();
	}

	public String getAccountName() {
		return getUserName();
	}

	public boolean hasAccounts() {
		return isFlagL();
	}

	public boolean isAccountLocked() {
		return isFlagM();
	}

	public boolean isRemoteAccountEnabled() {
		return isFlagN();
	}

	/** Removes the account from this device's account list; an empty name clears the list. */
	public void removeAccount(String name, Context context, NdCallbackListener<Object> listener) {
		// A null or empty name clears the whole history; any other name is removed with the third
		// argument true.
		boolean done = TextUtils.isEmpty(name) ? AccountHistoryStore.clearAll(context)
				: AccountHistoryStore.remove(context, name, true);
		// Answers synchronously with 0 on success or -1 otherwise, and skips a listener that is
		// null or already destroyed.
		if (listener != null && !listener.isDestroy()) {
			listener.callback(done ? 0 : -1, null);
		}
	}

	public void deleteAccount(String name, Context context, NdCallbackListener<Object> listener) {
		removeAccount(name, context, listener);
	}

	/** Ends the session at the server and here. */
	public void logout(Context context) {
		// Passes no listener and does nothing when not logged in.
		syncAccount(context, null);
	}

	/** Whether the account has a pay password (the balance replies' HasPassword). */
	public boolean hasPayPassword() {
		// hasPayPassword and isPayPasswordSet read the same field, and setPayPasswordSet writes
		// it.
		return SessionState.hasPassword;
	}

	public boolean isPayPasswordSet() {
		return SessionState.hasPassword;
	}

	public void setPayPasswordSet(boolean set) {
		SessionState.hasPassword = set;
	}

	/** Whether a purchase asks for the pay password (CanPassword / NeedCheckPayPassword). */
	public boolean isPayPasswordRequired() {
		// Only exact "1" counts; null or any other text means not required. setCanPassword writes
		// "1" or "0".
		return "1".equals(SessionState.needCheckPayPassword);
	}

	public void setCanPassword(boolean required) {
		SessionState.needCheckPayPassword = required ? "1" : "0";
	}

	/** Whether the account still has to set a login password. */
	public void setPasswordFlag(boolean noPassword, Context context) {
		// Stores the inverse: noPassword true leaves hasSetPassword false.
		SessionState.hasSetPassword = !noPassword;
	}

	/** Asks for the balance again, which brings the pay password state with it. */
	public void refreshAccount(boolean notify, Context context) {
		// Sends the balance request with a null listener, so no reply reaches a caller here.
		getBalance(context, null);
	}

	/** Checks the identity card number a purchase needs when the account must use its real name. */
	public void verifyCard(String userName, String cardNumber, Context context, NdCallbackListener listener) {
		CredentialCheckRequest request = new CredentialCheckRequest();
		// Sends CredentialCheckRequest with the user name and card number.
		request.checkCredentials(userName, cardNumber, context, listener);
	}

	public boolean isCardVerified() {
		// True after setCardVerified(true), or whenever BalanceStore says real name is not
		// required. This is separate from isRealNameRequired, which reads
		// SessionState.realNameFlag.
		return cardVerified || !BalanceStore.getInstance().isRealNameRequired();
	}

	public void setCardVerified(boolean verified) {
		cardVerified = verified;
	}

	public void resetVerifyState() {
		cardVerified = false;
	}

	/**
	 * Belongs to the singleton instance and starts false; only setCardVerified and
	 * resetVerifyState change it.
	 */
	private boolean cardVerified = false;

	public void getThirdPartyPlatforms(Context context, NdCallbackListener<List<NdThirdPartyPlatform>> listener) {
		requestPlatformList(context, listener);
	}

	/** Binds the third-party account given by name and password (VerifyRequest). */
	public void bindThirdAccount(String accountType, String accountName, String accountPass, Context context,
			NdCallbackListener listener) {
		// Goes through VerifyRequest with no third-party data and auto-login off. The int overload
		// below differs only in turning accountType into text and passing isAutoLogin.
		verifyAccount(context, accountType, null, accountName, accountPass, false, listener);
	}

	public void bindThirdAccount(int accountType, String accountName, String accountPass, boolean isAutoLogin,
			Context context, NdCallbackListener listener) {
		verifyAccount(context, String.valueOf(accountType), null, accountName, accountPass, isAutoLogin, listener);
	}

	/** Registers the account with its password; the nick name defaults to the user name. */
	public void register(String userName, String password, Context context, NdCallbackListener listener) {
		// Defaults: nickName null, isPreRegister false, isOwner true.
		register(userName, password, null, false, true, context, listener);
	}

	public boolean fetchIcon(String url, String key, int key2, Context context, NdCallbackListener<NdIcon> listener) {
		// fetchIcon and downloadAppIcon both load into APP_DIR through loadAppIcon.
		return loadAppIcon(url, key, key2, context, listener);
	}

	public boolean downloadAppIcon(String url, String key, int key2, Context context, NdCallbackListener<NdIcon> listener) {
		return loadAppIcon(url, key, key2, context, listener);
	}

	public void fetchMessages(NdPagination pagination, Context context, NdCallbackListener<NdPageList<NdSysMsgInfo>> listener) {
		// Passes the pagination and listener to requestSysMsgList unchanged.
		requestSysMsgList(pagination, context, listener);
	}

	public void sendFeedback(int type, String content, String phoneNo, Context context, NdCallbackListener listener) {
		// The feedback content and phone number become requestAccountAction's account and value
		// arguments.
		requestAccountAction(type, content, phoneNo, context, listener);
	}
}
