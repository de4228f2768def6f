/*
 * Fetches channel information from the pay server for one caller and reports the outcome through
 * the inherited callback. requestChannelInfo stores the context and callback, registerCallbacks
 * builds a RequestHandler, and sendRequest hands the packed body, a fresh ResponseHolder and that
 * handler to RequestManager, keeping the holder under the returned id. When the handler reports
 * finish for the current id, checkCallerStack takes the holder, unbinds it, parses the bytes and
 * passes a result code to deliverResult: -2 for a start or error event with a nonzero flag, -3 for
 * empty or unparsable data, otherwise the server's header id.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class ChannelInfoRequest extends BaseRequest {
	/**
	 * Id of the most recent send. Every listener compares against it, so events for an id from an
	 * earlier call on this instance are ignored.
	 */
	private int requestId;
	
	private RequestHandler listener;
	
	private EncryptedJsonPacket response;
	/**
	 * 
	 * ResponseHolder 内存在接收到的数据
	 */
	private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();
	
	
	
	private final short commandId;
	
	public ChannelInfoRequest(){
		super();
		commandId = 0x61;
	}
	
	
	private void registerCallbacks() {
		listener = new RequestHandler();
		listener.setFinishListener(new RequestHandler.OnFinishListener() {
			
			@Override
			public void onFinish(int requestId, int originId) {
				if (ChannelInfoRequest.this.requestId == requestId) {
					checkCallerStack(requestId);
				}
			}
		});

		listener.setStartListener(new RequestHandler.OnStartListener() {
			
			@Override
			public void onStart(int requestId, int startFlag) {
				if(startFlag == 0){
					
				}else{
					if (ChannelInfoRequest.this.requestId == requestId) {
						deliverResult(response, -2, null);
					}
				}
				
			}
		});
		listener.setErrorListener(new RequestHandler.OnErrorListener() {
			
			@Override
			public void onError(int requestId, int resultFlag, Exception cause) {
				if (ChannelInfoRequest.this.requestId == requestId) {
					if(resultFlag == 0){
				
					}else{
						deliverResult(response, -2, null);
					}
				}
			}
		});
	}
	
	private void unregisterCallbacks() {
		try {
			// The handler is unbound from the id, and the holder is dropped so the
			// map keeps only live requests.
			RequestManager.getInstance().bindHandler(requestId, null);
			pendingRequests.remove(requestId);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void checkCallerStack(int requestId){
		
		// The holder must be read before unregisterCallbacks, because that call removes it from
		// pendingRequests.
		ResponseHolder holder = pendingRequests.get(requestId);
		
		unregisterCallbacks();
		
		/**
		 * 如果没有收到数据，则返回错误码 -3
		 */
		if(holder.getData() == null || holder.getData().length == 0){
			deliverResult(response, -3, null);
			return ;
		}
		
		response = new EncryptedJsonPacket(holder.getData());
		/**
		 * 如果解析的数据异常
		 */
		if (response.isValid() == false) {
			Logger.error(logTag, "Invalid data!", context);
			deliverResult(response, -3, null);
			return;
		}
		
		/**
		 * 如果解析的数据成功，从headerId字段取得返回码
		 */
		int headerId = response.getId();
		// Codes other than 0 are logged as errors but still delivered unchanged. Code 2 also
		// clears the shared SessionState.paymentFlag.
		switch(headerId){
		
			case 0:
				Logger.debug(logTag, "success request data!", context);
				break;
			
			case 2:
				Logger.error(logTag, "this error code is " + headerId, context);
				SessionState.paymentFlag = false;
				break;
				
				default:
					Logger.error(logTag, "this error code is " + headerId, context);
					break;
		}
				

		deliverResult(response, headerId, null);
	}
	
	
	private int sendRequest(){
		ResponseHolder holder = new ResponseHolder();
		RequestManager requestManager = RequestManager.getInstance();
		
		ResourceCache resourceCache = ResourceCache.getInstance();
		
		requestId = requestManager.sendRequest(resourceCache.getString(commandId, NetConfig.payUrl),
				buildRequestBody(), holder, null, listener, context);
		
		pendingRequests.put(requestId, holder);
		
		return requestId;
	}
	
	
	private byte[] buildRequestBody() {
		RequestPacket packet = new RequestPacket((byte) 0, commandId, context);
		return packet.pack(buildParams());
	}
	
	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		ParamMap params = new ParamMap();
		// The parameters are the device IMEI, fixed platform values and the channel id read from
		// ChannelUtil. No caller input goes into the body.
		params.add("IMEI", DeviceInfo.getImei(context));
		params.add("Platform", "8");
		params.add("PlatformVersion", "1.8.1.1");
		params.add("ChannelId", ChannelUtil.getChannelId(context));
		return params;

	}
	
	public int requestChannelInfo(Context context, NdCallbackListener callback){
		this.context = context;
		this.callback = callback;
		
		// The handler must exist before sendRequest, which passes the listener field to
		// RequestManager. Each call builds a new handler.
		registerCallbacks();
		
		Logger.debug(logTag, "begin request data!", context);
		return this.sendRequest();
	}
}
