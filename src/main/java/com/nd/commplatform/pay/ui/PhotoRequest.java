/*
 * Fetches a user's photo by uin, photo type and checksum and delivers it as an NdIcon through the
 * inherited callback. requestPhoto stores the inputs, registers a RequestHandler and sends,
 * keeping the ResponseHolder under the returned id. On finish for that id, checkCallerStack
 * unbinds, answers empty or invalid data with -3, logs the header id and passes it to parsePhoto,
 * which builds and delivers the NdIcon for any valid code. Start or error events with a nonzero
 * flag deliver -2 without a photo.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.graphics.Bitmap;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;

import java.util.HashMap;

public class PhotoRequest extends BaseRequest {
	
	private int requestId;
	
	private RequestHandler listener;
	
	private EncryptedJsonPacket response;
	/**
	 * 
	 * ResponseHolder 内存在接收到的数据
	 */
	private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();
	
	
	private String uin;
	private String photoType;
	private String checkSum;
	
	private final short commandId;
	
	public PhotoRequest(){
		super();
		commandId = 0xd;
		
	}
	
	
	private void registerCallbacks() {
		listener = new RequestHandler();
		listener.setFinishListener(new RequestHandler.OnFinishListener() {
			
			@Override
			public void onFinish(int requestId, int originId) {
				if (PhotoRequest.this.requestId == requestId) {
					checkCallerStack(requestId);
				}
			}
		});

		listener.setStartListener(new RequestHandler.OnStartListener() {
			
			@Override
			public void onStart(int requestId, int startFlag) {
				if(startFlag == 0){
					
				}else{
					if (PhotoRequest.this.requestId == requestId) {
						deliverResult(response, -2, null);
					}
				}
				
			}
		});
		listener.setErrorListener(new RequestHandler.OnErrorListener() {
			
			@Override
			public void onError(int requestId, int resultFlag, Exception cause) {
				if (PhotoRequest.this.requestId == requestId) {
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
		
		// Must be read first, because unregisterCallbacks removes it from pendingRequests.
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
		
		parsePhoto(headerId);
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
	
	
	private void parsePhoto(int headerId){
		
		NdIcon photo = new NdIcon();
		// Each delivered photo is marked uncached, whatever the code.
		photo.setCached(false);
		// img is assigned on every branch below. Only code 0 with a checksum other than the all-f
		// value and non-blank PhotoData decodes a bitmap.
		Bitmap img;
		if(headerId == 0){
			String photoData = response.getJsonString("PhotoData");
			// Shadows the checksum field. The server's value is stored even when null or all-f.
			String checkSum = response.getJsonString("CheckSum");
			
			if (checkSum == null || checkSum.equals("ffffffffffffffffffffffffffffffff")) {
				img = null;
			}
			else if (photoData == null || photoData.trim().equals("".trim())) {
				img = null;
			}
			else {
				img = DeviceInfo.decodeBitmap(Base64Util.decode(photoData));
				
			}
			photo.setCheckSum(checkSum);
			
		}else{
			img = null;
		}
		if(photoType != null){
			// The dimension comes from the requested photoType, for example "2" gives 2. A
			// non-numeric value makes parseInt throw NumberFormatException, and null falls back to
			// 1.
			photo.setDimension(Integer.parseInt(photoType));
		}else{
			photo.setDimension(1);
		}
		
		// The id is the requested uin, not a value from the reply.
		photo.setId(uin);
		photo.setImg(img);
		
		deliverResult(response, headerId, photo);
	}
	
	private byte[] buildRequestBody() {
		RequestPacket packet = new RequestPacket((byte) 0, commandId, context);
		return packet.pack(buildParams());
	}
	
	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		ParamMap params = new ParamMap();
		// All three parameters are added unconditionally, exactly as stored by requestPhoto.
		params.add("Uin", uin);
		params.add("PhotoType", photoType);
		params.add("CheckSum", checkSum);

		return params;
	}
	
	
	public int requestPhoto(String uin, String photoType, String checkSum, Context context, NdCallbackListener callback){
		this.uin = uin;
		this.photoType = photoType;
		this.checkSum = checkSum;
		this.context = context;
		// A later call on the same instance overwrites these fields, the stored inputs and
		// requestId. After that, the earlier request's events no longer match.
		this.callback = callback;
		
		registerCallbacks();
		
		Logger.debug(logTag, "begin request data!", context);
		
		return this.sendRequest();
	}
}
