/*
 * Fetches one page of products for an app, optionally limited to a category, and delivers them as
 * an NdPageList. requestProductList stores the filter values and the caller's NdPagination,
 * registers callbacks filtered by request id, and sends command 603 with the filters plus the page
 * index and size. On finish, checkCallerStack unregisters the request and decodes the reply. For
 * code 0, parseProductList turns each ProductList entry into an NdProductInfo whose fee details
 * depend on its FeeType bits, then wraps them with TotalCount and the stored pagination. Other
 * codes reach deliverResult with null data.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdFeeInfo;
import com.nd.commplatform.entry.NdFeeInfoConsumer;
import com.nd.commplatform.entry.NdFeeInfoSubscribe;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdProductInfo;
import com.nd.commplatform.entry.NdVirtualCurrency;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListRequest extends BaseRequest
{
	private int appId;
	private String cateId;
	private int feeType;
	private int packageId;
	private int requestId;
	/**
	 * Supplies PageNo and PageSize for the request and is also given to the result through
	 * setPagination.
	 */
	private NdPagination pagination;
	private RequestHandler listeners;
	/**
	 * Assigned only in checkCallerStack; earlier failure paths pass the previous packet here, or
	 * null before any reply.
	 */
	private EncryptedJsonPacket response;
	private final short command;
	/**
	 * Holds the response holder for each sent request id until the finish callback consumes it.
	 */
	private HashMap<Integer, ResponseHolder> pendingRequests;
	
	public ProductListRequest()
	{
		command = 603;
		pendingRequests = new HashMap<Integer, ResponseHolder>();
	}

	private void registerListeners()
	{
		listeners = new RequestHandler();
		listeners.setFinishListener(new RequestHandler.OnFinishListener()
		{
			@Override
			public void onFinish(int requestId, int flag)
			{
				// Callbacks whose id is not the latest one sent from this object are ignored.
				if (requestId == ProductListRequest.this.requestId)
					checkCallerStack(requestId);
			}
		});
		listeners.setStartListener(new RequestHandler.OnStartListener()
		{
			@Override
			public void onStart(int requestId, int flag)
			{
				// A nonzero start flag is reported as code -2 with no page.
				if (flag != 0 && requestId == ProductListRequest.this.requestId)
					deliverResult(response, -2, null);
			}
		});
		listeners.setErrorListener(new RequestHandler.OnErrorListener()
		{
			@Override
			public void onError(int requestId, int flag, Exception e)
			{
				if (requestId == ProductListRequest.this.requestId && flag != 0)
					deliverResult(response, -2, null);
			}
		});
	}

	/**
	 * Sets the fee fields common to all fee types. Only Money "1" selects CUSTOM; empty, "0" or
	 * any other value keeps BEAN91. A missing Money or Limited key throws JSONException, which the
	 * calling fee block catches.
	 */
	private  void parseFeeFields(NdFeeInfo feeInfo, JSONObject jsonFeeInfo)
			throws JSONException {

		NdVirtualCurrency.NdVirtualCurrencyType cryType = NdVirtualCurrency.NdVirtualCurrencyType.BEAN91;
		String money = jsonFeeInfo.getString("Money");
		if (money == null || money.trim().equals("".trim()) || money.equals("0")) {
			cryType = NdVirtualCurrency.NdVirtualCurrencyType.BEAN91;
		} else if (money.equals("1")) {
			cryType = NdVirtualCurrency.NdVirtualCurrencyType.CUSTOM;
		}

		feeInfo.setVirtualCurrencyType(cryType);
		// A nonzero Limited, for example 1, sets the purchased-device-only flag.
		feeInfo.setUsableOnlyOnPurchasedDevice(jsonFeeInfo.getInt("Limited") != 0 ? true : false);
	}

	/**
	 * Only the pagination is set here; parseProductList adds the total count and the items
	 * afterwards.
	 */
	private NdPageList createPageList()
	{
		NdPageList pl = new NdPageList();
		pl.setPagination(pagination);

		return pl;
	}
	
	private void checkCallerStack(int requestId)
	{
		// The holder must be fetched before removeRequest takes it out of pendingRequests.
		ResponseHolder rp = pendingRequests.get(requestId);
		removeRequest();
		
		// An empty reply body is reported as -3.
		if (rp.getData() == null || rp.getData().length == 0)
		{
			deliverResult(response, -3, null);
			return;
		}
		
		response = new EncryptedJsonPacket(rp.getData());
		if (response.isValid() == false)
		{
			Logger.error(logTag, "Invalid data!", context);
			deliverResult(response, -3, null);
			return;
		}
				
		int errCode = response.getId();

		// Code 0 builds the page, code 2 also clears SessionState.paymentFlag, and every other
		// code is forwarded with null data.
		switch (errCode)
		{
		case 0:
		{ 
			Logger.debug(logTag, "success request data!", context);
			parseProductList(errCode);
			break;
		}
		case 2:
		{ 
			Logger.error(logTag, "this error code is " + errCode, context);
			SessionState.paymentFlag =false;
			deliverResult(response, errCode, null);
			break;
		}
		default: 
		{ 
			Logger.error(logTag, "this error code is " + errCode, context);
			deliverResult(response, errCode, null);
			break;			
		}
		}
	}
	
	private void removeRequest()
	{
		try
		{
			RequestManager.getInstance().bindHandler(requestId, null);
			pendingRequests.remove(requestId);
		}		
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unchecked")
	private void parseProductList(int errCode)
	{
		// This list is never null; an absent or empty ProductList produces a page with no items.
		List<Object> list = new ArrayList<Object>();
		JSONArray jsonAry = response.getJsonArray("ProductList");
		if (jsonAry != null && jsonAry.length() > 0)
		{
			int len = jsonAry.length();
			for (int i=0; i<len; i++)
			{
				
				try
				{
					JSONObject jsonObj = jsonAry.getJSONObject(i);
					NdProductInfo productInfo =new  NdProductInfo();
					// A missing ProductId, ProductName, OriginPrice, SalePrice or FeeType throws,
					// and the outer catch then drops the whole entry; CateId and CheckSum fall
					// back to null instead.
					productInfo.setProductId(jsonObj.getString("ProductId"));
					productInfo.setProductName(jsonObj.getString("ProductName"));
					productInfo.setCateId(jsonObj.optString("CateId", null));
					productInfo.setOrignPrice(jsonObj.getDouble("OriginPrice"));
					productInfo.setSalePrice(jsonObj.getDouble("SalePrice"));
					productInfo.setCheckSum(jsonObj.optString("CheckSum", null));

					String unit = jsonObj.optString("Unit", null);
					// JSON null arrives from optString as the text "null", so it is treated like a
					// missing Unit and stored as an empty string.
					if (unit == null || "null".equals(unit.trim())) {
						productInfo.setUnit("");
					} else {
						productInfo.setUnit(unit);
					}
					String desc = jsonObj.optString("GoodsDesc", null);
					if (desc == null || "null".equals(desc.trim())) {
						productInfo.setDesc("");
					} else {
						productInfo.setDesc(desc);
					}

					NdFeeInfo feeInfo = new NdFeeInfo();
					int feeType = jsonObj.getInt("FeeType");
					feeInfo.setFeeType(feeType);

					// bit 2: subscription fee info, bit 4: consumable fee info
					if ((feeType & 2) != 0) {
						
						// The branches are exclusive and bit 2 is tested first, so FeeType 6 gets
						// only the subscription part. A failure inside any fee block is caught
						// locally and the product is still added.
						try {
							JSONObject jsonFeeInfo = jsonObj.getJSONObject("FeeInfo");
							
							NdFeeInfoSubscribe ndFeeInfoSubscribe = new NdFeeInfoSubscribe();
							ndFeeInfoSubscribe.setAuthCntPerGoods(jsonFeeInfo.getInt("AuthCntPerGoods"));
							ndFeeInfoSubscribe.setTimeLong(jsonFeeInfo.getInt("TimeLong"));
							feeInfo.setFeeInfoSubscribe(ndFeeInfoSubscribe);
							parseFeeFields(feeInfo, jsonFeeInfo);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else if ((feeType & 4) != 0) {
						
						try {
							JSONObject jsonFeeInfo = jsonObj.getJSONObject("FeeInfo");
							NdFeeInfoConsumer ndFeeInfoConsumer = new NdFeeInfoConsumer();
							ndFeeInfoConsumer.setBuyLimitPerUser(jsonFeeInfo.getInt("BuyLimitPerUser"));
							String limitTimePeriod = jsonFeeInfo.optString("LimitTimePeriod", null);
							// A missing, empty or "null" LimitTimePeriod gives an empty array;
							// otherwise it is split on commas, so "a,b" gives two periods.
							if (limitTimePeriod == null || limitTimePeriod.length() <= 0 || "null".equals(limitTimePeriod.trim())) {
								ndFeeInfoConsumer.setLimitTimePeriod(new String[] {});
							} else {
								ndFeeInfoConsumer.setLimitTimePeriod(limitTimePeriod.split(","));
							}
							ndFeeInfoConsumer.setStockCount(jsonFeeInfo.getInt("StockCount"));
							feeInfo.setFeeInfoConsumer(ndFeeInfoConsumer);
							parseFeeFields(feeInfo, jsonFeeInfo);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						// Entries with neither bit set, such as FeeType 0, receive only the shared
						// Money and Limited fields.
						try {
							JSONObject jsonFeeInfo = jsonObj.getJSONObject("FeeInfo");
							parseFeeFields(feeInfo, jsonFeeInfo);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					productInfo.setFeeInfo(feeInfo);
					list.add(productInfo);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}

		String totalCount = response.getJsonString("TotalCount");
		// A missing or blank TotalCount counts as 0, so parseInt is never given an empty string.
		if (totalCount == null || totalCount.trim().equals("".trim()))
		{
			totalCount = "0";
		}

		NdPageList pl = createPageList();
		pl.setTotalCount(Integer.parseInt(totalCount));
		pl.setList(list);

		deliverResult(response, errCode, pl);
	}
	
	private int sendRequest()
	{
		ResponseHolder rp = new ResponseHolder();
		
		// Stores the returned id so that callbacks and removeRequest refer to this request.
		requestId = RequestManager.getInstance().sendRequest(
				ResourceCache.getInstance().getString(
						603, NetConfig.gpUrl),
				buildRequestBytes(), rp, null, listeners, context);

		pendingRequests.put(requestId, rp);
		return requestId;
	}

	private byte[] buildRequestBytes()
	{
		return new RequestPacket((byte) 0,
				command, context).pack(buildParams());
	}

	private HashMap<String, String> buildParams()
	{
		Logger.debug("TAG", "Set request parameters!", context);
		
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("AppId", String.valueOf(appId));
		// CateId is left out of the parameters entirely when it is null, rather than being sent as
		// text.
		if (cateId != null)
			params.put("CateId", cateId);

		params.put("FeeType", String.valueOf(feeType));
		// The pagination's page index and size are sent as they are, with no conversion.
		params.put("PageNo", String.valueOf(pagination.getPageIndex()));
		params.put("PageSize", String.valueOf(pagination.getPageSize()));
		params.put("PackageId", String.valueOf(packageId));
		
		return params;
	}

	public int requestProductList(int appId, String cateId, int feeType, int packageId, NdPagination pagination, Context context, NdCallbackListener<NdPageList<NdProductInfo>> callback)
	{
		this.context = context;
		this.callback = callback;
		this.appId = appId;
		this.cateId = cateId;
		this.feeType = feeType;
		this.packageId = packageId;
		// All filter fields must be stored before sendRequest, because buildParams reads them when
		// the packet is packed.
		this.pagination = pagination;
		
		registerListeners();
		Logger.debug(logTag, "begin request data!", context);
		return sendRequest();
	}
}
