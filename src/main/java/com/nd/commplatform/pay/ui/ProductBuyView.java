/*
 * Shows one product for purchase with virtual currency, lets the user choose a quantity, and
 * submits the order. openBuyView packs the product, app id and currency into a PropertyBag and
 * asks ActivityRouter to show the page. When the page is entered, onShow reads that bag back,
 * removes it, and refreshView fills in prices, fee details and which rows are visible.
 * computeMaxCount sets the quantity ceiling and picks the limit tip. onClick keeps buyCount
 * between 1 and that ceiling before submitPurchase sends the order and waits on a callback with
 * the controls disabled.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.method.HideReturnsTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdFeeInfo;
import com.nd.commplatform.entry.NdFeeInfoConsumer;
import com.nd.commplatform.entry.NdFeeInfoSubscribe;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdProductInfo;
import com.nd.commplatform.entry.NdVirtualCurrency;
import com.nd.commplatform.entry.NdVirtualCurrencyBalance;
import com.nd.commplatform.entry.NdVirtualPayResult;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.text.DecimalFormat;

/**
 * 虚拟币道具购买界面
 */
public class ProductBuyView extends NdFrameInnerContent implements View.OnClickListener {
	
	/** The Constant EXTRA_PRODUCT. */
	private static final String EXTRA_PRODUCT = "Product";
	
	/** The Constant EXTRA_APP. */
	private static final String EXTRA_APP = "app";
	
	/** The Constant EXTRA_SPEC. */
	private static final String EXTRA_SPEC = "spec";
	
	/** The icon view. */
	private ImageView iconView;
	// 商品的数量
	/** The buy count layout. */
	private ViewGroup buyCountLayout;
	
	// 购买数量的增加按钮
	/** The increase button. */
	private Button increaseButton;
	
	// 购买数量的减少按钮
	/** The decrease button. */
	private Button decreaseButton;
	
	// 购买数量
	/** The count input. */
	private EditText countInput;
	
	// 最多可购买多少件道具
	/** The magnitude limit. */
	private int maxCount = 1;
	// 要购买的道具的数量
	/** The magnitude. */
	private int buyCount = 1;
	// 达到购买上限时显示的提示，为0时显示按数量的提示
	/** The shortcut tip. */
	private int limitTipResId = 0;
	
	// 商品名
	/** The product name view. */
	private TextView productNameView;
	// 原价
	/** The original price view. */
	private TextView originalPriceView;
	// 销售价
	/** The sale price view. */
	private TextView salePriceView;
	// 购买按钮
	/** The buy button. */
	private Button buyButton;
	// 订购时间
	/** The subscribe time view. */
	private TextView subscribeTimeView;
	// 认证次数
	/** The auth count view. */
	private TextView authCountView;
	// 限制时间段
	/** The limit period view. */
	private TextView limitPeriodView;
	// 个人购买次数上限
	/** The buy limit view. */
	private TextView buyLimitView;
	// 商品描述
	/** The desc view. */
	private TextView descView;
	// 正在处理购买请求的进度条
	/** The progress bar. */
	private ProgressBar progressBar;
	
	// 当前应用程序的AppID
	/** The app id. */
	private int appId;
	// 当前要购买的商品
	/** The product info. */
	private NdProductInfo productInfo;
	/** The currency. */
	private NdVirtualCurrency currency;

	/**
	 * @brief 打开道具购买界面
	 * @param appId 应用程序ID
	 * @param productInfo 待购买的道具
	 * @param currency 虚拟币
	 */
	public static void openBuyView(int appId, NdProductInfo productInfo, NdVirtualCurrency currency) {
		// Bag id 7061 is the key that restoreArguments looks up, so the two must match; reshowPage
		// registers the bag before it shows page 604.
		PropertyBag props = new PropertyBag(7061);
		props.putValue(EXTRA_PRODUCT, productInfo);
		props.putValue(EXTRA_APP, appId);
		props.putValue(EXTRA_SPEC, currency);
		ActivityRouter.reshowPage(604, props);
	}

	/**
	 * Instantiates a new product buy view.
	 * 
	 * @param context
	 *            the context
	 */
	public ProductBuyView(Context context) {
		super(context);
	}
	
	/**
	 * Instantiates a new product buy view.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public ProductBuyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	// 刷新界面显示
	/**
	 * Refresh view.
	 */
	private void refreshView(){

		//显示图标
		loadIcon();
		
		//显示商品名
		productNameView.setText(productInfo.getProductName());
		
		// With no currency, the price resource formats the amount; otherwise the amount, unit and
		// name are joined, so 12.5 becomes "12.50" followed by the currency unit and name.
		if (currency == null) {
			originalPriceView.setText(String.format(getContext().getString(ResourceIds.ResString.priceFormat), new DecimalFormat("0.00").format(productInfo.getOrignPrice())));
			salePriceView.setText(String.format(getContext().getString(ResourceIds.ResString.priceFormat), new DecimalFormat("0.00").format(productInfo.getSalePrice())));
		}
		else {
			StringBuilder builder = new StringBuilder();
			builder.append(new DecimalFormat("0.00").format(productInfo.getOrignPrice()));
			builder.append(currency.getUnit());
			builder.append(currency.getName());
			originalPriceView.setText(builder.toString());
			// The builder is emptied so it can be reused for the sale price.
			builder.delete(0, builder.length());
			builder.append(new DecimalFormat("0.00").format(productInfo.getSalePrice()))
			       .append(currency.getUnit())
			       .append(currency.getName());
			salePriceView.setText(builder.toString());
		}
		
		int computedMaxCount = computeMaxCount();
		// Visibility is reset first so that a redisplay can show rows an earlier product hid. A
		// ceiling of 0 hides both the quantity picker and Buy; a ceiling of 1 keeps Buy but hides
		// the picker.
		buyCountLayout.setVisibility(View.VISIBLE);
		buyButton.setVisibility(View.VISIBLE);
		if (computedMaxCount <= 0) {
			buyCountLayout.setVisibility(View.GONE);
			buyButton.setVisibility(View.GONE);
		} else if (computedMaxCount == 1) {
			countInput.setText(String.valueOf(computedMaxCount));
			buyCountLayout.setVisibility(View.GONE);
		}
		
		NdFeeInfo feeInfo = productInfo.getFeeInfo();
		if( feeInfo != null){
			//计费点类型为消耗型
			NdFeeInfoConsumer feeInfoConsumer = feeInfo.getFeeInfoConsumer();
			if( feeInfoConsumer != null ){
				//单个用户可购买数量
				int perUserLimit = feeInfoConsumer.getBuyLimitPerUser();
				// A value of -1 means there is no per-user limit, and the text is left as the
				// layout set it.
				if(perUserLimit != -1){
					buyLimitView.setText(String.format(getContext().getString(ResourceIds.ResString.buyLimitPerUser),
					             feeInfoConsumer.getBuyLimitPerUser(),
					             productInfo.getUnit()));
				}
				//单个用户在单个时间段内可购买数量
				String[] limitTimePeriods = feeInfoConsumer.getLimitTimePeriod();
				StringBuilder sb = new StringBuilder();
				
				// Periods are joined with commas, so {"A", "B"} becomes "A,B"; an empty array
				// leaves the text blank, and the row is then hidden below.
				for (String string : limitTimePeriods) {
					if( sb.length() == 0 ){
						sb.append(String.format("%s", string));
					}else{
						sb.append(String.format(",%s", string));
					}
				}
				limitPeriodView.setText(sb.toString());
			}
			
			//订购
			NdFeeInfoSubscribe feeInfoSubscribe = feeInfo.getFeeInfoSubscribe();
			if( feeInfoSubscribe != null ){
				//订购商品认证次数
				int authCnt = feeInfoSubscribe.getAuthCntPerGoods();
				// A negative count shows the unlimited text instead of a number.
				if(authCnt >= 0 ){
					authCountView.setText(String.format(getContext().getString(ResourceIds.ResString.authCountFormat),
							String.valueOf(authCnt)));
				}
				else{
					authCountView.setText(String.format(getContext().getString(ResourceIds.ResString.authCountFormat),
							getContext().getString(ResourceIds.ResString.authCountUnlimited)));
				}
				//订购时长
				subscribeTimeView.setText(String.format(getContext().getString(ResourceIds.ResString.subscribeTimeFormat),feeInfoSubscribe.getTimeLong()));
			}
			
			int feeType = productInfo.getFeeInfo().getFeeType();
			// 计费点类型 包月计费点子项显示
			if( (feeType & 2) != 0){
				if(authCountView.getText().toString().trim().equals("")){
					((ViewGroup)authCountView.getParent()).setVisibility(View.GONE);
				}
				
				if(subscribeTimeView.getText().toString().trim().equals("")){
					((ViewGroup)subscribeTimeView.getParent()).setVisibility(View.GONE);
				}
			}
			else{
				((ViewGroup)authCountView.getParent()).setVisibility(View.GONE);
				((ViewGroup)subscribeTimeView.getParent()).setVisibility(View.GONE);
			}
			
			// 计费点类型 消耗型计费点子项显示
			if( (feeType & 4) != 0){
				if(limitPeriodView.getText().toString().trim().equals("")){
					((ViewGroup)limitPeriodView.getParent()).setVisibility(View.GONE);
				}
				
				if(buyLimitView.getText().toString().trim().equals("")){
					((ViewGroup)buyLimitView.getParent()).setVisibility(View.GONE);
				}
			}
			else{
				((ViewGroup)limitPeriodView.getParent()).setVisibility(View.GONE);
				((ViewGroup)buyLimitView.getParent()).setVisibility(View.GONE);
			}
		}
		else{
			//计费点信息为空 全部隐藏
			((ViewGroup)authCountView.getParent()).setVisibility(View.GONE);
			((ViewGroup)subscribeTimeView.getParent()).setVisibility(View.GONE);
			((ViewGroup)limitPeriodView.getParent()).setVisibility(View.GONE);
			((ViewGroup)buyLimitView.getParent()).setVisibility(View.GONE);
		}
		
		//显示商品描述
		descView.setText(productInfo.getDesc());
		descView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
	}

	/**
	 * Compute max count.
	 * 
	 * @return the int
	 */
	//计算购买上限
	private int computeMaxCount() {
		// Only a product whose fee info has a consumer part gets a ceiling other than 1. Besides
		// returning the ceiling, this method stores it in maxCount, sets limitTipResId, and resets
		// buyCount and the input field.
		NdFeeInfo feeInfo = productInfo.getFeeInfo();
		if (feeInfo != null) {
			//计费点类型为消耗型
			NdFeeInfoConsumer feeInfoConsumer = feeInfo.getFeeInfoConsumer();
			if (feeInfoConsumer != null) {
				final double salePrice = productInfo.getSalePrice();
				// A sale price below about 0.011 gets no money cap: maxCount becomes
				// Integer.MAX_VALUE with the count tip. Otherwise the cap is 1E06 divided by the
				// price, so 2.5 gives 400000, with the money tip.
				if(salePrice-0.01f < 0.001f){
					limitTipResId =ResourceIds.ResString.buyCountLimitTip;
					maxCount = Integer.MAX_VALUE;
				}else{
					maxCount = (int)(1E06/salePrice);
					maxCount = (maxCount<0?1:maxCount);
					//有金额上限，显示对应的提示字串
					limitTipResId =ResourceIds.ResString.buyMoneyLimitTip;
				}
				//单个用户可购买数量
				int perUserLimit = feeInfoConsumer.getBuyLimitPerUser();
				// A per-user limit other than -1 replaces the computed cap. Setting limitTipResId
				// to 0 makes showLimitToast state the number, so a limit of 5 gives maxCount 5.
				if(perUserLimit != -1){
					maxCount = perUserLimit;
					limitTipResId = 0;
				}					
				// A cap of 0 or less sets the quantity to 0, and refreshView responds by hiding
				// the purchase controls.
				if(maxCount<=0){
					buyCount = 0;
					countInput.setText(String.valueOf(buyCount));
					return 0;
				}else{
					buyCount = 1;
					countInput.setText(String.valueOf(buyCount));
				}
				return maxCount;
			}
		}
		maxCount = 1;
		return 1;
	}
	
	/**
	 * Load icon.
	 */
	private void loadIcon(){
		NdCallbackListener callback = new NdCallbackListener() {
			
			public void onIconLoaded(int nRet, NdIcon icon) {
				if (icon != null) {
					Bitmap bm = icon.getImg();
					if (bm != null && productInfo != null) {
						// The returned checksum is stored on the product so that a later icon
						// request passes it back.
						productInfo.setCheckSum(icon.getCheckSum());
						iconView.setImageBitmap(bm);
					}
				}
			}

			@Override
			public void callback(int code, Object info) {
				onIconLoaded(code, (NdIcon)info);
			}
		};
		AccountManager.getInstance().requestIcon(
				productInfo.getProductId(),  productInfo.getCheckSum(),
		                                                                2,
                                                                        super.getContext(),
                                                                        callback);
		
	}
	
	// 恢复传入的参数
	/**
	 * Restore arguments.
	 */
	private void restoreArguments(){
		// Values are read before removePage releases the bag. If no bag is registered, the fields
		// keep their previous values and the removal changes nothing.
		PropertyBag props = ActivityRouter.getPage(7061);
		if (props != null) {
			productInfo = (NdProductInfo)props.getValue(EXTRA_PRODUCT);
			appId = (Integer) props.getValue(EXTRA_APP);
			currency = (NdVirtualCurrency)props.getValue(EXTRA_SPEC);
		}
		ActivityRouter.removePage(7061);
	}
	
	/**
	 * 提交购买请求
	 */
	private void submitPurchase( ){
		if (productInfo == null) {
			return;
		}
		// Blank input reads as 0 and is stopped here, although onClick raises it to 1 before it
		// calls this method.
		if (buyCount <= 0) {
			Toast.makeText(getContext(), ResourceIds.ResString.buyCountZero, Toast.LENGTH_LONG).show();
			return;
		}
		
		NdCallbackListener ndCallbackListener = new NdCallbackListener() {

			public void onPayResult(int resultCode, NdVirtualPayResult payResult) {
				// On every result, success or not, the spinner is hidden and the controls are
				// enabled again.
				progressBar.setVisibility(View.GONE);
				enableControls();
				
				if (resultCode != 0 || payResult == null) {
					// Result -24003 also refreshes the stored balance before returning.
					if (resultCode == -24003) {
						BalanceStore.getInstance().refresh(getContext(), null, false);
					}
					return;
				}
					
				if (payResult.getErrorCode() == 0) {
					// 直接购买道具购买成功，更新余额
					NdVirtualCurrencyBalance balance = BalanceStore.getInstance().getCurrencyBalance();
					// Only a CUSTOM currency balance is adjusted locally: 100 minus 3 × 2.5 leaves
					// 92.5.
					if (balance != null && balance.getCurrency().getType() == NdVirtualCurrency.NdVirtualCurrencyType.CUSTOM) {
						double newBalance = balance.getBalance() - buyCount * productInfo.getSalePrice();
						balance.setBalance(newBalance);
					}
					return;
				}
			}

			@Override
			public void callback(int iResult, Object obj) {
				onPayResult(iResult, (NdVirtualPayResult)obj);
			}
		};
		
		//登记回调
		addCallback(ndCallbackListener);
		// The controls stay disabled until the callback arrives, so Buy cannot be tapped again in
		// the meantime; 604 is the same page id that openBuyView shows.
		progressBar.setVisibility(View.VISIBLE);
		disableControls();
		AccountLoginHelper.getInstance().buyProduct(604,
		                                       productInfo, buyCount, getContext(), ndCallbackListener);
	}

	/**
	 * Enable controls.
	 */
	private void enableControls() {
		increaseButton.setEnabled(true);
		decreaseButton.setEnabled(true);
		countInput.setEnabled(true);
		buyButton.setEnabled(true);
	}
	
	/**
	 * Disable controls.
	 */
	private void disableControls() {
		increaseButton.setEnabled(false);
		decreaseButton.setEnabled(false);
		countInput.setEnabled(false);
		buyButton.setEnabled(false);
	}
	
	/**
	 * Show limit toast.
	 */
	private void showLimitToast() {
		// A limitTipResId of 0 means a fixed count limit, so the toast states maxCount and the
		// product unit; otherwise the chosen tip string is shown as it is.
		if (limitTipResId == 0) {
			Toast.makeText(getContext(), getContext().getString(ResourceIds.ResString.buyCountMax, maxCount, productInfo.getUnit()), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getContext(), getContext().getString(limitTipResId), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Read buy count input.
	 * 
	 * @return true, if the input could not be parsed
	 */
	private boolean readBuyCountInput() {
		// Returns true only when parsing throws, for example on "abc" or a number beyond int
		// range, and then sets buyCount to maxCount; blank input is not a failure and gives 0.
		boolean failed;
		try {
			String strCount = countInput.getEditableText().toString().trim();
			if (strCount.length() == 0) {
				buyCount = 0;
			} else {
				buyCount = Integer.parseInt(strCount);
			}
			failed = false;
		} catch (Exception e) {
			buyCount = maxCount;
			failed = true;
		}
		return failed;
	}

	/* (non-Javadoc)
	 * @see NdFrameInnerContent#createContentView(android.view.LayoutInflater)
	 */
	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.LayoutIds.productBuy, null);
	}

	/* (non-Javadoc)
	 * @see NdFrameInnerContent#initAttributes()
	 */
	@Override
	protected void initFrame() {
		Context context = super.getContext();
		// The frame shows a title bar with a back button, and no right button, bottom bar or
		// scrolling.
		titleBarVisible = true;
		backButtonVisible = true;
		title = context.getString(ResourceIds.ResString.productBuyTitle);
		rightButtonEnabled = false;
		showBottomBar = false;
		scrollable = false;
	}

	/* (non-Javadoc)
	 * @see NdFrameInnerContent#initViews(android.view.View)
	 */
	@Override
	protected void initViews(View contentView) {
		// Every id looked up here must exist in the productBuy layout, because these views are
		// used later without null checks.
		iconView = (ImageView) findViewById(ResourceIds.IdRes.productIcon);
		buyCountLayout = (ViewGroup)findViewById(ResourceIds.IdRes.buyCountLayout);
		
		increaseButton = (Button) findViewById(ResourceIds.IdRes.buyCountIncrease);
		increaseButton.setOnClickListener(this);
		
		decreaseButton = (Button) findViewById(ResourceIds.IdRes.buyCountDecrease);
		decreaseButton.setOnClickListener(this);
		
		countInput = (EditText)findViewById(ResourceIds.IdRes.buyCountInput);
		
		productNameView = (TextView) findViewById(ResourceIds.IdRes.productName);
		originalPriceView = (TextView) findViewById(ResourceIds.IdRes.productOriginalPrice);
		salePriceView = (TextView) findViewById(ResourceIds.IdRes.productSalePrice);
		
		buyButton  = (Button)findViewById(ResourceIds.IdRes.buyButton);
		buyButton.setOnClickListener(this);
		subscribeTimeView = (TextView)findViewById(ResourceIds.IdRes.subscribeTime);
		
		authCountView = (TextView)findViewById(ResourceIds.IdRes.authCount);
		limitPeriodView = (TextView)findViewById(ResourceIds.IdRes.limitPeriod);
		buyLimitView = (TextView)findViewById(ResourceIds.IdRes.buyLimit);
		descView = (TextView)findViewById(ResourceIds.IdRes.productDesc);
		
		progressBar = (ProgressBar) findViewById(ResourceIds.IdRes.buyProgress);
		
	}

	/* (non-Javadoc)
	 * @see NdFrameInnerContent#onPageVisibilityChanged(boolean, int)
	 */
	@Override
	protected void onShow(boolean enter, int animationType) {
		// On entry, the shared buy info is reset before the arguments are restored, and without a
		// product nothing is drawn. On leaving, pending buy info is reported once and then reset.
		if (enter) {
			BuyInfoHolder.reset();
			restoreArguments();
			if (productInfo != null) {
				refreshView();
			}
			
		} else {
			if (BuyInfoHolder.hasPending()) {
				StatisticsReporter.report();
				BuyInfoHolder.reset();
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Increase adds one to a parsed count below the cap, so 3 with a cap of 5 becomes 4; at or
		// above the cap the count is pinned to the cap and the limit toast is shown. After a parse
		// failure the field just shows the fallback count.
		if (viewId == ResourceIds.IdRes.buyCountIncrease) {
			if (!readBuyCountInput()) {
				if( buyCount < maxCount){
					buyCount++;
					countInput.setText(String.valueOf(buyCount));
				}
				else{				
					buyCount = maxCount;
					showLimitToast();
					countInput.setText(String.valueOf(buyCount));
				}
			} else {
				countInput.setText(String.valueOf(buyCount));
			}	
		}
		else if(viewId == ResourceIds.IdRes.buyCountDecrease){
			if (!readBuyCountInput()) {
				// Decrease lowers counts above 1 and still clamps to the cap, so 9 with a cap of 5
				// becomes 5; a count of 1 or less shows the minimum toast and resets to 1.
				if( buyCount > 1){
				--buyCount;
				if(buyCount > maxCount){
					buyCount = maxCount;
					showLimitToast();
				}
				countInput.setText(String.valueOf(buyCount));
				}
				else{
					Toast.makeText(getContext(), getContext().getString(ResourceIds.ResString.buyCountMin,productInfo.getUnit()), Toast.LENGTH_SHORT).show();
					buyCount = 1;
					countInput.setText(String.valueOf(buyCount));
				}
			} else {
				countInput.setText(String.valueOf(buyCount));
			}
		}
		else if(viewId == ResourceIds.IdRes.buyButton){
			if (!readBuyCountInput()) {
				// Buy submits only a count from 1 to maxCount; otherwise the field is corrected to
				// 1 or to the cap with a toast, and the user must tap again.
				if(buyCount <= 0){
					buyCount = 1;
					countInput.setText(String.valueOf(buyCount));					
					Toast.makeText(getContext(), getContext().getString(ResourceIds.ResString.buyCountMin,productInfo.getUnit()), Toast.LENGTH_SHORT).show();
				}else if(buyCount > maxCount){
					buyCount = maxCount;
					countInput.setText(String.valueOf(buyCount));
					showLimitToast();
				}else{
					countInput.setText(String.valueOf(buyCount));
					submitPurchase();
				}
			} else {
				countInput.setText(String.valueOf(buyCount));
			}			
		}
	}
}
