/*
 * Sends one emotion string to the pay server and reports the server's result code through the
 * inherited callback, with no parsed payload. requestEmotion stores the emotion, context and
 * callback, registers a RequestHandler and sends; the request body carries only the Emotion
 * parameter. On finish for the current id, checkCallerStack takes the stored ResponseHolder,
 * unbinds the handler and maps the reply to a code: -3 for empty or invalid data, otherwise the
 * packet's header id. Start or error events with a nonzero flag report -2.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class EmotionRequest extends BaseRequest {
	
	private int requestId;
	
	
	private RequestHandler listener;
	
	/**
	 * Holds the last parsed reply. It is null until a finish has been processed, so a -2 from the
	 * start or error listener before that point is delivered with null.
	 */
	private EncryptedJsonPacket response;
	
	/**
	 * 
	 * ResponseHolder 内存在接收到的数据
	 */
	private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();
	
	
	private String emotion;
	
	private final short commandId;
	
	public EmotionRequest(){
		super();
		
		commandId = 0x9;
		
	}
	
	
	private void registerCallbacks() {
		listener = new RequestHandler();
		listener.setFinishListener(new RequestHandler.OnFinishListener() {
			
			@Override
			public void onFinish(int requestId, int originId) {
				if (EmotionRequest.this.requestId == requestId) {
					checkCallerStack(requestId);
				}
			}
		});

		listener.setStartListener(new RequestHandler.OnStartListener() {
			
			@Override
			public void onStart(int requestId, int startFlag) {
				if(startFlag == 0){
					
				}else{
					if (EmotionRequest.this.requestId == requestId) {
						deliverResult(response, -2, null);
					}
				}
				
			}
		});
		listener.setErrorListener(new RequestHandler.OnErrorListener() {
			
			@Override
			public void onError(int requestId, int resultFlag, Exception cause) {
				if (EmotionRequest.this.requestId == requestId) {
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
			// Unbinds by the requestId field. It equals the finished id because onFinish only
			// calls in on a match.
			RequestManager.getInstance().bindHandler(requestId, null);
			pendingRequests.remove(requestId);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void checkCallerStack(int requestId){
		
		// Read before unregisterCallbacks, because that call removes the entry from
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
		
		
		// Every valid reply reaches the callback with null data, including codes 0 and 2. The
		// switch above only logs and, for 2, clears SessionState.paymentFlag.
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
		// emotion is whatever requestEmotion last stored, so this must run after that assignment.
		params.add("Emotion", emotion);
		return params;

	}
	
	
	public int requestEmotion(String emotion, Context context, NdCallbackListener callback){
		this.emotion = emotion;
		this.context = context;
		this.callback = callback;
		
		registerCallbacks();
		
		Logger.debug(logTag, "begin request data!", context);
		
		return this.sendRequest();
	}
}
