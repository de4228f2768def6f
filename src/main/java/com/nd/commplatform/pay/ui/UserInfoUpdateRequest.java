/*
 * Sends a user's profile fields to the pay server and reports the result code through the
 * inherited callback without a payload. updateUserInfo stores the NdUserInfo, context and
 * callback, registers a RequestHandler and sends, filing the ResponseHolder under the returned id.
 * On finish for that id, checkCallerStack unbinds, answers empty or invalid data with -3 and
 * otherwise delivers the header id; on code 0 it also copies a non-null nickname into
 * SessionState. Start or error events with a nonzero flag deliver -2.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdSex;
import com.nd.commplatform.entry.NdUserInfo;

import java.util.HashMap;

public class UserInfoUpdateRequest extends BaseRequest {
	private int requestId;
	
	private RequestHandler listener;
	
	private EncryptedJsonPacket response;
	/**
	 * 
	 * ResponseHolder 内存在接收到的数据
	 */
	private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();
	
	
	/**
	 * Read both when building the body and after a successful reply, so it must stay set for the
	 * life of the request.
	 */
	private NdUserInfo userInfo;
	
	private final short commandId;
	
	public UserInfoUpdateRequest(){
		super();
		commandId = 0x8;
	}
	
	
	private void registerCallbacks() {
		listener = new RequestHandler();
		listener.setFinishListener(new RequestHandler.OnFinishListener() {
			
			@Override
			public void onFinish(int requestId, int originId) {
				if (UserInfoUpdateRequest.this.requestId == requestId) {
					checkCallerStack(requestId);
				}
			}
		});

		listener.setStartListener(new RequestHandler.OnStartListener() {
			
			@Override
			public void onStart(int requestId, int startFlag) {
				if(startFlag == 0){
					
				}else{
					if (UserInfoUpdateRequest.this.requestId == requestId) {
						deliverResult(response, -2, null);
					}
				}
				
			}
		});
		listener.setErrorListener(new RequestHandler.OnErrorListener() {
			
			@Override
			public void onError(int requestId, int resultFlag, Exception cause) {
				if (UserInfoUpdateRequest.this.requestId == requestId) {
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
		
		// Taken before unregisterCallbacks removes it from pendingRequests.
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
				// The nickname comes from the submitted userInfo, not from the reply. A null
				// nickname leaves SessionState.nickName as it was.
				if(userInfo.getNickName() != null)
					SessionState.nickName =  userInfo.getNickName();
				break;
			
			case 2:
				Logger.error(logTag, "this error code is " + headerId, context);
				SessionState.paymentFlag = false;
				break;
				
				default:
					Logger.error(logTag, "this error code is " + headerId, context);
					break;
		}
		

		// All valid replies end here with null data. Code 2 also cleared SessionState.paymentFlag
		// above.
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
		// Name, birth date, province, city and true name are added unconditionally, whatever
		// userInfo holds.
		params.add("NickName", userInfo.getNickName());
		params.add("BornYear", userInfo.getBornYear());
		params.add("BornMonth", userInfo.getBornMonth());
		params.add("BornDay", userInfo.getBornDay());
		
		// Sex is encoded as Male "1", Female "2" and any other NdSex "0". A null sex leaves the
		// key out entirely.
		String sex;
		NdSex userSex = userInfo.getSex();
		if(userSex != null){
			if(NdSex.Male == userSex){
				sex = "1";
			}
			else if(NdSex.Female == userSex){
				sex = "2";
			}else{
				sex = "0";
			}
			
			params.add("Sex", sex);
		}
		
		params.add("Province", userInfo.getProvince());
		params.add("City", userInfo.getCity());
		
		params.add("TrueName", userInfo.getTrueName());
		return params;
	}
	
	public int updateUserInfo(NdUserInfo userInfo, Context context, NdCallbackListener callback){
		this.userInfo = userInfo;
		this.context = context;
		this.callback = callback;
		
		// Registration comes before sendRequest because sendRequest passes the listener field to
		// RequestManager.
		registerCallbacks();
		
		Logger.debug(logTag, "begin request data!", context);
		return this.sendRequest();
	}
	
}
