/*
 * Sends a purchase check for one product and delivers an NdReqPurchaseResultInfo or an error code
 * to the caller's listener through deliverResult. requestPurchase stores the parameters and
 * listener, registerCallbacks builds the RequestHandler that sendRequest passes along, and
 * sendRequest files the response holder in pendingRequests under the returned id. When the handler
 * reports that id finished, checkCallerStack decodes the reply into responsePacket and either
 * parses it or delivers its code.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdReqPurchaseResultInfo;

import java.util.HashMap;

public class ProductPurchaseRequest2 extends BaseRequest {
	private final short command = 604;
	private int appId;
	private String productId;
	private int buyCount;
	private String extParam;
	private int requestId;
	/**
	 * Maps a request id to the holder that receives its raw reply; cancelRequest removes the entry
	 * once the reply is handled.
	 */
	private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();
	private RequestHandler callbacks;
	private EncryptedJsonPacket responsePacket;

	public ProductPurchaseRequest2() {
	}

	/**
	 * Each listener acts only for the id last stored in requestId; start and error events with a
	 * nonzero size deliver -2.
	 */
	private void registerCallbacks() {
		callbacks = new RequestHandler();
		callbacks.setFinishListener(new RequestHandler.OnFinishListener() {

			@Override
			public void onFinish(int requestId, int size) {
				if (requestId == ProductPurchaseRequest2.this.requestId) {
					checkCallerStack(requestId);
				}
			}
		});

		callbacks.setStartListener(new RequestHandler.OnStartListener() {

			@Override
			public void onStart(int requestId, int size) {
				if (size != 0
						&& requestId == ProductPurchaseRequest2.this.requestId) {
					deliverResult(responsePacket, -2, null);
				}
			}
		});

		callbacks.setErrorListener(new RequestHandler.OnErrorListener() {

			@Override
			public void onError(int requestId, int size, Exception e) {
				if (requestId == ProductPurchaseRequest2.this.requestId
						&& size != 0) {
					deliverResult(responsePacket, -2, null);
				}
			}
		});
	}

	// 取消请求消息
	private void cancelRequest() {
		// Unbinds the handler for requestId and drops its holder; failures are only printed.
		try {
			RequestManager.getInstance().bindHandler(requestId, null);
			pendingRequests.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 处理请求完成后返回的数据
	private void checkCallerStack(int reqId) {
		// The holder is read before cancelRequest removes it from the map.
		ResponseHolder temp = pendingRequests.get(reqId);
		cancelRequest();

		// 判断传来的数据是否存在
		if (temp.getData() == null || temp.getData().length == 0) {
			deliverResult(responsePacket, -3, null);
			return;
		}
		responsePacket = new EncryptedJsonPacket(temp.getData());
		if (!responsePacket.isValid()) {
			// 无效数据
			Logger.error(logTag, "Invalid data!", context);
			deliverResult(responsePacket, -3, null);
			return;
		}
		int id = responsePacket.getId();
		// Packet id 0 parses the result; 2 also clears SessionState.paymentFlag; any other id is
		// passed through as the result code.
		switch (id) {
		case 0:
			Logger.info(logTag, "success request data!", context);
			parseBuyResult(id);
			break;
		case 2:
			Logger.error(logTag, "this error code is " + id, context);
			SessionState.paymentFlag = false;
			deliverResult(responsePacket, id, null);
			break;
		default: // 错误类型
			Logger.error(logTag, "this error code is " + id, context);
			deliverResult(responsePacket, id, null);
			break;
		}
	}

	private int sendRequest() {
		ResponseHolder holder = new ResponseHolder();
		RequestManager manager = RequestManager.getInstance();
		ResourceCache cache = ResourceCache.getInstance();

		requestId = manager.sendRequest(cache.getString(command,
				NetConfig.gpUrl), buildPacket(), holder, null, callbacks,
				context);

		pendingRequests.put(requestId, holder);
		return requestId;
	}

	private void parseBuyResult(int id) {
		NdReqPurchaseResultInfo item = new NdReqPurchaseResultInfo();
		String arg = responsePacket.getJsonString("CanBuy");

		// CanBuy "1" sets canBuy; "0", blank, missing or any other value leave it false, which
		// copies ErrDesc and ErrCode, with an unparseable ErrCode left unset. Only a buyable
		// result gets OrderSerial.
		item.setCanBuy(false);
		if (arg != null && !arg.trim().equals("".trim())) {
			if (arg.equals("1")) {
				item.setCanBuy(true);
			} else if (arg.equals("0")) {
				item.setCanBuy(false);
			}
		}

		// 不可购买
		if (!item.isCanBuy()) {
			item.setErrDesc(responsePacket.getJsonString("ErrDesc"));
			try {
				item.setErrCode(Integer.parseInt(responsePacket.getJsonString("ErrCode")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 可购买
		if (item.isCanBuy()) {
			item.setOrderSerial(responsePacket.getJsonString("OrderSerial"));
		}

		deliverResult(responsePacket, id, item);
	}

	private byte[] buildPacket() {
		RequestPacket request = new RequestPacket((byte) 2, command,
				context);
		return request.pack(buildParams());
	}

	// 设置请求参数
	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", context);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AppId", String.valueOf(appId));
		params.put("ProductId", productId);
		params.put("BuyCount", String.valueOf(buyCount));
		// ExtParam is sent only when given; the other three fields are always present.
		if (extParam != null) {
			params.put("ExtParam", extParam);
		}

		return params;
	}

	/**
	 * Returns the RequestManager id at once and the result arrives later on the listener;
	 * registerCallbacks runs before sendRequest because its handler goes out with the request.
	 */
	public int requestPurchase(int appId,
			String productId,
			int buyCount,
			String extParam,
			Context context,
			NdCallbackListener<NdReqPurchaseResultInfo> listener) {
		this.context = context;
		this.callback = listener;
		this.appId = appId;
		this.productId = productId;
		this.buyCount = buyCount;
		this.extParam = extParam;

		registerCallbacks();

		Logger.info(logTag, "begin request data!", context);
		return sendRequest();
	}
}
