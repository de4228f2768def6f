/*
 * Sends a use request for an app id, product id and use count, then turns the encrypted JSON reply
 * into an NdProductUseResult for the caller's listener. requestUse stores the arguments, builds a
 * fresh RequestHandler and sends the packed body; the returned id is kept in requestId and its
 * ResponseHolder in pendingRequests. When the handler reports finish for that id, checkCallerStack
 * unbinds the handler, drops the holder and checks the reply, and notifyUseResult parses success,
 * fee type and auth info. Start events with a nonzero total and error events for the id report -2
 * instead, and an empty or invalid reply reports -3.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdProductAuthInfo;
import com.nd.commplatform.entry.NdProductUseResult;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductUseRequest extends BaseRequest{
	/**
	 * Command number; it picks the URL through ResourceCache and is written into the request
	 * packet.
	 */
	private final short command;
	private int requestId;
	/**
	 * Decoded reply, set only in checkCallerStack, so the start and error listeners pass whatever
	 * it held before, which is null on a first request.
	 */
	private EncryptedJsonPacket response;
	private RequestHandler responseHandler;
	/**
	 * Maps each sent request id to the holder its reply bytes land in; cancelRequest removes the
	 * entry once the reply is handled.
	 */
	private HashMap<Integer, ResponseHolder> pendingRequests;
	
	private int appId;
	private String productId;
	private int useCount;
	private String extParam;
	
	
	
	public ProductUseRequest(){
		pendingRequests = new HashMap<Integer, ResponseHolder>();
		command = 608;
	}
	
	/**
	 * Each call builds a new handler; the listeners read requestId when an event arrives, so only
	 * events for the most recently sent id act.
	 */
	private void setupHandler(){
        responseHandler = new RequestHandler();
        responseHandler.setFinishListener(new RequestHandler.OnFinishListener(){
            public void onFinish(int rqId, int size){
	            if (rqId == requestId){
	            	checkCallerStack(rqId);
	            }
            }
        });
        
        responseHandler.setStartListener(new RequestHandler.OnStartListener(){
			public void onStart(int rqId, int total) {
				// A start event with a nonzero second argument is reported as -2; a start with 0
				// passes without effect.
				if (total != 0 && rqId == requestId){
					deliverResult(response, -2, null);
				}	
				
			}
        });
        
        responseHandler.setErrorListener(new RequestHandler.OnErrorListener(){
            public void onError(int rqId, int status, Exception e){
	            // Errors with status 0 are ignored; any other status for this id reports -2.
	            if (rqId == requestId && status != 0){
	            	deliverResult(response, -2, null);
	            }
            }
        });
	}
	
	/**
	 * Reads the required integer Limited: any nonzero value marks the product usable on the
	 * current device and 0 marks it not; a missing or non-numeric key makes getInt throw
	 * JSONException, which the callers catch.
	 */
	private void parseAuthInfo(NdProductAuthInfo authInfo, JSONObject authObj) throws JSONException{
		int limited = authObj.getInt("Limited");
		authInfo.setUsableOnCurrentDevice(limited != 0);
	}
	
	/**
	 * Forwards a non-blank UseSign from the reply through a new SignUsageRequest with no listener;
	 * a missing or blank value sends nothing.
	 */
	private void sendUseSign(){
        String useSign = response.getJsonString("UseSign");
        if (useSign != null && !useSign.trim().equals("".trim())){
    		SignUsageRequest signUsageRequest = new SignUsageRequest();
    		signUsageRequest.requestUseSign(useSign, context, null);
        }
	}
	
	/**
	 * The holder is fetched before cancelRequest removes it from the map. Missing or empty bytes,
	 * or a packet failing isValid, give -3; otherwise the packet id is the result code: 0 goes on
	 * to notifyUseResult, 2 also sets SessionState.paymentFlag to false, and any other code is
	 * delivered as-is with a null result.
	 */
	private void checkCallerStack(int requestId){
		ResponseHolder holder = pendingRequests.get(requestId);
		cancelRequest();
		if (holder.getData() == null || holder.getData().length == 0){
			deliverResult(response, -3, null);
		}
		else{
			response = new EncryptedJsonPacket(holder.getData());
			if (!response.isValid()){
				Logger.error(logTag, "Invalid data!", context);
				deliverResult(response, -3, null);
			}
			else{
				int code = response.getId();
				switch (code) {
				case 0:
					Logger.debug(logTag, "success request data!", context);
					notifyUseResult(code);
					break;
				case 2:{
					Logger.error(logTag, "this error code is " + code, context);
					SessionState.paymentFlag = false;
					deliverResult(response, code, null);
					break;
				}
				default:
					Logger.error(logTag, "this error code is " + code, context);
					deliverResult(response, code, null);
					break;
				}
			}
		}
	}
	
	private void cancelRequest(){
		try{
			RequestManager.getInstance().bindHandler(requestId, null);
			pendingRequests.remove(requestId);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * CanUse of 1 or 0 sets success, and any other value leaves the object's default; ErrDesc is
	 * copied only when not successful. FeeType bits pick the auth info: bit 2 reads RemainCnt,
	 * StartTime, EndTime and Limited; otherwise bit 4 reads RemainCnt and Limited; otherwise bit 1
	 * sets RemainCnt to -1 and reads Limited. Example: FeeType 6 has both bits 2 and 4 set, but
	 * only the bit 2 branch runs.
	 */
	private void notifyUseResult(int code){
		NdProductUseResult useResult = new NdProductUseResult();
        String canUse = response.getJsonString("CanUse");
        if (canUse != null && !canUse.trim().equals("".trim())){
        	if (canUse.equals("1")){
        		useResult.setSuccess(true);
        	}
        	else if (canUse.equals("0")){
        		useResult.setSuccess(false);
        	}
        }
        if (!useResult.isSuccess()){
	        String errDesc = response.getJsonString("ErrDesc");
	        useResult.setErrDesc(errDesc);
        }
        int feeType = 0;
        String strFeeType = response.getJsonString("FeeType");
        // A missing or blank FeeType counts as 0, so no auth info is attached; a non-numeric value
        // makes parseInt throw NumberFormatException out of this method before any result is
        // delivered.
        if (strFeeType == null || strFeeType.trim().equals("".trim())){
        	feeType = 0;
        }
        else{
        	feeType = Integer.parseInt(strFeeType);
        }
        useResult.setFeeType(feeType);
        
        if ((feeType & 2) != 0){
        	try {
	        	// JSON errors here, such as a missing AuthInfo or RemainCnt, are only printed, and
	        	// the result is then delivered without auth info.
	        	JSONObject authObj = response.parseJson().getJSONObject("AuthInfo");
	        	NdProductAuthInfo authInfo = new NdProductAuthInfo();
	        	
	        	String remainCnt = authObj.getString("RemainCnt");
	        	if (remainCnt != null && !remainCnt.trim().equals("".trim())){
	        		try {
	        			authInfo.setRemainCnt(Integer.parseInt(remainCnt));
	        		} catch (NumberFormatException e) {
	        			e.printStackTrace();
	        		}
	        	}
	        	
	        	// optString with a null fallback yields null for a missing key, and the literal
	        	// text null is also skipped, so a time is set only when the reply carries another
	        	// value.
	        	String startTime = authObj.optString("StartTime", null);
	        	if (startTime != null && !"null".equals(startTime.trim())){
		        	authInfo.setStartTime(startTime);
	        	}
	        	String endTime = authObj.optString("EndTime", null);
	        	if (endTime != null && !"null".equals(endTime.trim())){
	        		authInfo.setEndTime(endTime);
	        	}
	        	
	        	parseAuthInfo(authInfo, authObj);
	        	
	        	useResult.setProductAuthInfo(authInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        else if ((feeType & 4) != 0){
        	try {
	        	JSONObject authObj = response.parseJson().getJSONObject("AuthInfo");
	        	NdProductAuthInfo authInfo = new NdProductAuthInfo();
	        	
	        	String remainCnt = authObj.getString("RemainCnt");
	        	if (remainCnt != null && !remainCnt.trim().equals("".trim())){
	        		try {
	        			authInfo.setRemainCnt(Integer.parseInt(remainCnt));
	        		} catch (NumberFormatException e) {
	        			e.printStackTrace();
	        		}
	        	}
	        	
	        	parseAuthInfo(authInfo, authObj);
	        	      	
	        	useResult.setProductAuthInfo(authInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        else if ((feeType & 1) != 0){
        	try {
	        	JSONObject authObj = response.parseJson().getJSONObject("AuthInfo");
	        	NdProductAuthInfo authInfo = new NdProductAuthInfo();
	        	
	        	// For this fee type the reply's RemainCnt is not read; -1 is stored as the
	        	// remaining count.
	        	authInfo.setRemainCnt(-1);

	        	parseAuthInfo(authInfo, authObj);
	        	      	
	        	useResult.setProductAuthInfo(authInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        
        // The use sign is sent before the result reaches the listener, and both happen even when
        // auth parsing failed.
        sendUseSign();
		deliverResult(response, code, useResult);
	}
	
	/**
	 * Sends the packed body to the URL looked up for this command with no extra headers, and
	 * records the holder under the returned id so checkCallerStack can find the reply bytes.
	 */
	private int sendRequest(){
		ResponseHolder holder = new ResponseHolder();
		RequestManager request = RequestManager.getInstance();
		ResourceCache resCache = ResourceCache.getInstance();
		requestId = request.sendRequest(resCache.getString(command, NetConfig.gpUrl),
				buildRequestBody(), holder, null, responseHandler, context);
		pendingRequests.put(requestId, holder);
		return requestId;
	}
	
	private byte[] buildRequestBody(){
		// Packet type 2 carries the parameter map, whereas the balance request packs type 0 with
		// no map.
		RequestPacket requestPacket = new RequestPacket((byte) 2, command,	context);
		return requestPacket.pack(buildParams());
	}
	
	/**
	 * Numbers go as decimal strings, e.g. useCount 5 becomes 5; ExtParam is left out when null,
	 * while a null productId is still put into the map.
	 */
	private HashMap<String, String> buildParams(){
		Logger.debug("TAG", "Set request parameters!", context);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AppId", String.valueOf(appId));
		params.put("ProductId", productId);
		params.put("UseCnt", String.valueOf(useCount));
		if (extParam != null){
			params.put("ExtParam", extParam);
		}
		return params;
	}
	
	/**
	 * Stores every argument before sending, since buildParams and the packet read these fields;
	 * returns the id from the manager, the same id the listeners compare against.
	 */
	public int requestUse(int appId, String productId, int useCount, String extParam, 
			Context context, NdCallbackListener<NdProductUseResult> callback){
		this.context = context;
		this.callback = callback;
		this.appId = appId;
		this.productId = productId;
		this.useCount = useCount;
		this.extParam = extParam;
		setupHandler();
		Logger.debug(logTag, "begin request data!", context);
		return sendRequest();
	}
	
}
