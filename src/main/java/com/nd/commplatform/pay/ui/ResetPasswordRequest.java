/*
 * Requests a password reset for a user name with a new password and reports the server's answer to
 * the listener as a string. requestPasswordReset stores the inputs, builds a fresh RequestHandler
 * and calls sendRequest. sendRequest packs the two parameters, starts the request and files the
 * reply holder under the returned id. checkCallerStack runs on finish for that id and parses the
 * reply. On packet id 0 it hands off to handleResetResult; other ids go to the listener as error
 * codes with a null payload. A start with a nonzero size, or a nonzero error, for the id delivers
 * -2.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class ResetPasswordRequest extends BaseRequest {

	private String userName;
	private String newPassword;
	
	private final short command = 0x3e;//62
	
	private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();
	
	private RequestHandler callbacks;
	private int requestId;
	/**
	 * Assigned from the reply bytes before validation, and read by handleResetResult afterwards.
	 * The -2 paths pass whatever it holds, which is null before any reply.
	 */
	private EncryptedJsonPacket response;
	
	/**
	 * 注册回调函数
	 */
	private void registerCallbacks() {
		callbacks = new RequestHandler();
		callbacks.setFinishListener(new RequestHandler.OnFinishListener() {
			@Override
			public void onFinish(int reqId, int success) {
				if (reqId == requestId) {
					checkCallerStack(reqId);
				}
			}
		});
		
		callbacks.setStartListener(new RequestHandler.OnStartListener() {		
			@Override
			public void onStart(int reqId, int totalSize) {
				if (totalSize != 0) {
					if (reqId == requestId) {
						// 以-2作为错误代码
						deliverResult(response, -2, null);
					}
				}
			}
		});
		
		callbacks.setErrorListener(new RequestHandler.OnErrorListener() {
			@Override
			public void onError(int reqId, int errorCode, Exception e) {
				if (reqId == requestId && errorCode != 0) {
					// 以-2作为错误代码
					deliverResult(response, -2, null);
				}
			}
		});
	}
	/**
	 * Delivers ResultCode, not the packet id. ResultCode "4" with Result "done" reaches the
	 * listener as code 4 with "done". A blank Result becomes null, and a missing ResultCode
	 * becomes 0.
	 */
	private void handleResetResult() {
		int id = 0;
		
		String idStr = response.getJsonString("ResultCode");
		if (idStr == null || idStr.trim().equals("".trim())) {
			idStr = "0";
		}
		String resultStr = response.getJsonString("Result");
		if (resultStr == null || resultStr.trim().equals("".trim())) {
			resultStr = null;
		}
		// Parsed last, so a non-numeric ResultCode throws NumberFormatException after both strings
		// are read, and nothing is delivered.
		id = Integer.parseInt(idStr);
		deliverResult(response, id, resultStr);
	}
	
	/**
	 * 检查请求被接收
	 * @param reqId
	 */
    private void checkCallerStack(int reqId) {
		ResponseHolder holder = pendingRequests.get(reqId);
		// Unbinding uses the requestId field, which equals reqId because onFinish only forwards
		// matching ids. The holder must be read first, since its entry is removed here.
		cancelPending();
		if (holder.getData() == null || holder.getData().length == 0) {
			// 以-3作为错误代码
			deliverResult(response, -3, null);
			return;
		}
		
		response = new EncryptedJsonPacket(holder.getData());
		if (!response.isValid()) {
			// 返回的数据格式不对
			Logger.error(logTag, "Invalid data!", context);
			
			// 以-3作为错误代码
			deliverResult(response, -3, null);
			return;
		}
		int errorCode = response.getId();
		switch (errorCode) {
			// 服务器返回的错误代码为0时，为正确的处理被执行
			case 0:
				// 成功请求数据，可以取出服务器返回的数据内容，一对一存入返回的回参structure
				Logger.debug(logTag, "success request data!", context);
				handleResetResult();
				break;
			
			case 2:
				Logger.error(logTag, "this error code is " + errorCode, context);
				SessionState.paymentFlag = false;
				// 清除 deviceId。
				SessionState.deviceId = null;
				// 服务器返回的错误代码
				deliverResult(response, errorCode, null);
				break;
				
			default:
				Logger.error(logTag, "this error code is " + errorCode, context);

				// 服务器返回的错误代码
				deliverResult(response, errorCode, null);
				break;
		}
	}
	
	private void cancelPending() {
		try {
			RequestManager.getInstance().bindHandler(requestId, null);
			pendingRequests.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private int sendRequest() {
		ResponseHolder holder = new ResponseHolder();
		
		RequestManager requestMgr = RequestManager.getInstance();
		
		ResourceCache.getInstance();
		String url = ResourceCache.getString(command, NetConfig.payUrl);
		byte[] pdata = buildPayload();
		
		requestId = requestMgr.sendRequest(url, pdata, holder, null, callbacks, context);
		
		// 将请求加入到 pending queue里面
		pendingRequests.put(requestId, holder);
		
		return requestId;
	}
	
	private byte[] buildPayload() {
		RequestPacket pkt = new RequestPacket((byte) 2, command, context);
		// The packet carries the buildParams map, which reads the userName and newPassword fields
		// at this point.
		return pkt.pack(buildParams());
	}
	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		// 用于存放请求参数的列表。
        ParamMap params = new ParamMap<String,String>();
        params.add("UserName", userName);
        params.add("NewPassword", newPassword);
		return params;
	}
	
	public ResetPasswordRequest() {
		super();
	}
	
    public int requestPasswordReset(String userName, String newPassword, 
    		Context context, NdCallbackListener<String> listener) {
    	this.userName = userName;
    	this.newPassword = newPassword;
		this.context = context;
		this.callback = listener;
		registerCallbacks();
		Logger.debug(logTag, "begin request data!", context);
		return sendRequest();
    }

}
