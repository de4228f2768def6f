/*
 * Sends a user id and optional permission values to the pay server and delivers an NdPermission
 * through the typed callback. requestPermission stores the uin and the three permission strings,
 * registers a RequestHandler and sends; only non-null inputs go into the body. On finish for the
 * current id, checkCallerStack unbinds and rejects empty or invalid data with -3. After that, only
 * code 0 goes through parsePermission, which builds the result, and every other code is delivered
 * with null. Start or error events with a nonzero flag deliver -2.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NDCanPayPassword;
import com.nd.commplatform.entry.NdAddFriendPermission;
import com.nd.commplatform.entry.NdPermission;

import java.util.HashMap;

public class PermissionRequest extends BaseRequest<NdPermission> {
	
	/**
	 * Latest send id. Listener events for any other id are ignored.
	 */
	private int requestId;
	
	private RequestHandler listener;
	
	private EncryptedJsonPacket response;
	/**
	 * 
	 * ResponseHolder 内存在接收到的数据
	 */
	private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();
	
	
	private String uin;
	private String canAdd;
	private String canPayPassword;
	private String canPassword;
	
	private final short commandId;
	
	public PermissionRequest(){
		super();
		commandId = 0xa;
		
	}
	
	
	private void registerCallbacks() {
		listener = new RequestHandler();
		listener.setFinishListener(new RequestHandler.OnFinishListener() {
			
			@Override
			public void onFinish(int requestId, int originId) {
				if (PermissionRequest.this.requestId == requestId) {
					checkCallerStack(requestId);
				}
			}
		});

		listener.setStartListener(new RequestHandler.OnStartListener() {
			
			@Override
			public void onStart(int requestId, int startFlag) {
				if(startFlag == 0){
					
				}else{
					if (PermissionRequest.this.requestId == requestId) {
						deliverResult(response, -2, null);
					}
				}
				
			}
		});
		listener.setErrorListener(new RequestHandler.OnErrorListener() {
			
			@Override
			public void onError(int requestId, int resultFlag, Exception cause) {
				if (PermissionRequest.this.requestId == requestId) {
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
		
		// Taken before unregisterCallbacks, which removes it from pendingRequests.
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
		// Unlike the other branches, code 0 delegates delivery to parsePermission, so each path
		// delivers exactly once.
		switch(headerId){
		
			case 0:
				Logger.debug(logTag, "success request data!", context);
				parsePermission(headerId);
				break;
			
			case 2:
				Logger.error(logTag, "this error code is " + headerId, context);
				SessionState.paymentFlag = false;
				deliverResult(response, headerId, null);
				break;
				
				default:
					Logger.error(logTag, "this error code is " + headerId, context);
					deliverResult(response, headerId, null);
					break;
		}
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
	
	private void parsePermission(int headerId){
		NdPermission permission = new NdPermission();
		// These locals read the reply and shadow the request fields of the same names.
		String canAdd = response.getJsonString("CanAdd");
		NdAddFriendPermission addFriendPermission = null;
		// A present CanAdd always attaches an NdAddFriendPermission carrying the requested uin. A
		// value other than 0, 1 or 2 leaves its can-add setting untouched.
		if(canAdd != null){
			addFriendPermission = new NdAddFriendPermission();
			addFriendPermission.setUin(uin);
			if(canAdd.equals("0")){
				addFriendPermission.setCanAddFriend(0);
			}else if(canAdd.equals("1")){
				addFriendPermission.setCanAddFriend(1);
			}else if(canAdd.equals("2")){
				addFriendPermission.setCanAddFriend(2);
			}
			
			permission.setAddFriendPermission(addFriendPermission);
		}
		
		String canPayPassword = response.getJsonString("CanPayPassword");
		// Only 0 and 1 create an NDCanPayPassword. An absent or other value leaves the
		// permission's field unset.
		if(canPayPassword != null){
			if(canPayPassword.equals("0")){
				permission.setCanPayPassword(new NDCanPayPassword(0));
			}else if(canPayPassword.equals("1")){
				permission.setCanPayPassword(new NDCanPayPassword(1));
			}
		}
		
		String canPassword = response.getJsonString("CanPassword");
		// CanPassword also updates the shared AccountManager: 0 sets it false and 1 sets it true.
		// Any other value changes neither.
		if(canPassword != null){
			if(canPassword.equals("0")){
				permission.setCanPassword(0);
				AccountManager.getInstance().setCanPassword(false);
			}else if(canPassword.equals("1")){
				permission.setCanPassword(1);
				AccountManager.getInstance().setCanPassword(true);
			}
		}
		
		// Delivered with code 0 even if none of the three keys were present, which gives an empty
		// NdPermission.
		deliverResult(response, headerId, permission);
	}
	
	private byte[] buildRequestBody() {
		RequestPacket packet = new RequestPacket((byte) 0, commandId, context);
		
		return packet.pack(buildParams());
	}
	
	
	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		ParamMap params = new ParamMap();
		// Null inputs are omitted. A call with only uin sends just Uin, and passing CanAdd "1" as
		// well adds that key.
		if(uin != null)
			params.add("Uin", uin);
		if(canAdd != null)
			params.add("CanAdd", canAdd);
		if(canPayPassword != null)
			params.add("CanPayPassword", canPayPassword);
		if(canPassword != null)
			params.add("CanPassword", canPassword);
		
		return params;

	}
	
	
	/**
	 * Callers may pass null for any permission string to leave that key out of the request.
	 */
	public int requestPermission(String uin, String canAdd, String canPayPassword, String canPassword, Context context,  NdCallbackListener<NdPermission> callback){
		this.uin = uin;
		this.canAdd = canAdd;
		this.canPayPassword = canPayPassword;
		this.canPassword = canPassword;
		this.context = context;
		this.callback = callback;
		
		registerCallbacks();
		
		Logger.debug(logTag, "begin request data!", context);
		return this.sendRequest();
	}
}
