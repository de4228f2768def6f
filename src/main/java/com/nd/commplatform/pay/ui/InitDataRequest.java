/*
 * Sends command 16 with the device IMSI and reports the server reply to the caller. The listener,
 * pending-request and parsing steps match AccountLoginRequest. Only the handling of the packet id
 * differs: 0 stores AppName in SessionState and delivers AppName and HasPhoneNum, and a first 1002
 * saves the PubKey from the reply and sends the same request again. All other ids are delivered
 * unchanged. firstAttempt is never reset, so one instance retries at most once.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class InitDataRequest extends BaseRequest{
	
	private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();//请求记录
	/**
	 * Cleared after the single public-key retry; a second 1002 reply goes to the caller instead.
	 */
	private boolean firstAttempt = true;
	private int	requestId;
	private EncryptedJsonPacket response;
	private RequestHandler	requestHandler;
	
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
	
	//获取加密公钥
		private void fetchPublicKey() {
			// Takes PubKey from the 1002 reply and stores it through DeviceInfo before resending,
			// so the key is saved before the new packet is built.
			Logger.warn(
					"Login",
					"Public key is invalid!", context);
			String pubKey = response
					.getJsonString("PubKey");
			DeviceInfo.savePublicKey(context, pubKey);
			// Resending replaces requestId and adds a new pending entry, so the listeners now
			// match only the new request's events.
			sendRequest();
		}
		
		//缓存栈,防止连续发请求错乱,每个请求都有唯一id标识
		private void checkCallerStack(int requestId) {
			// The holder is read before removePendingRequest drops its entry, otherwise the
			// received bytes would be lost.
			ResponseHolder responseHolder = pendingRequests.get(requestId);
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
					resultCode = response.getId();
					switch (resultCode) {
					case 0: {
						Logger.info(logTag, "success request data!", context);
						// saveAppInfo performs the success delivery itself, so this branch does
						// not call deliverResult directly.
						saveAppInfo(resultCode);
						
					}
						break;
					case 2:
						Logger.warn(
								logTag,
								"this error code is "+ resultCode, context);
						deliverResult(response, resultCode, null);
						break;
					case 1002:
						// fetchPublicKey sends the retry before the flag is cleared; the flag then
						// stops any later 1002 from retrying.
						if (firstAttempt) {
							fetchPublicKey();
							firstAttempt = false;
						} else
							deliverResult(response, resultCode, null);
						break;
					// 16001 is passed straight to the caller without the warning log used by the
					// default branch.
					case 16001:
						deliverResult(response, resultCode, null);
						break;
					default:
						Logger.warn(
								logTag,
								"this error code is "+ resultCode, context);
						deliverResult(response, resultCode, null);
						break;
					}
				}
			}
		}
    	
    private void removePendingRequest() {
			try {
				RequestManager.getInstance().bindHandler(requestId,
						null);
				this.pendingRequests.remove(requestId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    
    private void saveAppInfo(int resultCode) {
    	String phoneNum = response
    				.getJsonString("HasPhoneNum");
    			String appName = response
    					.getJsonString("AppName");
    			if (appName != null) {
    				SessionState.appName = appName;
    			}
    			// Index 0 holds AppName and index 1 holds HasPhoneNum; AppName goes into the array
    			// even when it is null, though SessionState keeps only a non-null name.
    			String[] infoArray = { appName, phoneNum };
    			deliverResult(response, resultCode, infoArray);
	}
    
    private int sendRequest(){
    	
    	ResponseHolder responseHolder = new ResponseHolder();
    	requestId = RequestManager.getInstance().sendRequest(
    			ResourceCache.getInstance().getString(16, NetConfig.payUrl),
    			buildRequestBody(),responseHolder, null, requestHandler, context);
    	pendingRequests.put(requestId, responseHolder);
    	
    	return requestId;
    }
    
    private byte[] buildRequestBody() {
    	// Packet type 0 here, against type 2 in AccountLoginRequest.
    	byte[] retbuf = new RequestPacket(
				(byte) 0, (short)16, context).pack(buildParams());
		return retbuf;
	}
    
    private HashMap<String, String> buildParams() {
		String format = "Set request parameters!";
		Logger.info("TAG", format, context);
		
		// ParamMap is returned where a HashMap<String, String> is declared, so it is a HashMap
		// subtype filled through putParam.
		ParamMap params = new ParamMap();
		params.putParam("IMSI", AppInfo.getImsi(context));

		return params;
	}
    
	/**
	 * Returns nothing, unlike AccountLoginRequest.start, so callers cannot read the request id.
	 */
	public void start(Context context,NdCallbackListener listener){
		
		this.context = context;
		this.callback = listener;
		initListeners();
		String format = "begin request data!";
		Logger.info(logTag, format, context);
		sendRequest();
		
	}

}
