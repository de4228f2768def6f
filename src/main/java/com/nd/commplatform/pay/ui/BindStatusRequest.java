/*
 * Asks the server for the account's phone-binding status and turns a successful reply into an
 * ActionOption for the listener. requestBindStatus stores the context and listener and builds a
 * new RequestHandler. sendRequest then sends a packet with no parameters and files the returned id
 * with its ResponseHolder in pendingRequests. The finish callback for that id leads to
 * checkCallerStack, which parses the holder's bytes. On id 0 it hands the packet to
 * handleBindStatus; any other id is delivered as an error code. A start callback with a nonzero
 * size, or a nonzero error callback, for the same id delivers -2.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class BindStatusRequest extends BaseRequest {

	private final short command = 0x37;//55
	
	private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();
	
	private RequestHandler callbacks;
	/**
	 * Set only in sendRequest. All three listeners ignore callbacks carrying any other id.
	 */
	private int requestId;
	/**
	 * Null until a reply is parsed. The -2 and -3 paths pass whatever it holds at that moment.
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
	 * 检查请求被接收
	 * @param reqId
	 */
    private void checkCallerStack(int reqId) {
		ResponseHolder holder = pendingRequests.get(reqId);
		// Unbinds using the requestId field, which matches reqId because onFinish only calls in on
		// equality. The holder was read just before, since its entry is removed here.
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
				handleBindStatus(errorCode);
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
		RequestPacket pkt = new RequestPacket((byte) 0, command, context);
		// Packs only the type byte, command and context; no parameter map is sent.
		return pkt.pack();
	}

	/*
	 * NeedBind 为空时按 1 处理, HasActivity 为空时按 0 处理, PhoneNo 为空时为 null
	 */
	private void handleBindStatus(int errorCode) {
		// Example: NeedBind "0", HasActivity "1" and PhoneNo " " give visible false, clickable
		// true and a null title. An absent NeedBind gives visible true. Any nonzero number counts
		// as true. A non-numeric value makes Integer.parseInt throw NumberFormatException, which
		// is not caught here. ActivityInfo is copied to the url unchanged, null included.
		ActionOption ret = new ActionOption();
		int tmp = 0;
		String returnStr = response.getJsonString("NeedBind");
		if (returnStr == null || returnStr.trim().equals("".trim())) {
			returnStr = "1";
		}
		tmp = Integer.parseInt(returnStr);
		ret.setVisible((tmp == 0)? false : true);

		String resultStr = response.getJsonString("HasActivity");
		if (resultStr == null || resultStr.trim().equals("".trim())) {
			resultStr = "0";
		}
		tmp = Integer.parseInt(resultStr);
		ret.setClickable((tmp == 0)? false : true);

		ret.setUrl(response.getJsonString("ActivityInfo"));
		
		String str = response.getJsonString("PhoneNo");
		if (str == null || str.trim().equals("".trim())) {
			str = null;
		}
		
		ret.setTitle(str);
		deliverResult(response, errorCode, ret);
	}
	
	public BindStatusRequest() {
		super();
	}
	
    public int requestBindStatus(Context context, NdCallbackListener<ActionOption> listener) {
		this.context = context;
		this.callback = listener;
		registerCallbacks();
		Logger.debug(logTag, "begin request data!", context);
		return sendRequest();
    }

}
