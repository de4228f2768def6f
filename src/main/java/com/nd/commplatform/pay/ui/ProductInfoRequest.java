/*
 * Fetches one product's details by product id and delivers an NdProductInfo to the caller.
 * requestProductInfo stores the id, context and callback, registers callbacks filtered by request
 * id, and sends command 610 with a ProductId parameter through RequestManager, filing the response
 * holder in pendingRequests. On finish, checkCallerStack unregisters the request and decodes the
 * encrypted JSON reply. For code 0, parseProductInfo reads the top-level string fields, rounds the
 * prices and builds fee details from the FeeInfo string according to the FeeType bits. Other codes
 * go to deliverResult with null data.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdFeeInfo;
import com.nd.commplatform.entry.NdFeeInfoConsumer;
import com.nd.commplatform.entry.NdFeeInfoSubscribe;
import com.nd.commplatform.entry.NdProductInfo;
import com.nd.commplatform.entry.NdVirtualCurrency;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfoRequest extends BaseRequest
{
	private RequestHandler listeners;
	/**
	 * Assigned only in checkCallerStack; the -2 and early -3 results pass the previous packet
	 * here, or null before any reply.
	 */
	private EncryptedJsonPacket response;
	private int requestId;
	private String productId;
	private final short command;
	/**
	 * Maps each sent request id to its response holder until checkCallerStack reads and removes
	 * it.
	 */
	private HashMap<Integer, ResponseHolder> pendingRequests;

	public ProductInfoRequest()
	{
		command = 610;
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
				// Only the most recently sent request id is handled; finish callbacks for other
				// ids are dropped.
				if (requestId == ProductInfoRequest.this.requestId)
					checkCallerStack(requestId);
			}
		});
		listeners.setStartListener(new RequestHandler.OnStartListener()
		{
			@Override
			public void onStart(int requestId, int flag)
			{
				// A nonzero start flag for the current request is reported as code -2 with no
				// product.
				if (flag != 0 && requestId == ProductInfoRequest.this.requestId)
					deliverResult(response, -2, null);
			}
		});
		listeners.setErrorListener(new RequestHandler.OnErrorListener()
		{
			@Override
			public void onError(int requestId, int flag, Exception e)
			{
				if (requestId == ProductInfoRequest.this.requestId && flag != 0)
					deliverResult(response, -2, null);
			}
		});
	}
	
	/**
	 * Fills the fee fields shared by every fee type. Money that is empty, "0" or anything other
	 * than "1" keeps BEAN91, and only "1" selects CUSTOM. A missing Money key throws before
	 * anything is set, while a missing Limited key throws after the currency type is already set.
	 */
	private void parseFeeFields(NdFeeInfo feeInfo, JSONObject jsonFeeInfo)
			throws JSONException {

		NdVirtualCurrency.NdVirtualCurrencyType cryType = NdVirtualCurrency.NdVirtualCurrencyType.BEAN91;
		String money = jsonFeeInfo.getString("Money");
		if (money == null || money.trim().equals("".trim()) || money.equals("0")) {
			cryType = NdVirtualCurrency.NdVirtualCurrencyType.BEAN91;
		} else if (money.equals("1")) {
			cryType = NdVirtualCurrency.NdVirtualCurrencyType.CUSTOM;
		}

		feeInfo.setVirtualCurrencyType(cryType);
		// Any nonzero Limited, for example 1 or 2, marks the item usable only on the device it was
		// bought on.
		feeInfo.setUsableOnlyOnPurchasedDevice(jsonFeeInfo.getInt("Limited") != 0 ? true : false);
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
	
	private void checkCallerStack(int requestId)
	{
		// Read the holder first; removeRequest drops it from pendingRequests.
		ResponseHolder rp = pendingRequests.get(requestId);
		removeRequest();
		
		// An empty or missing body is reported as -3 without attempting to decode it.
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

		// Code 0 builds the product, code 2 also clears SessionState.paymentFlag, and any other
		// code is passed on with null data.
		switch (errCode)
		{
		case 0:
		{ 
			Logger.debug(logTag, "success request data!", context);
			parseProductInfo(errCode);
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
	
	private int sendRequest()
	{
		ResponseHolder rp = new ResponseHolder();
		
		requestId = RequestManager.getInstance().sendRequest(
				ResourceCache.getInstance().getString(
						610, NetConfig.gpUrl),
				buildRequestBytes(), rp, null, listeners, context);

		// Later callbacks are matched against this id and the holder is found under it.
		pendingRequests.put(requestId, rp);
		return requestId;
	}
	
	private void parseProductInfo(int errCode)
	{
		NdProductInfo productInfo = new NdProductInfo();
		productInfo.setProductId(response.getJsonString("ProductId"));		
		productInfo.setProductName(response.getJsonString("ProductName"));
		
		String _cateId = response.getJsonString("CateId");
		// A blank CateId is stored as null rather than as an empty string.
		productInfo.setCateId(_cateId.trim().equals("".trim()) ? null : _cateId);

		// 原价
		String originPrice = response.getJsonString("OriginPrice");
		// Rounds to two decimals by formatting and reparsing: "9.999" becomes "10.00" and is
		// stored as 10.0, while "12.5" is stored as 12.5.
		if (originPrice != null && !originPrice.trim().equals("".trim()))
		{
			double price = Double.parseDouble(originPrice);
			originPrice = new DecimalFormat("0.00").format(price);
		}
		productInfo.setOrignPrice(Double.parseDouble(originPrice));

		// 售价
		String salePrice = response.getJsonString("SalePrice");
		if (salePrice != null && !salePrice.trim().equals("".trim()))
		{
			double price = Double.parseDouble(salePrice);
			salePrice = new DecimalFormat("0.00").format(price);
		}
		productInfo.setSalePrice(Double.parseDouble(salePrice));

		// 校验码
		String checkSum = response.getJsonString("CheckSum");
		// A blank checksum is stored as null.
		productInfo.setCheckSum(checkSum.trim().equals("".trim()) ? null : checkSum);

		String unit = response.getJsonString("Unit");
		// A missing Unit, or JSON null read back as the text "null", becomes an empty string.
		if (unit == null || "null".equals(unit.trim()))
		{
			productInfo.setUnit("");
		}
		else
		{
			productInfo.setUnit(unit);
		}

		String desc = response.getJsonString("GoodsDesc");
		if (desc == null || "null".equals(desc.trim()))
		{
			productInfo.setDesc("");
		}
		else
		{
			productInfo.setDesc(desc);
		}

		NdFeeInfo feeInfo = new NdFeeInfo();

		String _feeType = response.getJsonString("FeeType");
		// A missing or blank FeeType counts as 0; with neither bit set, only the final else branch
		// runs and sets the shared fee fields.
		int feeType = _feeType == null || _feeType.trim().equals("".trim()) ? 0 : Integer.parseInt(_feeType);
		feeInfo.setFeeType(feeType);

		// bit 2: subscription fee info, bit 4: consumable fee info
		if ((feeType & 2) != 0)
		{
			// FeeInfo is delivered as a JSON string and reparsed here; a parse failure or a
			// missing AuthCntPerGoods or TimeLong leaves the subscription part unset, but the
			// product is still delivered.
			try {
				JSONObject _feeInfo = new JSONObject(response.getJsonString("FeeInfo"));

				NdFeeInfoSubscribe ndFeeInfoSubscribe = new NdFeeInfoSubscribe();
				ndFeeInfoSubscribe.setAuthCntPerGoods(_feeInfo.getInt("AuthCntPerGoods"));
				ndFeeInfoSubscribe.setTimeLong(_feeInfo.getInt("TimeLong"));
				feeInfo.setFeeInfoSubscribe(ndFeeInfoSubscribe);
				parseFeeFields(feeInfo, _feeInfo);

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		// This test is independent of the one above. FeeType 6 fills both the subscription and the
		// consumer parts, while FeeType 2 fills the subscription part and then also takes the else
		// branch below, which calls parseFeeFields on the same FeeInfo again.
		if ((feeType & 4) != 0) {

			try {
				JSONObject _feeInfo = new JSONObject(response.getJsonString("FeeInfo"));

				NdFeeInfoConsumer ndFeeInfoConsumer = new NdFeeInfoConsumer();
				ndFeeInfoConsumer.setBuyLimitPerUser(_feeInfo.getInt("BuyLimitPerUser"));
				String limitTimePeriod = _feeInfo.optString("LimitTimePeriod", null);
				// A missing, empty or "null" LimitTimePeriod gives an empty array; otherwise it is
				// split on commas, so "a,b" gives two entries.
				if (limitTimePeriod == null || limitTimePeriod.length() <= 0 || "null".equals(limitTimePeriod.trim())) {
					ndFeeInfoConsumer.setLimitTimePeriod(new String[] {});
				} else {
					ndFeeInfoConsumer.setLimitTimePeriod(limitTimePeriod.split(","));
				}
				ndFeeInfoConsumer.setStockCount(_feeInfo.getInt("StockCount"));
				feeInfo.setFeeInfoConsumer(ndFeeInfoConsumer);
				parseFeeFields(feeInfo, _feeInfo);

			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Reached whenever bit 4 is clear, including when bit 2 was set; it sets only the
			// Money and Limited fields.
			try {
				JSONObject jsonFeeInfo = new JSONObject(response.getJsonString("FeeInfo"));
				parseFeeFields(feeInfo, jsonFeeInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		productInfo.setFeeInfo(feeInfo);
		// Sent even when some fee parsing failed; the parts whose parsing threw are left unset on
		// feeInfo.
		deliverResult(response, errCode, productInfo);
		
	}
	
	private byte[] buildRequestBytes()
	{
		return new RequestPacket((byte) 0,
				command, context).pack(buildParams());
	}

	private HashMap<String, String> buildParams()
	{
		Logger.debug("TAG", "Set request parameters!", context);

		HashMap<String, String> params = new HashMap<String, String>();
		// The id is sent exactly as the caller passed it to requestProductInfo.
		params.put("ProductId", productId);
		return params;
	}
	
	public int requestProductInfo(String productId, Context context, NdCallbackListener<NdProductInfo> callback)
	{
		this.context = context;
		this.callback = callback;
		
		this.productId = productId;
		registerListeners();
		Logger.debug(logTag, "begin request data!", context);
		return sendRequest();
	}
}
