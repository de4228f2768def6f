/*
 * Asks the server, with command 607 and the product id, whether the user owns a product and how it
 * is charged, and hands an NdProductOwnershipInfo to the caller's listener. requestOwnership
 * stores its arguments, builds a fresh RequestHandler whose listeners react only to the current
 * requestId, and sends the packed request. When the request finishes, checkCallerStack takes the
 * stored response holder, unbinds the handler, decodes the bytes and dispatches on the packet id.
 * Only id 0 reaches handleOwnership, which reads CanUse, ErrCode, ErrDesc and FeeType and, for
 * owned products, the AuthInfo object. Empty or invalid data yields -3, and start or error events
 * with a nonzero index yield -2.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdProductAuthInfo;
import com.nd.commplatform.entry.NdProductOwnershipInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductOwnershipRequest extends BaseRequest {
	
	private int appId;
	
	private String productId;
	
	private RequestHandler connector;
	
	/**
	 * Stays null until a response is decoded, so -2 results and the empty-data -3 result before
	 * any decode pass null as the packet.
	 */
	private EncryptedJsonPacket response;
	
	/**
	 * Overwritten by each send; events carrying any other id are ignored by the listeners.
	 */
	private int requestId;
	
	/**
	 * Holds each request's response holder from send until finish or cancel.
	 */
	private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();
	
	private final short commandId = 607;
	
	
	public int requestOwnership(int appId, String productId, Context context, NdCallbackListener<NdProductOwnershipInfo> callbackListener) {
		this.context = context;
		this.productId = productId;
		this.callback = callbackListener;
		this.appId = appId;
		registerListeners();
		
		Logger.info(logTag, "begin request data!", this.context);
		return sendRequest();
	}
	
	private void registerListeners() {
		connector = new RequestHandler();

		connector.setFinishListener(new RequestHandler.OnFinishListener() {
			@Override
			public void onFinish(int identifier_, int index) {
				if (identifier_ == requestId) {
					checkCallerStack(identifier_);
				}
			}
		});

		connector.setStartListener(new RequestHandler.OnStartListener() {
			@Override
			public void onStart(int identifier_, int index) {
				if (index != 0 && identifier_ == requestId) {
					deliverResult(response, -2, null);
				}
			}
		});

		connector.setErrorListener(new RequestHandler.OnErrorListener() {
			@Override
			public void onError(int identifier_, int index, Exception ex) {
				if (identifier_ == requestId && index != 0) {
					deliverResult(response, -2, null);
				}
			}
		});
	}
	
	private void applyFeeType(int feeType, final NdProductOwnershipInfo ownershipInfo) {
		ownershipInfo.setFeeType(feeType);
		ownershipInfo.setAuthInfo(null);
		
		// Auth info stays null, as set just above, when the product is not owned.
		if (!ownershipInfo.hasOwnership()) {
			// do not has the ownership
			return;
		}
		
		// Bits are tested in the order 2, 4, 1, so a value with several bits set takes the first
		// matching branch. Any JSONException, such as a missing AuthInfo, RemainCnt or Limited,
		// leaves auth info null.
		if ((feeType & 2) != 0) {
			try {
				JSONObject jsonObject = response.parseJson().getJSONObject("AuthInfo");
				NdProductAuthInfo authInfo = new NdProductAuthInfo();
				
				String remainCntString = jsonObject.getString("RemainCnt");
				// An empty, blank or non-numeric RemainCnt leaves the default count.
				if (remainCntString != null && !remainCntString.trim().equals("".trim())) {
					try {
						authInfo.setRemainCnt(Integer.parseInt(remainCntString));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				
				String startTimeString = jsonObject.optString("StartTime", null);
				// A JSON null read through optString comes back as the text "null", so it is
				// treated like a missing time.
				if (startTimeString != null && !"null".equals(startTimeString.trim())) {
					authInfo.setStartTime(startTimeString);
				}
				
				String endTimeString = jsonObject.optString("EndTime", null);
				if (endTimeString != null && !"null".equals(endTimeString.trim())) {
					authInfo.setEndTime(endTimeString);
				}
				
				parseLimit(authInfo, jsonObject);
				
				ownershipInfo.setAuthInfo(authInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		} else if ((feeType & 4) != 0) {
			try {
				JSONObject jsonObject = response.parseJson().getJSONObject("AuthInfo");
				NdProductAuthInfo authInfo = new NdProductAuthInfo();
				
				String remainCntString = jsonObject.getString("RemainCnt");
				if (remainCntString != null && !remainCntString.trim().equals("".trim())) {
					try {
						authInfo.setRemainCnt(Integer.parseInt(remainCntString));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				
				parseLimit(authInfo, jsonObject);
				
				ownershipInfo.setAuthInfo(authInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if ((feeType & 1) != 0) {
			try {
				JSONObject jsonObject = response.parseJson().getJSONObject("AuthInfo");
				NdProductAuthInfo authInfo = new NdProductAuthInfo();
				// Fee type 1 carries no count from the server and always gets -1.
				authInfo.setRemainCnt(-1);

				parseLimit(authInfo, jsonObject);
				
				ownershipInfo.setAuthInfo(authInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void parseLimit(NdProductAuthInfo authInfo, JSONObject jsonObject) throws JSONException {
		int canUseNow = jsonObject.getInt("Limited");
		// Any nonzero Limited value marks the product usable on this device.
		authInfo.setUsableOnCurrentDevice(canUseNow != 0);
	}
	
	private void cancelRequest() {
		try {
			RequestManager.getInstance().bindHandler(requestId, null);
			pendingRequests.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void checkCallerStack(int requestId) {
		// The holder is read before cancelRequest removes it from the map.
		final ResponseHolder responseHolder = pendingRequests.get(requestId);
		cancelRequest();
		
		if (responseHolder.getData() == null || responseHolder.getData().length == 0) {
			deliverResult(this.response, -3, null);
			return;
		}
		
		this.response = new EncryptedJsonPacket(responseHolder.getData());
		if (!response.isValid()) {
			Logger.error(logTag, "Invalid data!", this.context);
			deliverResult(this.response, -3, null);
			return;
		}
		int errorCode = this.response.getId();
		switch (errorCode) {
			case 0:
				Logger.info(logTag, "success request data!", this.context);
				handleOwnership(errorCode);
				break;
			case 2:
				Logger.error(logTag, "this error code is " + errorCode, this.context);
				// Code 2 also clears the shared payment flag in SessionState before reporting.
				SessionState.paymentFlag = false;
				deliverResult(this.response, errorCode, null);
				break;
			default:
				Logger.error(logTag, "this error code is " + errorCode, this.context);
				deliverResult(this.response, errorCode, null);
				break;
		}
	}
	
	private int sendRequest() {
		ResponseHolder responseHolder = new ResponseHolder();
		requestId = RequestManager.getInstance()
				.sendRequest(
						ResourceCache.getInstance().getString(commandId,
								NetConfig.gpUrl), buildRequestBody(),
						responseHolder, null, connector, context);
		pendingRequests.put(requestId, responseHolder);
		return requestId;
	}
	
	private void handleOwnership(int errorCode) {
		NdProductOwnershipInfo ownership = new NdProductOwnershipInfo();
		ownership.setProductId(productId);
		String hasString = response.getJsonString("CanUse");
		boolean hasOwnership;
		// Only a CanUse value of "1", after trimming, counts as owned.
		if (hasString != null && hasString.trim().equals("1")) {
			hasOwnership = true;
		} else {
			hasOwnership = false;
		}
		ownership.setOwnership(hasOwnership);
		if (!hasOwnership) {
			// failure reason
			String errorCodeString = response.getJsonString("ErrCode"); 
			
			// Failure reasons are kept to 0..3: a missing or unparsable ErrCode and any value
			// above 3 or below 0 become 3, so "7" gives 3 and "2" stays 2.
			int ownershipFailureReason = 3;
			try {
				ownershipFailureReason = Integer.parseInt(errorCodeString);
			} catch (Exception e) {
			}
			if (ownershipFailureReason > 3) {
				ownershipFailureReason = 3;
			}
			if (ownershipFailureReason < 0) {
				ownershipFailureReason = 3;
			}
			ownership.setErrorCode(ownershipFailureReason);
			ownership.setErrorDesc(response.getJsonString("ErrDesc"));
		} else {
			ownership.setErrorCode(0);
			ownership.setErrorDesc("");
		}
		
		// A FeeType other than "1", "2" or "4" skips applyFeeType, leaving fee type and auth info
		// as a new NdProductOwnershipInfo holds them.
		String feeTypeString = response.getJsonString("FeeType");
		if (feeTypeString.equals("1")) {
			applyFeeType(1, ownership);
		} else if (feeTypeString.equals("2")) {
			applyFeeType(2, ownership);
		} else if (feeTypeString.equals("4")) {
			applyFeeType(4, ownership);
		}
		
		deliverResult(response, errorCode, ownership);
	}
	
	private byte[] buildRequestBody() {
		return new RequestPacket((byte) 0, (short) 607,
				context).pack(buildParams());
	}
	
	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", this.context);
		HashMap<String, String>  params = new HashMap<String, String>();
		params.put("ProductId", productId);
		return params;
	}
}
