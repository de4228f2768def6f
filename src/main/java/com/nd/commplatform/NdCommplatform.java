package com.nd.commplatform;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdBaseProductInfo;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.entry.NdCateInfo;
import com.nd.commplatform.entry.NdConfigItemEnum;
import com.nd.commplatform.entry.NdIcon;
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
import com.nd.commplatform.entry.NdSetEnum;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.entry.NdVirtualPayResult;
import com.nd.commplatform.pay.ui.AccountManager;
import com.nd.commplatform.pay.ui.AccountLoginHelper;

import java.util.List;

/**
 * Facade over the account, payment and shop features. Each method hands its work to the
 * AccountLoginHelper singleton and keeps no state of its own beyond the instance field.
 */
public class NdCommplatform {
	private static NdCommplatform commplatform = null;
	
	/** 竖屏屏幕方向 */
	public static final int SCREEN_ORIENTATION_PORTRAIT = 0;
	/** 横屏屏幕方向 */
	public static final int SCREEN_ORIENTATION_LANDSCAPE = 1;
	/** 自动旋转 */
	public static final int SCREEN_ORIENTATION_AUTO = 2;
	
	/** 注销时不重设自动登录设置 */
	public static final int LOGOUT_TO_NON_RESET_AUTO_LOGIN_CONFIG = 0;
	
	/** 注销时重设自动登录设置 */
	public static final int LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG = 1;
	
	/** APP版本更新检测的结果：更新检测失败 */
	public final static int UPDATESTATUS_CHECK_FAILURE = 4;

	/** APP版本更新检测的结果：sdcard不可用 */
	public final static int UPDATESTATUS_UNMOUNTED_SDCARD = 1;

	/** APP版本更新检测的结果：推荐更新的版本正在下载 */
	public final static int UPDATESTATUS_RECOMMEND_LOADING = 6;

	/** APP版本更新检测的结果：强制更新的版本正在下载 */
	public final static int UPDATESTATUS_FORCES_LOADING = 5;

	/** APP版本更新检测的结果：没有APP新版本 */
	public final static int UPDATESTATUS_NONE = 0;

	/** APP版本更新检测的结果：取消的是强制更新 */
	public final static int UPDATESTATUS_CANCEL_ENFORCE_UPDATE = 2;

	/** APP版本更新检测的结果：取消的是非强制更新 */
	public final static int UPDATESTATUS_CANCEL_UPDATE = 3;
	
	/** 内建缺省头像：用户头像*/
	public static final int DEFAULT_ICON_TYPE_HEAD = 1; 
	/** 内建缺省头像：APP*/
	public static final int DEFAULT_ICON_TYPE_APP = 2; 
	
	/** 获取用户基础信息 */
	public static final int GET_USER_BASE_INFO = 0x01;
	
	/** 获取用户积分信息 */
	public static final int GET_USER_POINT = 0x02;
	
	/** 获取用户情感信息 */
	public static final int GET_USER_EMOTION = 0x04;
	
	private NdCommplatform(){
		
	}
	
	/**
	 * Creates this object on first call and also obtains AccountLoginHelper.getInstance() at that
	 * point, so the helper exists before any delegated method runs.
	 */
	public static NdCommplatform getInstance(){
		if (commplatform == null) {
			commplatform = new NdCommplatform();
			AccountLoginHelper.getInstance();
		}
		return commplatform;
	}
	
	/**
	 * 切换账号后是否重启平台的配置项
	 * @param restart 是否重启
	 */
	public void setRestartWhenSwitchAccount(boolean restart) {
		AccountLoginHelper.getInstance().setRestartWhenSwitchAccount(restart);
	}
	
	public boolean isRestartWhenSwitchAccount() {
		return AccountLoginHelper.getInstance().isRestartWhenSwitchAccount();
	}
	
	/**
	 * 设置界面方向<br>
	 * SCREEN_ORIENTATION_PORTRAIT = 0 表示竖屏<br>
	 * SCREEN_ORIENTATION_LANDSCAPE = 1 表示横屏<br>
	 * SCREEN_ORIENTATION_AUTO = 2 表示自动旋转
	 * @param orientation 界面方向
	 */
	public void ndSetScreenOrientation(int orientation){
		// Expects one of the SCREEN_ORIENTATION_* values 0, 1 or 2.
		AccountLoginHelper.getInstance().setScreenOrientation(orientation);
	}
	
	/**
	 * 显示/隐藏手机绑定
	 * 
	 * @param isShow 是否显示
	 */
	public void ndSetShowPhoneBind(boolean isShow) {
		AccountLoginHelper.getInstance().setShowPhoneBind(isShow);
	}
	
	/**
	 * 初始化平台
	 * @param nFlag 标志
	 * @param ndAppInfo APP信息
	 * @return 初始化结果
	 */
	public int initial(int nFlag, NdAppInfo ndAppInfo){
		return AccountLoginHelper.getInstance().initial(nFlag, ndAppInfo);
	}

	/**
	 * 销毁平台
	 * @see #initial
	 */
	public void destory(){
		// Undoes initial. The method name is spelled destory while the helper method is destroy.
		AccountLoginHelper.getInstance().destroy();
	}
	
	/**
	 * 是否自动登录
	 * @param ctx
	 * @return
	 */
	public boolean isAutoLogin(Context ctx){
		return AccountLoginHelper.getInstance().isAutoLogin(ctx);
	}
	
	/**
	 * 引导登录
	 * @param ctx
	 */
	public void ndLogin(Context ctx, NdMiscCallbackListener.OnLoginProcessListener onLoginProcessListener){
		// Delegates with a fixed false flag and an empty string. Progress and result are reported
		// only through the listener.
		AccountLoginHelper.getInstance().login(ctx, false, "", onLoginProcessListener);
	}
	
	/**
	 * 重新引导登录
	 * @param ctx 
	 * @param onLoginProcessListener
	 */
	public void ndLoginEx(Context ctx, NdMiscCallbackListener.OnLoginProcessListener onLoginProcessListener) {
		// Same listener contract as ndLogin, but routed to loginEx.
		AccountLoginHelper.getInstance().loginEx(ctx, false, onLoginProcessListener);
	}
	
	/**
	 * 使用传入的SessionId登录
	 * @param strSessionId
	 * @param onLoginProcessListener
	 * @return 结果码
	 */
	public int ndLoginBySessionId(String strSessionId, Context ctx, NdMiscCallbackListener.OnLoginProcessListener onLoginProcessListener){
		return AccountLoginHelper.getInstance().loginBySessionId(strSessionId, ctx, onLoginProcessListener);
	}

	/**
	 * 切换账号
	 * @param ctx
	 */
	public void ndSwitchAccount(Context ctx, NdMiscCallbackListener.OnLoginProcessListener onLoginProcessListener){
		AccountLoginHelper.getInstance().switchAccount(ctx, onLoginProcessListener);
	}
	
	/**
	 * 注销帐号
	 * @param nFlag
	 */
	public void ndLogout(int nFlag, Context ctx){
		// nFlag is expected to be LOGOUT_TO_NON_RESET_AUTO_LOGIN_CONFIG (0) or
		// LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG (1).
		AccountLoginHelper.getInstance().checkLoginState(nFlag, ctx);
	}
	
	/**
	 * 获取登录用户的uin
	 * @return 用户id
	 */
	public String getLoginUin(){
		return AccountLoginHelper.getInstance().getUserId();
	}
	
	/**
	 * 获取登录用户的sessionId
	 * @return sessionId
	 */
	public String getSessionId(){
		return AccountLoginHelper.getInstance().getSessionId();		
	}
	
	/**
	 * 获取用户的nickname
	 * @return 昵称
	 */
	public String getLoginNickName(){
		return AccountLoginHelper.getInstance().getLoginNickName();		
	}
	/**
	 * 是否已经登录
	 * @return true:已登录 false:未登录
	 */
	public boolean isLogined(){
		return AccountLoginHelper.getInstance().isLoggedIn();
	}
	
	/**
	 * 获取用户登录的状态
	 * @return NdLoginStatus
	 */
	public NdLoginStatus ndGetLoginStatus() {
		return AccountLoginHelper.getInstance().getLoginStatus();
	}

	/**
	 * 获取APP的名称
	 * @return 名称
	 */
	public String getAppName(){
		return AccountLoginHelper.getInstance().getAppName();
	}
	/**
	 * 获取设置的APPID
	 * @return app的id
	 */
	public int getAppId(){
		return AccountLoginHelper.getInstance().getAppId();
	}
	
	/**
	 * APP版本更新
	 * @param ctx
	 * @param callback NdCallbackListener回调函数，参数为UPDATESTATUS_*常量之一
	 */
	public void ndAppVersionUpdate(Context ctx, NdCallbackListener<Integer> callback) {
		AccountLoginHelper.getInstance().appVersionUpdate(ctx, callback);
	}
	
	/***
	 * 获得系统默认图片
	 * @param type 图片类型,DEFAULT_ICON_TYPE_HEAD|DEFAULT_ICON_TYPE_APP
	 * @return Bitmap 系统默认图片
	 */
	public  Bitmap ndGetDefaultPhoto(int type, Context ctx) {
		// type is expected to be DEFAULT_ICON_TYPE_HEAD (1) or DEFAULT_ICON_TYPE_APP (2).
		return AccountLoginHelper.getInstance().getDefaultPhoto(type, ctx);
	}
	
	/**
	 * 获取用户头像
	 *
	 * @param uin 用户uin
	 * @param checksum 校验值
	 * @param callback 异步回调 NdCallbackListener<NdIcon>
	 * @see #ndGetPortraitEx ndGetPortraitEx
	 */
	public boolean ndGetPortrait(String uin,String checksum,Context ctx, NdCallbackListener<NdIcon> callback){
		// Always requests image type 1. Use ndGetPortraitEx to choose another type.
		return AccountLoginHelper.getInstance().loadIcon(uin, checksum,  1, ctx, callback);
	}
	
	/**
	 * 获取用户头像(可指定图片类型)
	 *
	 * @param uin 用户uin
	 * @param imgType 图片类型
	 * @param checksum 校验值
	 * @param ctx
	 * @param callback 异步回调 NdCallbackListener<NdIcon>
	 * @see #ndGetPortrait ndGetPortrait
	 */
	public boolean ndGetPortraitEx(String uin,int imgType,String checksum,Context ctx, NdCallbackListener<NdIcon> callback){
		return AccountLoginHelper.getInstance().loadIcon(uin, checksum,  imgType, ctx, callback);
	}
	
	
	/**
	 * 获取用户头像的文件路径
	 *
	 * @param uin 用户uin
	 * @param imgType 图片类型
	 * @param checksum 校验值
	 * @param ctx
	 * @param callback 异步回调 NdCallbackListener<String>，返回带路径的文件名
	 * @see #ndGetPortrait ndGetPortrait
	 * @see #ndGetPortraitEx ndGetPortraitEx
	 */
	public boolean ndGetPortraitPath(String uin,int imgType,String checksum, Context ctx,
			NdCallbackListener<String> callback) {
		return AccountLoginHelper.getInstance().getPortraitPath(uin, imgType, checksum, ctx, callback);
	}

	/**
	 * 进入平台界面
	 */
	public int ndEnterPlatform(int nFlag, Context ctx){
		return AccountLoginHelper.getInstance().enterPlatform(nFlag, ctx);
	}
	
	/**
	 * 显示个人中心
	 * @param ctx
	 * @param nFlag 未使用
	 * @param aRechargeConsumeFlag 充值消费记录选项，取值见RechargeConsumeFlag
	 * @param aItemList 自定义列表项
	 * @return 结果码
	 */
	public int ndEnterPlatform(Context ctx, int nFlag, int aRechargeConsumeFlag, List<PersonalCenterItem> aItemList) {
		// nFlag is ignored. Only the recharge/consume option and the item list are passed on.
		return AccountLoginHelper.getInstance().enterPersonalCenter(ctx,  aRechargeConsumeFlag, aItemList);
	}
	
	/**
	 * 显示个人中心
	 * @param ctx
	 * @param nFlag 未使用
	 * @param aItemList 配置项列表
	 * @return 结果码
	 */
	public int ndEnterPlatform(Context ctx, int nFlag, List<NdConfigItemEnum> aItemList) {
		// nFlag is ignored here as well.
		return AccountLoginHelper.getInstance().enterConfigPlatform(ctx, aItemList);
	}
	
	/**
	 * 支付接口（同步）
	 * @param order 订单信息
	 * @param ctx
	 * @param onPayProcessListener 支付回调
	 */
	public int ndUniPay(NdBuyInfo order,Context ctx, NdMiscCallbackListener.OnPayProcessListener onPayProcessListener){
		// Same call as ndUniPayAsyn except that the last argument is false. That boolean is the
		// only difference between the synchronous and asynchronous variants.
		return AccountLoginHelper.getInstance().payOrderInternal(order, ctx, onPayProcessListener, false);
	}
	
	/**
	 * 支付接口（异步）
	 * @param order 订单信息
	 * @param ctx
	 * @param onPayProcessListener 支付回调
	 */
	public int ndUniPayAsyn(NdBuyInfo order,Context ctx, NdMiscCallbackListener.OnPayProcessListener onPayProcessListener){
		// Passes true as the last argument to select the asynchronous path.
		return AccountLoginHelper.getInstance().payOrderInternal(order, ctx, onPayProcessListener, true);
	}
	
	/**
	 * 查询订单是否支付成功
	 * @param orderSerial 订单号
	 * @param ctx
	 * @param callback NdCallbackListener<Boolean>
	 */
	public void ndCheckPaySuccess(String orderSerial, Context ctx, NdCallbackListener<Boolean> callback){
		AccountLoginHelper.getInstance().checkPaySuccess(orderSerial, ctx, callback);
	}
	
	/**
	 * 显示充值界面
	 * @param flag
	 * @param content
	 * @param ctx
	 * @return 结果码
	 */
	public int ndEnterRecharge(int flag, String content, Context ctx) {
		return AccountLoginHelper.getInstance().enterRecharge(flag, content, ctx);
	}
	
	/**
	 * 查询虚拟币余额
	 * @param ctx 
	 * @param callback NdCallbackListener<Double>
	 */
	public void ndGetVirtualBalance(Context ctx, NdCallbackListener<Double> callback){
		AccountLoginHelper.getInstance().getVirtualBalance(ctx, callback);
	}
	
	/**
	 * 显示设置界面
	 * @param ndSetEnum
	 * @param ctx
	 * @return 结果码
	 */
	public int ndEnterSetting(NdSetEnum ndSetEnum, Context ctx) {
		return AccountLoginHelper.getInstance().enterSetting(ndSetEnum, ctx);

	}

	/**
	 * 获取appPromotion
	 * @param ctx
	 * @param callback NdCallbackListener<String>
	 */
	public void ndGetAppPromotion(Context ctx, NdCallbackListener<String> callback){
		// The app id comes from the helper, so setAppId or initial should have run first for the
		// id to be meaningful.
		int id = getAppId();
		AccountManager.getInstance().getAppPromotion(id, ctx, callback);
	}
	
	/**
	 * 用户反馈
	 * @param ctx
	 * @return 结果码
	 */
	public int ndUserFeedback(Context ctx){
		return AccountLoginHelper.getInstance().userFeedback(ctx);
	}
	
	/**
	 * 获取商城分类列表
	 * @param ctx 
	 * @param callback NdCallbackListener<List<NdCateInfo>>
	 */
	public void ndGetCategoryList(Context ctx,NdCallbackListener<List<NdCateInfo>> callback){
		// The category, commodity, shop, holding and product list calls all use the app id
		// currently held by the helper, not one supplied by the caller.
		int appId = AccountLoginHelper.getInstance().getAppId();
		AccountLoginHelper.getInstance().getCategoryList(appId, ctx, callback);
	}
	
	/**
	 * 获取商城分类中的商品列表
	 * @param cateId 商品分类ID
	 * @param feeType 费用类型
	 * @param packageId 包ID
	 * @param pagination 分页信息
	 * @param ctx 
	 * @param callback NdCallbackListener<NdPageList<NdProductInfo>>
	 */
	public void ndGetCommodityList(String cateId,int feeType,int packageId,
			NdPagination pagination, Context ctx, NdCallbackListener<NdPageList<NdProductInfo>> callback){
		int appId = getAppId();
		AccountLoginHelper.getInstance().getCommodityList(appId, cateId, feeType,packageId,pagination,ctx,callback);	
	}
	
	/**
	 * 显示虚拟商城
	 * @param cateId 分类id
	 * @param feeType 费用类型
	 * @param packageId 包ID
	 * @param ctx
	 */
	public void ndEnterVirtualShop(String cateId, int feeType,int packageId, Context ctx){
		int appId = AccountLoginHelper.getInstance().getAppId();
		AccountLoginHelper.getInstance().enterVirtualShop(appId, cateId, feeType,packageId, ctx);
	}
	
	/**
	 * 分页获取用户已购买的商品列表
	 * @param pagination 分页信息
	 * @param callback NdCallbackListener<NdPageList<NdPurchasedProductInfo>>
	 * @param ctx 
	 */
	public void ndGetUserProductList(NdPagination pagination, Context ctx, NdCallbackListener<NdPageList<NdPurchasedProductInfo>> callback){
		int appId = AccountLoginHelper.getInstance().getAppId();
		AccountLoginHelper.getInstance().getUserProductList(appId, pagination, ctx, callback);
	}
	
	/**
	 * 发送渠道信息
	 * @param ctx
	 * @param callback 回调
	 */
	public void ndSendChannel(Context ctx, 
			NdCallbackListener callback) {
		AccountLoginHelper.getInstance().sendChannel(ctx, callback);
	}
	
	/**
	 * 检查版本更新信息<br>
	 * 调用结果通过回调callback返回NdNewAppVersionInfo
	 */
	public void ndCheckVersionUpdate(Context ctx, NdCallbackListener<NdNewAppVersionInfo> callback){
		AccountLoginHelper.getInstance().checkVersionUpdate(ctx, callback);
	}
	
	/**
	 * 获取用户资料详情
	 * @param uin 用户uin
	 * @param flag 要查询的类型<br>
	 *                            GET_USER_BASE_INFO 用户基础信息<br>
	 *                            GET_USER_POINT 用户积分信息<br>
	 *                            GET_USER_EMOTION 用户的情感信息<br>
	 * @param ctx 
	 * @param callback NdCallbackListener<NdUserInfo>
	 */
	public void ndGetUserInfoDetail(String uin, int flag,Context ctx,
			NdCallbackListener<NdUserInfo> callback){
		AccountLoginHelper.getInstance().getUserInfoDetail(uin, flag, ctx, callback);
	}
	
	/**
	 * 使用已购买的商品
	 * @param productId 商品ID
	 * @param useCnt 使用数量
	 * @param extParam 扩展参数
	 * @param ctx 
	 * @param callback NdCallbackListener<NdProductUseResult>
	 */
	public void ndUseHolding(String productId,
			int useCnt,String extParam,Context ctx,
			NdCallbackListener<NdProductUseResult> callback){
		int appId = AccountLoginHelper.getInstance().getAppId();
		AccountLoginHelper.getInstance().useHolding(appId,productId,useCnt,extParam,ctx,callback);
	}
	
	/**
	 * 绑定手机号
	 * @param verifyCode 验证码
	 * @param phoneNo 手机号
	 * @param ctx
	 * @param callback NdCallbackListener<String>
	 */
	public void ndBindPhoneNumber(String verifyCode, String phoneNo, Context ctx, NdCallbackListener<String> callback) {
		AccountLoginHelper.getInstance().bindPhoneNumber(verifyCode, phoneNo, ctx, callback);
	}
	
	/**
	 * 购买虚拟商品
	 * @param productId 商品ID
	 * @param payDesc 支付描述
	 * @param count 购买数量，1到10000
	 * @param ctx
	 * @param callback NdCallbackListener<NdVirtualPayResult>
	 * @return 0 成功, -5 参数错误
	 */
	public int ndBuyCommodity(String productId, String payDesc, int count, Context ctx,
			NdCallbackListener<NdVirtualPayResult> callback) {
		// Starts at -5 and stays there unless every check below passes, so a rejected request
		// returns -5 without calling the helper.
		int result = -5;
		NdBaseProductInfo info = new NdBaseProductInfo();
		info.setProductId(productId);
		info.setDesc(payDesc);
		// Accepts a count only in 1..10000, e.g. 0 or 10001 returns -5; a null ctx or callback
		// also returns -5. The product id and description are not checked here.
		if (info != null && count > 0 && ctx != null && callback != null && count >= 1 && count <= 10000) {
			// The first argument is always -1 on this path. The purchase outcome arrives through
			// the callback, not through the return value.
			AccountLoginHelper.getInstance().buyProduct(-1, info, count, ctx, callback);
			// A 0 result only means the request was passed on, not that the purchase succeeded.
			result = 0;
		}
		return result;
	}
	
	/**
	 * 进入账号管理，未登录时引导登录
	 * @param ctx
	 * @param onLoginProcessListener
	 * @return 结果码，游客登录时为-11
	 */
	public int ndEnterAccountManage(Context ctx, NdMiscCallbackListener.OnLoginProcessListener onLoginProcessListener) {
		int result;
		// The order of checks matters. A logged-in user goes straight to account management. A
		// guest gets -11 with no UI shown. Anyone else is sent to login.
		if (AccountLoginHelper.getInstance().isLoggedIn()) {
			result = AccountLoginHelper.getInstance().enterAccountManage(ctx, onLoginProcessListener);
		} else if (getInstance().ndGetLoginStatus() == NdLoginStatus.GuestLogin) {
			result = -11;
		} else {
			// Login runs through the listener, so 0 is returned before login finishes.
			ndLogin(ctx, onLoginProcessListener);
			result = 0;
		}
		return result;
	}
	
	/**
	 * 进入绑定手机号界面
	 */
	public int ndEnterBindPhoneNumber(int flag, String phoneNumber, Context ctx) {
		return AccountLoginHelper.getInstance().enterBindPhoneNumber(flag, phoneNumber, ctx);
	}
	
	/**
	 * 获取当前登录用户信息
	 */
	public NdMyUserInfo ndGetMyInfo() {
		return AccountLoginHelper.getInstance().getMyInfo();
	}
	
	/**
	 * 获取当前登录用户详细信息
	 */
	public int ndGetMyInfoDetail(Context ctx, NdCallbackListener<NdMyUserInfoDetail> callback) {
		return AccountLoginHelper.getInstance().getMyInfoDetail(ctx, callback);
	}
	
	/**
	 * 获取商品图标
	 */
	public boolean ndGetProductIcon(String productId, String checksum, int type, Context ctx,
			NdCallbackListener<NdIcon> callback) {
		return AccountLoginHelper.getInstance().getProductIcon(productId, checksum, type, ctx, callback);
	}
	
	/**
	 * 查询用户对商品的拥有信息
	 */
	public void ndGetUserProduct(String productId, Context ctx, NdCallbackListener<NdProductOwnershipInfo> callback) {
		// ndGetUserProduct, ndProductIsExpired and ndProductIsPayed all make this same query.
		// Callers must read the field they need from NdProductOwnershipInfo.
		AccountLoginHelper.getInstance().queryProductOwnership(getAppId(), productId, ctx, callback);
	}
	
	/**
	 * 游客注册
	 */
	public int ndGuestRegist(Context ctx, String tips,
			NdMiscCallbackListener.OnLoginProcessListener onLoginProcessListener) {
		return AccountLoginHelper.getInstance().guestRegister(ctx, tips, onLoginProcessListener);
	}
	
	/**
	 * 查询是否已绑定手机号
	 */
	public void ndHasBindPhoneNumber(Context ctx, NdCallbackListener<Boolean> callback) {
		AccountLoginHelper.getInstance().hasBindPhoneNumber(ctx, callback);
	}
	
	/**
	 * 查询商品是否过期
	 */
	public void ndProductIsExpired(String productId, Context ctx, NdCallbackListener<NdProductOwnershipInfo> callback) {
		// Identical request to ndGetUserProduct. Expiry must be read from the returned ownership
		// info.
		AccountLoginHelper.getInstance().queryProductOwnership(getAppId(), productId, ctx, callback);
	}
	
	/**
	 * 查询商品是否已支付
	 */
	public void ndProductIsPayed(String productId, Context ctx, NdCallbackListener<NdProductOwnershipInfo> callback) {
		// Identical request to ndGetUserProduct. Payment state must be read from the returned
		// ownership info.
		AccountLoginHelper.getInstance().queryProductOwnership(getAppId(), productId, ctx, callback);
	}
	
	/**
	 * 查询支付结果
	 */
	public void ndSearchPayResultInfo(String orderSerial, Context ctx, NdCallbackListener<NdPayResultInfo> callback) {
		AccountLoginHelper.getInstance().searchPayResultInfo(orderSerial, ctx, callback);
	}
	
	/**
	 * 发送绑定手机的短信验证码
	 */
	public void ndSendBindSMSCode(String phoneNo, Context ctx, NdCallbackListener callback) {
		AccountLoginHelper.getInstance().sendBindSmsCode(phoneNo, ctx, callback);
	}
	
	/**
	 * 设置调试模式
	 */
	public void ndSetDebugMode(int nFlag) {
		AccountLoginHelper.getInstance().setDebugMode(nFlag);
	}
	
	/**
	 * 分享到第三方平台
	 */
	public void ndShareToThirdPlatform(Context ctx, String content, Bitmap mPhoto) {
		AccountLoginHelper.getInstance().shareToThirdPlatform(ctx, content, mPhoto);
	}
	
	/**
	 * 使用币支付
	 */
	public int ndUniPayForCoin(String cooOrderSerial, int needPayCoins, String payDescription, Context ctx) {
		return AccountLoginHelper.getInstance().uniPayForCoin(cooOrderSerial, needPayCoins, payDescription, ctx);
	}
	
	public void setAppId(int id) {
		AccountLoginHelper.getInstance().setAppId(id);
	}
	
	public void setAppKey(String appKey) {
		AccountLoginHelper.getInstance().setAppKey(appKey);
	}
	
	public void setOnPlatformBackground(NdMiscCallbackListener.OnPlatformBackground onPlatformBackground) {
		AccountLoginHelper.getInstance().setOnPlatformBackground(onPlatformBackground);
	}
	
	public void setOnSessionInvalidListener(NdMiscCallbackListener.OnSessionInvalidListener listener) {
		AccountLoginHelper.getInstance().setOnSessionInvalidListener(listener);
	}
	
	public void setOnSwitchAccountListener(NdMiscCallbackListener.OnSwitchAccountListener listener) {
		AccountLoginHelper.getInstance().setOnSwitchAccountListener(listener);
	}
	
	/**
	 * 个人中心的自定义列表项
	 */
	public static class PersonalCenterItem {
		/**
		 * Fields are public and mutable, so changes made after construction are visible to anyone
		 * holding the item.
		 */
		public int mId;
		public Drawable mIcon;
		public CharSequence mTitle;
		public CharSequence mTitleHint;
		public Intent mIntent;
		public OnPersonalCenterItemListener mListener;
		
		public PersonalCenterItem(int aId, Drawable aIcon, CharSequence aTitle, CharSequence aTitleHint, Intent aIntent,
				OnPersonalCenterItemListener aListener) {
			mId = aId;
			mIcon = aIcon;
			mTitle = aTitle;
			mTitleHint = aTitleHint;
			mIntent = aIntent;
			mListener = aListener;
		}
		
		/**
		 * Called with the clicked item, so one listener can serve several items by checking mId.
		 */
		public interface OnPersonalCenterItemListener {
			void onClick(PersonalCenterItem item);
		}
	}
	
	/**
	 * 充值消费记录选项
	 */
	public static class RechargeConsumeFlag {
		/**
		 * EFlagAll equals EFlagRecharge | EFlagConsume (1 | 2 = 3), so the values act as bit
		 * flags. EFlagNone (0) selects neither.
		 */
		public static final int EFlagAll = 3;
		public static final int EFlagConsume = 2;
		public static final int EFlagNone = 0;
		public static final int EFlagRecharge = 1;
	}
}
