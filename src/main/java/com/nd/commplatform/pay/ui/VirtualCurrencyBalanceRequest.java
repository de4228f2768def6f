/*
 * Requests a virtual currency balance and turns the reply into an NdVirtualCurrencyBalance for the
 * caller's listener. requestBalance stores context and callback, builds a new RequestHandler and
 * sends a packet with no parameters; the id and its ResponseHolder go into pendingRequests. On
 * finish for that id, checkCallerStack unbinds the handler and validates the reply, and
 * notifyBalance reads the currency fields and balance, also updating SessionState's password flags
 * and cached balance. Start events with a nonzero total and error events report -2, empty or
 * invalid replies -3.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdVirtualCurrency;
import com.nd.commplatform.entry.NdVirtualCurrency.NdVirtualCurrencyType;
import com.nd.commplatform.entry.NdVirtualCurrencyBalance;

import java.text.DecimalFormat;
import java.util.HashMap;

public class VirtualCurrencyBalanceRequest extends BaseRequest{
	private final short command;
	private int requestId;
	private EncryptedJsonPacket response;
	private RequestHandler responseHandler;
	private HashMap<Integer, ResponseHolder> pendingRequests;
	
	public VirtualCurrencyBalanceRequest(){
		pendingRequests = new HashMap<Integer, ResponseHolder>();
		command = 621;
	}
	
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
	
	/**
	 * Unbinds the handler and drops the pending holder; any exception from either is printed and
	 * ignored, so result handling still goes on.
	 */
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
	 * The holder is fetched before cancelRequest removes it. Code 0 parses the balance, code 2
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
					notifyBalance(code);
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
	
	private int sendRequest(){
		ResponseHolder holder = new ResponseHolder();
		RequestManager request = RequestManager.getInstance();
		ResourceCache resCache = ResourceCache.getInstance();
		requestId = request.sendRequest(resCache.getString(command, NetConfig.gpUrl),
				buildRequestBody(), holder, null, responseHandler, context);
		pendingRequests.put(requestId, holder);
		return requestId;
	}

	private void notifyBalance(int code){
        SessionState.needCheckPayPassword = response.getJsonString("NeedCheckPayPassword");
        String hasPassword = response.getJsonString("HasPassword");
        // A missing HasPassword counts as having a password; otherwise only the trimmed value 1
        // gives true, so 0 or any other text gives false.
        SessionState.hasPassword = hasPassword == null ? true : hasPassword.trim().equals("1");
		NdVirtualCurrencyBalance balance = new NdVirtualCurrencyBalance();
        String name = response.getJsonString("Name");
		String ratio = response.getJsonString("Ratio");
		String unit = response.getJsonString("Unit");
		
		String type = response.getJsonString("Money");
		NdVirtualCurrencyType currencyType = NdVirtualCurrencyType.BEAN91;
		// Money that is missing, blank or 0 gives BEAN91, 1 gives CUSTOM, and any other value
		// keeps the BEAN91 default.
		if (type == null || type.trim().equals("".trim()) || type.equals("0")){
			currencyType = NdVirtualCurrencyType.BEAN91;
		}
		else if (type.equals("1")){
			currencyType = NdVirtualCurrencyType.CUSTOM;
		}
		NdVirtualCurrency currency = new NdVirtualCurrency();
		currency.setType(currencyType);
		currency.setName(name);
		// Ratio must be an integer string; a missing or non-numeric value makes parseInt throw out
		// of this method, so no result is delivered.
		currency.setRatio(Integer.parseInt(ratio));
		currency.setUnit(unit);
		
		balance.setCurrency(currency);
    	
        String strBalance = response.getJsonString("Balance");
        
        // Rounds a non-blank balance to two decimals with DecimalFormat, e.g. 7.5 becomes 7.50 and
        // 3 becomes 3.00.
        if (strBalance != null && !strBalance.trim().equals("".trim())){
        	double b = Double.parseDouble(strBalance);
        	DecimalFormat df = new DecimalFormat("0.00");
        	strBalance = df.format(b);
        }
        
        // The session cache takes the formatted string, or the raw null or blank value when no
        // number was given.
        SessionState.balance = strBalance;
        
        // Reparses the formatted text, so the numeric balance carries the same two-decimal
        // rounding as the cached string.
        if (strBalance != null && strBalance.length() > 0){
        	balance.setBalance(Double.parseDouble(strBalance));
        }
		deliverResult(response, code, balance);
	}
	
	private byte[] buildRequestBody(){
		// Packet type 0 is packed with no parameter map.
		RequestPacket requestPacket = new RequestPacket((byte) 0, command,	context);
		return requestPacket.pack();
	}
	
	/**
	 * Returns the id from the manager; the same id sits in requestId, which the listeners compare
	 * against.
	 */
	public int requestBalance(Context context, NdCallbackListener<NdVirtualCurrencyBalance> callback){
		this.context = context;
		this.callback = callback;
		setupHandler();
		Logger.debug(logTag, "begin request data!", context);
		return sendRequest();
	}
}
