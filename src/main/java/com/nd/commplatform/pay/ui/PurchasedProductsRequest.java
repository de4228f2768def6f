/*
 * Requests one page of an app's purchased products and delivers an NdPageList of
 * NdPurchasedProductInfo, or an error code, to the listener. requestPurchasedProducts stores the
 * app id, pagination and listener, registerCallbacks builds the RequestHandler, and sendRequest
 * posts the packet and files its response holder under the returned id. When that id finishes,
 * checkCallerStack decodes the reply and, for packet id 0, parseAuthList turns AuthList into items
 * and TotalCount into the page total. The same pagination object supplies PageNo and PageSize and
 * is attached to the returned page list.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdProductAuthInfo;
import com.nd.commplatform.entry.NdPurchasedProductInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchasedProductsRequest extends BaseRequest {
	private final short command = 606;
	private EncryptedJsonPacket responsePacket;
	private int requestId;
	/**
	 * Request id to response holder; cancelRequest removes the entry once the reply is handled.
	 */
	private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();
	private RequestHandler callbacks;
	private int appId;
	private NdPagination pagination;

	public PurchasedProductsRequest() {
	}

	/**
	 * Listeners react only to the id currently in requestId; start and error events with a nonzero
	 * size deliver -2.
	 */
	private void registerCallbacks() {
		callbacks = new RequestHandler();
		callbacks.setFinishListener(new RequestHandler.OnFinishListener() {

			@Override
			public void onFinish(int requestId, int size) {
				if (requestId == PurchasedProductsRequest.this.requestId) {
					checkCallerStack(requestId);
				}
			}
		});

		callbacks.setStartListener(new RequestHandler.OnStartListener() {

			@Override
			public void onStart(int requestId, int size) {
				if (size != 0
						&& requestId == PurchasedProductsRequest.this.requestId) {
					deliverResult(responsePacket, -2, null);
				}
			}
		});

		callbacks.setErrorListener(new RequestHandler.OnErrorListener() {

			@Override
			public void onError(int requestId, int size, Exception e) {
				if (requestId == PurchasedProductsRequest.this.requestId
						&& size != 0) {
					deliverResult(responsePacket, -2, null);
				}
			}
		});
	}

	/**
	 * Any nonzero Limited value marks the product usable on the current device; a missing key
	 * throws JSONException to the caller.
	 */
	private void parseUsableFlag(NdProductAuthInfo authInfo, JSONObject jo)
			throws JSONException {
		int usable = jo.getInt("Limited");
		authInfo.setUsableOnCurrentDevice(usable != 0);
	}

	private NdPageList buildPageList() {
		NdPageList pageList = new NdPageList();
		pageList.setPagination(pagination);
		return pageList;
	}

	// 处理请求完成后返回的数据
	private void checkCallerStack(int reqId) {
		// Read before cancelRequest removes the holder from the map.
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
		switch (id) {
		case 0:
			Logger.info(logTag, "success request data!", context);
			parseAuthList(id);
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

	// 取消请求消息
	private void cancelRequest() {
		// Failures while unbinding are printed and otherwise ignored.
		try {
			RequestManager.getInstance().bindHandler(requestId, null);
			pendingRequests.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 解析已购商品列表
	private void parseAuthList(int id) {
		// Items whose ProductId, ProductName or FeeType cannot be read are skipped by the outer
		// catch, and the rest are kept.
		ArrayList<NdPurchasedProductInfo> items = new ArrayList<NdPurchasedProductInfo>();
		JSONArray ja = responsePacket.getJsonArray("AuthList");
		if (ja != null && ja.length() > 0) {
			int num = ja.length();
			for (int i = 0; i < num; i++) {
				try {
					JSONObject jo = ja.getJSONObject(i);
					NdPurchasedProductInfo item = new NdPurchasedProductInfo();
					item.setProductId(jo.getString("ProductId"));
					item.setProductName(jo.getString("ProductName"));

					int feeType = jo.getInt("FeeType");
					item.setFeeType(feeType);
					// FeeType bits are tested in the order 2, 4, 1, so the first set bit chooses
					// the auth layout: 6 takes this branch, 5 the 4 branch, 1 the last one.
					if ((feeType & 2) != 0) {
						// A JSONException in this or the next branch leaves the item in the list
						// without auth info; StartTime and EndTime are kept unless absent or the
						// text null.
						try {
							JSONObject info = jo.getJSONObject("AuthInfo");
							NdProductAuthInfo authInfo = new NdProductAuthInfo();
							String arg = info.getString("RemainCnt");
							if (arg != null
									&& !arg.trim().equals("".trim())) {
								// A non-numeric RemainCnt is printed and leaves the count unset.
								try {
									authInfo.setRemainCnt(Integer.parseInt(arg));
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
							arg = info.optString("StartTime", null);
							if (arg != null
									&& !"null".equals(arg.trim())) {
								authInfo.setStartTime(arg);
							}
							arg = info.optString("EndTime", null);
							if (arg != null
									&& !"null".equals(arg.trim())) {
								authInfo.setEndTime(arg);
							}
							parseUsableFlag(authInfo, info);
							item.setProductAuthInfo(authInfo);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if ((feeType & 4) != 0) {
						try {
							JSONObject info = jo.getJSONObject("AuthInfo");
							NdProductAuthInfo authInfo = new NdProductAuthInfo();
							String arg = info.getString("RemainCnt");
							if (arg != null
									&& !arg.trim().equals("".trim())) {
								try {
									authInfo.setRemainCnt(Integer.parseInt(arg));
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
							parseUsableFlag(authInfo, info);
							item.setProductAuthInfo(authInfo);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if ((feeType & 1) != 0) {
						JSONObject info = jo.getJSONObject("AuthInfo");
						NdProductAuthInfo authInfo = new NdProductAuthInfo();
						authInfo.setRemainCnt(-1);
						parseUsableFlag(authInfo, info);
						item.setProductAuthInfo(authInfo);
					}

					items.add(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// A missing or blank TotalCount counts as 0, so a reply without it gives a page total of 0
		// beside the parsed items.
		String rawTotalCount = responsePacket.getJsonString("TotalCount");
		String totalCount = (rawTotalCount == null || rawTotalCount.trim()
				.equals("".trim())) ? "0" : rawTotalCount;

		NdPageList ret = buildPageList();
		ret.setTotalCount(Integer.parseInt(totalCount));
		ret.setList(items);
		deliverResult(responsePacket, id, ret);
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

	private byte[] buildPacket() {
		RequestPacket request = new RequestPacket((byte) 0, command,
				context);
		return request.pack(buildParams());
	}

	// 设置请求参数
	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", context);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AppId", String.valueOf(appId));
		// PageNo and PageSize come from the pagination passed to requestPurchasedProducts, so it
		// must be set before sendRequest runs.
		params.put("PageNo", String.valueOf(pagination.getPageIndex()));
		params.put("PageSize", String.valueOf(pagination.getPageSize()));

		return params;
	}

	/**
	 * Returns the RequestManager id at once and the page arrives later on the listener;
	 * registerCallbacks runs first because its handler goes out with the request.
	 */
	public int requestPurchasedProducts(int appId,
			NdPagination pagination,
			Context context,
			NdCallbackListener<NdPageList<NdPurchasedProductInfo>> listener) {
		this.context = context;
		this.callback = listener;
		this.appId = appId;
		this.pagination = pagination;

		registerCallbacks();

		Logger.info(logTag, "begin request data!", context);
		return sendRequest();
	}
}
