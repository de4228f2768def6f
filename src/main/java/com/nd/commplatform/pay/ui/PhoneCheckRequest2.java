/*
 * Sends a phone-number check carrying PhoneNo to the pay URL and reports only a result code to the
 * listener. requestPhoneCheck stores the number, context and listener and creates a
 * RequestHandler. sendRequest packs the parameter, starts the request and files its ResponseHolder
 * under the returned id. On finish for that id, checkCallerStack parses the reply and delivers its
 * packet id with a null payload. Empty data or an invalid packet gives -3. A start with a nonzero
 * size, or a nonzero error, for the id gives -2.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class PhoneCheckRequest2 extends BaseRequest {

	private String phoneNo;

	private final short command = 0x38;//56
	
	private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();
	
	private RequestHandler callbacks;
	/**
	 * Only the latest id is kept. A second requestPhoneCheck on the same object redirects all
	 * listener checks to the new request.
	 */
	private int requestId;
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
	
	private void cancelPending() {
		try {
			// A failed unbind is printed and swallowed so the result is still delivered.
			RequestManager.getInstance().bindHandler(requestId, null);
			pendingRequests.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 检查请求被接收
	 * @param reqId
	 */
    private void checkCallerStack(int reqId) {
		ResponseHolder holder = pendingRequests.get(reqId);
		// reqId equals the requestId field here, since onFinish filters on it, so cancelPending
		// unbinds and removes this same entry.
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
		// Example: id 2 clears SessionState.paymentFlag and deviceId, then falls through to the
		// shared delivery below as code 2. Id 0 is delivered as 0.
		int errorCode = response.getId();
		switch (errorCode) {
			// 服务器返回的错误代码为0时，为正确的处理被执行
			case 0:
				Logger.debug(logTag, "success request data!", context);
				break;
			
			case 2:
				Logger.error(logTag, "this error code is " + errorCode, context);
				SessionState.paymentFlag = false;
				// 清除 deviceId。
				SessionState.deviceId = null;
				break;
				
			default:
				Logger.error(logTag, "this error code is " + errorCode, context);
				break;
		}
		// 服务器返回的错误代码
		deliverResult(response, errorCode, null);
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
		// Packs the map from buildParams together with the command into the body that sendRequest
		// hands to RequestManager.
		return pkt.pack(buildParams());
	}
	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		// 用于存放请求参数的列表。
        ParamMap params = new ParamMap<String,String>();
        params.add("PhoneNo", phoneNo);
		return params;
	}
	
	public PhoneCheckRequest2() {
		super();
	}
	
    /**
     * The phone number is read from the field when the payload is built, so it must be stored
     * before sendRequest runs.
     */
    public int requestPhoneCheck(String phoneNo, Context context, NdCallbackListener listener) {
    	this.phoneNo = phoneNo;
		this.context = context;
		this.callback = listener;
		registerCallbacks();
		Logger.debug(logTag, "begin request data!", context);
		return sendRequest();
    }

}
