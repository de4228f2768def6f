/*
 * Asks the pay service whether a newer app version exists and reports it as an
 * NdNewAppVersionInfo. requestNewVersion stores the app identifier, OS version, app version,
 * context and callback, registers the handler callbacks, and sends a packet built from those
 * fields under command code commandId. On finish for the current id, checkCallerStack takes the
 * stored holder, unbinds the handler, and rejects empty or invalid replies with -3. Otherwise the
 * packet id picks the outcome: 0 goes through parseVersion, which fills the version info from the
 * JSON fields, and any other id is delivered with no data.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdNewAppVersionInfo;

import java.util.HashMap;

public class AppVersionRequest extends BaseRequest {
	private int requestId;
	
	
	private RequestHandler listener;
	
	private EncryptedJsonPacket response;
	/**
	 * 
	 * ResponseHolder 内存在接收到的数据
	 */
	private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();
	
	
	
	private String appIdentifier;
	private String osVersion;
	private String appVersion;
	
	/**
	 * One code serves as both the ResourceCache key for the URL and the command in the request
	 * packet.
	 */
	private final short commandId;
	
	public AppVersionRequest(){
		super();
		commandId = 0xf;
	}
	
	
	private void registerCallbacks() {
		listener = new RequestHandler();
		listener.setFinishListener(new RequestHandler.OnFinishListener() {
			
			@Override
			public void onFinish(int requestId, int originId) {
				if (AppVersionRequest.this.requestId == requestId) {
					checkCallerStack(requestId);
				}
			}
		});

		listener.setStartListener(new RequestHandler.OnStartListener() {
			
			@Override
			public void onStart(int requestId, int startFlag) {
				// startFlag 0 is left alone; only a nonzero flag for the current id ends the
				// request with -2.
				if(startFlag == 0){
					
				}else{
					if (AppVersionRequest.this.requestId == requestId) {
						deliverResult(response, -2, null);
					}
				}
				
			}
		});
		listener.setErrorListener(new RequestHandler.OnErrorListener() {
			
			@Override
			public void onError(int requestId, int resultFlag, Exception cause) {
				if (AppVersionRequest.this.requestId == requestId) {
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
		
		// Read the holder first, since unregisterCallbacks removes it from pendingRequests.
		ResponseHolder holder = pendingRequests.get(requestId);
		
		unregisterCallbacks();
		
		/**
		 * 如果没有收到数据，则返回错误码 -3
		 */
		if(holder.getData() == null || holder.getData().length == 0){
			deliverResult(response, -3, null);
			return ;
		}
		
		// The parsed packet is kept in the field because parseVersion reads its JSON fields from
		// there.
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
				parseVersion(headerId);
				break;
			
			case 2:
				Logger.error(logTag, "this error code is " + headerId, context);
				// Code 2 also clears the shared SessionState.paymentFlag before the result is
				// delivered.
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
		
		// The body is built during this call, so requestNewVersion must set its fields before
		// calling sendRequest.
		requestId = requestManager.sendRequest(resourceCache.getString(commandId, NetConfig.payUrl),
				buildRequestBody(), holder, null, listener, context);
		
		pendingRequests.put(requestId, holder);
		
		return requestId;
	}
	
	
	private void parseVersion(int headerId){
		
		NdNewAppVersionInfo versionInfo = new NdNewAppVersionInfo();
		
		versionInfo.setNewVersion(response.getJsonString("AppVersion"));
		versionInfo.setNewVersionUrl( response.getJsonString("UpdateUrl"));
		String mustUpdateString = response.getJsonString("MustUpdate");
		// A missing or blank MustUpdate counts as "0"; for example "1" gives update type 1, while
		// a non-numeric value makes parseInt throw NumberFormatException.
		String tempUpdateString  = (mustUpdateString == null || mustUpdateString.trim().equals("".trim())) ? "0" : mustUpdateString;
		versionInfo.setUpdateType( Integer.parseInt(tempUpdateString));
		versionInfo.setAppName( response.getJsonString("AppName"));
		versionInfo.setUpdateLog( response.getJsonString("UpdateLog"));
		
		String updateLog = response.getJsonString("Notify");
		// A blank Notify is stored as null rather than as an empty string.
		tempUpdateString  = (updateLog == null || updateLog.trim().equals("".trim())) ? null : updateLog;
		versionInfo.setNotify( tempUpdateString);
		String softSize = response.getJsonString("SoftSize");
		// SoftSize is only parsed when present and non-empty; otherwise the info keeps its default
		// size.
		if(softSize != null && softSize.length() > 0)
			versionInfo.setSoftSize( Integer.parseInt(softSize));
		
		deliverResult(response, headerId, versionInfo);
	}
	
	private byte[] buildRequestBody() {
		RequestPacket packet = new RequestPacket((byte) 0, commandId, context);
		return packet.pack(buildParams());
	}
	
	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		ParamMap params = new ParamMap();
		// Platform is always "8"; IsDebug is added only when either debug flag in SessionState is
		// set.
		params.add("Platform", "8");
		params.add("AppIdentifier", appIdentifier);
		params.add("OsVersion", osVersion);
		params.add("AppVersion", appVersion);
		if (SessionState.debugMode || SessionState.isDebug)
			params.add("IsDebug", "1");

		return params;
	}
	
	
	/**
	 * Callbacks are registered before sending so the handler exists when it is passed to
	 * RequestManager; the returned value is the new request id.
	 */
	public int requestNewVersion(String appIdentifier, String osVersion, String appVersion, Context context, NdCallbackListener<NdNewAppVersionInfo> callback){
		this.appIdentifier = appIdentifier;
		this.osVersion = osVersion;
		this.appVersion = appVersion;
		this.context = context;
		this.callback = callback;
		
		registerCallbacks();
		
		Logger.debug(logTag, "begin request data!", context);
		
		return this.sendRequest();
	}
}
