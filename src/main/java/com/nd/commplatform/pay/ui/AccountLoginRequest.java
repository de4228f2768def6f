/*
 * Sends a command-95 packet carrying the channel id and debug flag, and turns the reply into a
 * result for the caller's listener. start stores the context and callback, attaches start, finish
 * and error listeners to a new RequestHandler, then sends. The returned id goes into requestId,
 * and its ResponseHolder goes into pendingRequests. When the finish event for that id arrives, the
 * holder's bytes are parsed as an EncryptedJsonPacket; on full success SessionState is filled and
 * AccountStore3 is saved. Results are delivered through deliverResult: -2 for failing start or
 * error events, -3 for empty or invalid data, otherwise the server code.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class AccountLoginRequest extends BaseRequest<Object> {
	
	/**
	 * Id of the latest send; every listener ignores events whose command id differs from it.
	 */
	private int	requestId;
	private final short   commandId = 95;
	private RequestHandler	requestHandler;
	/**
	 * Last parsed reply; it stays null until a finish event brings non-empty data.
	 */
	private EncryptedJsonPacket response;
	private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();
	
	
	private void initListeners(){
		
		requestHandler = new RequestHandler();
		requestHandler.setFinishListener(new RequestHandler.OnFinishListener() {
			
			@Override
			public void onFinish(int dwCommandID, int dwAuxData) {
				if (dwCommandID == requestId) {
					checkCallerStack(dwCommandID);
				}
				
			}
		});
		
		requestHandler.setStartListener(new RequestHandler.OnStartListener() {
			
			@Override
			public void onStart(int dwCommandID, int dwAuxData) {
				// A nonzero aux value on the start event is reported as failure code -2 for the
				// current request only.
				if (dwAuxData != 0) {
					if(dwCommandID == requestId){
						deliverResult(response, -2, null);
						return;
					}
				}
			}
		});
		
		requestHandler.setErrorListener(new RequestHandler.OnErrorListener() {
			
			@Override
			public void onError(int dwCommandID, int dwAuxData,
					Exception ex) {
				if (dwCommandID == requestId && dwAuxData != 0) {
					deliverResult(response, -2, null);
				}
			}
		});
	}
	
	/**
	 * Reads ResultCode from the JSON body: a missing value counts as 0 and a non-numeric one such
	 * as "abc" becomes 2001. The session fields are filled only when the result is 0.
	 */
	private int handleResult() {
		int resultCode = 0;
		String strCode = response.getJsonString("ResultCode");
		if (strCode != null) {
			try {
				resultCode = Integer.parseInt(strCode);
			} catch (Exception e) {
				resultCode = 2001;
			}
		}
		
		if (resultCode == 0) {
			SessionState.uin = response
			.getJsonString("Uin");
			SessionState.userName = response
			.getJsonString("UserName");
			SessionState.nickName = response
			.getJsonString("NickName");

			SessionState.cachePath = response
			.getJsonString("CheckSum");
			String flag = response
			.getJsonString("HasSetPassword");

			// A missing HasSetPassword counts as set; otherwise only "1" after trimming is true,
			// so " 1 " gives true and "0" gives false.
			SessionState.hasSetPassword = flag == null ? true : flag
			.trim().equals("1");

			SessionState.loggedIn = true;
			SessionState.paymentFlag = true;
			// Has to run after userName is assigned above, because it persists
			// SessionState.userName.
			saveUserInfo();
		}
		return resultCode;
	}
	
	private void saveUserInfo() {
		AccountStore3.setUserName(context, SessionState.userName);
		AccountStore3.setPublicKey(context, DeviceInfo.getPublicKey(context));
		AccountStore3.save(context);
	}
	
    private int sendRequest(){
    	
    	ResponseHolder responseHolder = new ResponseHolder();
    	// ResourceCache resolves the URL from the same command id and NetConfig.payUrl, so the
    	// endpoint and the packet command stay paired.
    	requestId = RequestManager.getInstance().sendRequest(
    			ResourceCache.getInstance().getString(commandId,NetConfig.payUrl),
    			buildRequestBody(), responseHolder, null, requestHandler, context);
    	// The holder is filed under the returned id so the finish handler can find the bytes
    	// received for this request.
    	pendingRequests.put(requestId, responseHolder);
    	
    	return requestId;
    }
    
    private byte[] buildRequestBody() {
    	
		// Packs the parameters into a packet of type 2 with command 95.
		byte[] retbuf = new RequestPacket((byte) 2,
				commandId, context).pack(buildParams());
		return retbuf;
	}
    
    private HashMap<String, String> buildParams() {
		String format = "Set request parameters!";
		Logger.info("TAG", format, context);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ChannelId", ChannelUtil.getChannelId(context));
		params.put("IsDebug", SessionState.isDebug ? "1" : "0");
		return params;
	}
    
    /**
     * The argument always equals the requestId field here, because onFinish calls this only on a
     * match; removePendingRequest uses the field.
     */
    private void checkCallerStack(int requestId) {
		ResponseHolder responseHolder = pendingRequests.get(requestId);
		// Detaches the handler from this id and drops the map entry before any result is
		// delivered; the local holder still keeps the received data.
		removePendingRequest();
		int resultCode;
		if ((responseHolder.getData() == null)
				|| (responseHolder.getData().length == 0)) {
			resultCode = -3;
			deliverResult(response, resultCode, null);
		} else {
			response = new EncryptedJsonPacket(responseHolder.getData());
			if (!response.isValid()) {
				Logger.warn(logTag, "Invalid data!", context);
				resultCode = -3;
				deliverResult(response, resultCode, null);
			} else {
				// The packet id is the first result code: 2 only clears SessionState.paymentFlag,
				// 0 goes on to the ResultCode in the body, and any other value clears
				// AccountStore3.
				resultCode = response.getId();
				switch (resultCode) {
				case 2:
					Logger.warn(
							logTag,
							"this error code is "+ resultCode, context);
					SessionState.paymentFlag = false;
					break;
				case 0: {
					Logger.info(logTag, "success request data!", context);
	    			
	    			int err = handleResult();
					// A nonzero body code replaces the packet code: packet 0 with ResultCode 1005
					// delivers 1005 and clears the stored account.
					if (err != 0) {
						AccountStore3.clear(context);
						resultCode = err;
					}else{
						onSuccess();
					}
				}
					break;
				default:
					Logger.warn(
							logTag,
							"this error code is "+ resultCode, context);
					AccountStore3.clear(context);
					break;
				}
				// Runs for every valid packet, so each switch branch delivers exactly once, here.
				deliverResult(response,resultCode,null);
			}
		}
	}
    
    private void onSuccess(){}
    
    private void removePendingRequest() {
		try {
			RequestManager.getInstance().bindHandler(requestId,
					null);
			this.pendingRequests.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
	public AccountLoginRequest() {
		pendingRequests = new HashMap<Integer, ResponseHolder>();
	}
    
	public int start(Context context,NdCallbackListener<Object> listener){
		
		this.context = context;
		this.callback = listener;
		initListeners();
		String format = "begin request data!";
		Logger.info(logTag, format, context);
		return sendRequest();
		
	}

}
