/*
 * Sends a pay request for a product id and count with an optional description, and reports an
 * NdVirtualPayResult to the caller's listener. requestPay stores the arguments, builds a new
 * RequestHandler and sends a type 2 packet of those parameters; the returned id and its holder are
 * kept in pendingRequests. When the finish event for that id arrives, checkCallerStack unbinds the
 * handler and validates the reply, and notifyPayResult reads CanBuy, the error fields, the balance
 * and the order serial. Start events with a nonzero total and error events report -2, empty or
 * invalid replies -3.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdVirtualPayResult;

import java.util.HashMap;

public class VirtualPayRequest extends BaseRequest{
	private final short command;
	private int requestId;
	private EncryptedJsonPacket response;
	private RequestHandler responseHandler;
	private HashMap<Integer, ResponseHolder> pendingRequests;
	private String productId;
	private int productCount;
	private String payDescription;
	
	public VirtualPayRequest(){
		pendingRequests = new HashMap<Integer, ResponseHolder>();
		command = 622;
	}
	
	/**
	 * Each call replaces the handler; the listeners read requestId when an event arrives, so only
	 * events for the latest sent id act.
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
				if (total != 0 && rqId == requestId){
					deliverResult(response, -2, null);
				}	
				
			}
        });
        
        responseHandler.setErrorListener(new RequestHandler.OnErrorListener(){
            public void onError(int rqId, int status, Exception e){
	            if (rqId == requestId && status != 0){
	            	deliverResult(response, -2, null);
	            }
            }
        });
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
	 * The holder is fetched before cancelRequest removes it. Code 0 builds the pay result, code 2
	 * also sets SessionState.paymentFlag to false, and other codes are delivered as-is with a null
	 * result.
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
					notifyPayResult(code);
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
	
	/**
	 * Records the holder under the id the manager returns, so checkCallerStack can read the reply
	 * bytes on finish.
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
	
	/**
	 * canBuy starts false, so only CanBuy equal to 1 makes it true; a missing, blank or other
	 * value leaves it false and the error fields are read.
	 */
	private void notifyPayResult(int code){
		NdVirtualPayResult payResult = new NdVirtualPayResult();
        String canBuy = response.getJsonString("CanBuy");
        payResult.setCanBuy(false);
        if (canBuy != null && !canBuy.trim().equals("".trim())){
        	if (canBuy.equals("1")){
        		payResult.setCanBuy(true);
        	}
        	else if (canBuy.equals("0")){
        		payResult.setCanBuy(false);
        	}
        }
        if (!payResult.isCanBuy()){
	        String errDesc = response.getJsonString("ErrDesc");
	        payResult.setErrDesc(errDesc);
	        // ErrCode is optional: a missing or non-numeric value is caught and printed, and the
	        // result's error code stays unset.
	        try{
	        	String strErrCode = response.getJsonString("ErrCode");
	        	int errorCode = Integer.parseInt(strErrCode);
	        	payResult.setErrorCode(errorCode);
	        } catch (Exception e) {
				e.printStackTrace();
			}
        }
        
        String balance = response.getJsonString("Balance");
        // The raw balance string, possibly null, replaces SessionState.balance unformatted,
        // whereas the balance request rounds it to two decimals first.
        SessionState.balance = balance;
        if (balance != null && balance.length() > 0){
        }
        
        String orderSerial = response.getJsonString("OrderSerial");
        // A missing OrderSerial becomes an empty string, so the result never carries null there.
        if (orderSerial == null){
        	orderSerial = "";
        }
        payResult.setOrderSerial(orderSerial);
		deliverResult(response, code, payResult);
	}
	
	private byte[] buildRequestBody(){
		// Type 2 packs the parameter map built below.
		RequestPacket requestPacket = new RequestPacket((byte) 2, command,	context);
		return requestPacket.pack(buildParams());
	}
	
	/**
	 * ProductCount goes as a decimal string, e.g. 3 becomes 3; PayDescription is left out when
	 * null, while a null productId is still put into the map.
	 */
	private HashMap<String, String> buildParams(){
		Logger.debug("TAG", "Set request parameters!", context);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ProductId", productId);
		params.put("ProductCount", String.valueOf(productCount));
		if (payDescription != null){
			params.put("PayDescription", payDescription);
		}
		return params;
	}
	
	/**
	 * Stores every argument before sending, since buildParams reads these fields; returns the id
	 * from the manager, the same id the listeners compare against.
	 */
	public int requestPay(String productId, int productCount, String payDescription, 
			Context context, NdCallbackListener<NdVirtualPayResult> callback){
		this.context = context;
		this.callback = callback;
		this.productId = productId;
		this.productCount = productCount;
		this.payDescription = payDescription;
		setupHandler();
		Logger.debug(logTag, "begin request data!", context);
		return sendRequest();
	}
     
}
