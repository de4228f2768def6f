/*
 * Requests an application icon from the pay server by app id and checksum and delivers it as an
 * NdIcon through the inherited callback. requestIcon stores the inputs, registers a RequestHandler
 * and sends, filing the ResponseHolder under the returned id. On finish for that id,
 * checkCallerStack unbinds, rejects empty or invalid data with -3, logs the header id, and hands
 * it to parseIcon, which builds the NdIcon and delivers it. Start or error events with a nonzero
 * flag deliver -2 with no icon.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.graphics.Bitmap;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;

import java.util.HashMap;

public class IconRequest extends BaseRequest {
	private int requestId;
	
	private RequestHandler listener;
	
	private EncryptedJsonPacket response;
	/**
	 * 
	 * ResponseHolder 内存在接收到的数据
	 */
	private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();
	
	private String appId;
	private String checkSum;
	
	private final short commandId;
	
	public IconRequest(){
		super();
		commandId = 0xe;
	}
	
	
	private void registerCallbacks() {
		listener = new RequestHandler();
		listener.setFinishListener(new RequestHandler.OnFinishListener() {
			
			@Override
			public void onFinish(int requestId, int originId) {
				if (IconRequest.this.requestId == requestId) {
					checkCallerStack(requestId);
				}
			}
		});

		listener.setStartListener(new RequestHandler.OnStartListener() {
			
			@Override
			public void onStart(int requestId, int startFlag) {
				if(startFlag == 0){
					
				}else{
					if (IconRequest.this.requestId == requestId) {
						deliverResult(response, -2, null);
					}
				}
				
			}
		});
		listener.setErrorListener(new RequestHandler.OnErrorListener() {
			
			@Override
			public void onError(int requestId, int resultFlag, Exception cause) {
				if (IconRequest.this.requestId == requestId) {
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
			RequestManager.getInstance().bindHandler(requestId, null);
			pendingRequests.remove(requestId);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void checkCallerStack(int requestId){
		
		// Fetched before unregisterCallbacks removes it from the map.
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
		
		// Reached for every valid reply, so parseIcon also builds an icon for error codes.
		parseIcon(headerId);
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
	
	
	private void parseIcon(int headerId){
		
		// The icon starts without an image. A decoded bitmap replaces it only when the code is 0,
		// the checksum is present and not the all-f value, and IconData is non-blank.
		NdIcon icon = new NdIcon();
		icon.setImg(null);
		if(headerId == 0){
			String iconData = response.getJsonString("IconData");
			// This local checkSum is the server's value and shadows the field that was sent in the
			// request.
			String checkSum = response.getJsonString("CheckSum");
			
			// 校验和为全 f 或没有图片数据时不设置图片
			if (checkSum == null || checkSum.equals("ffffffffffffffffffffffffffffffff")) {
			}
			else if (iconData == null || iconData.trim().equals("".trim())) {
			}
			else {
				Bitmap img = DeviceInfo.decodeBitmap(Base64Util.decode(iconData));
				icon.setImg(img);
			}
			// Stored even when null or all-f, so the caller sees what the server sent. For nonzero
			// codes no checksum is set.
			icon.setCheckSum(checkSum);
			
		}
		
		// The dimension is always 1 and the id is the requested appId, whatever the result code.
		icon.setDimension(1);
		icon.setId(appId);
		
		
		deliverResult(response, headerId, icon);
	}
	
	private byte[] buildRequestBody() {
		RequestPacket packet = new RequestPacket((byte) 0, commandId, context);
		return packet.pack(buildParams());
	}
	
	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		ParamMap params = new ParamMap();
		// Both values come from requestIcon. The outgoing CheckSum is the caller's, not one taken
		// from a reply.
		params.add("CheckSum", checkSum);
		params.add("AppId", appId);
		
		return params;
	}
	
	
	public int requestIcon(String appId, String checkSum, Context context, NdCallbackListener callback){
		this.appId = appId;
		this.checkSum = checkSum;
		this.context = context;
		this.callback = callback;
		
		registerCallbacks();
		
		Logger.debug(logTag, "begin request data!", context);
		
		return this.sendRequest();
	}
}
