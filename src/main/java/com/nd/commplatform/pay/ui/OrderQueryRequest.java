/*
 * Looks up an order by its serial and returns the result as a ListItemData whose generic fields
 * carry order status, goods id, goods info, goods count and payment description. queryOrder stores
 * the serial, context and callback, sets up listeners tied to the current requestId, and sends a
 * type 2 packet with CooOrderSerial to the pay-test URL. On finish, the decoded reply's id picks
 * the branch: 0 builds the item, 2 also clears the payment flag and device id, other codes give a
 * null payload, and empty or invalid data give -3.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class OrderQueryRequest extends BaseRequest<ListItemData> {
    
    /**
     * Unlike the other requests, this code is a non-final instance field; it keys the URL lookup
     * and the packet header.
     */
    private short requestCode = 0x006C;;
    private String orderSerial;
    private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();
    
    // 独享
    private RequestHandler callbackHub;
    private int requestId;
    private EncryptedJsonPacket response;
    
    private void setupCallbacks() {
        callbackHub = new RequestHandler();
        
        callbackHub.setFinishListener(new RequestHandler.OnFinishListener() {
            
            @Override
            public void onFinish(int id, int totalSize) {
                if (id == requestId) {
                    handleResponse(id);
                }
            }
        });
        
        callbackHub.setStartListener(new RequestHandler.OnStartListener() {
            
            @Override
            public void onStart(int id, int totalSize) {
                if (totalSize != 0 && id == requestId) {
                    // A start event with a non-zero size is reported as -2, the same code the
                    // error listener uses.
                    deliverResult(response, -2, null);
                }
            }
        });
        
        callbackHub.setErrorListener(new RequestHandler.OnErrorListener() {
            
            @Override
            public void onError(int id, int errorCode, Exception exception) {
                if (id != requestId) {
                    return;
                }
                
                if (errorCode != 0) {
                    deliverResult(response, -2, null);
                }
            }
        });
    }
    
    /**
     * Unbinds the handler from this id and drops the pending holder. Any exception is printed and
     * swallowed, so the handling that follows still runs.
     */
    private void cancelRequest() {
        try {
            RequestManager.getInstance().bindHandler(requestId, null);
            pendingRequests.remove(requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void handleResponse(int requestId) {
        // The holder is read first, since cancelRequest deletes it from pendingRequests.
        ResponseHolder responseHolder = pendingRequests.get(requestId);
        cancelRequest();
        
        // 解析数据
        byte[] data = responseHolder.getData();
        if (data == null || data.length == 0) {
            deliverResult(response, -3, null);
            return;
        } else {
            response = new EncryptedJsonPacket(data);
            if (!response.isValid()) {
                Logger.error(logTag, "Invalid data!", context);
                deliverResult(response, -3, null);
                return;
            }
        }
        
        // 解析结果码
        int resultCode = response.getId();
        switch (resultCode) {
        case 0:
            Logger.debug(logTag, "success request data!", context);
            
            notifyOrderResult(resultCode);
            break;
        case 2:
            Logger.error(logTag, "this error code is " + resultCode, context);
            SessionState.paymentFlag = false;
            // Among these requests, only this one also clears SessionState.deviceId on code 2.
            SessionState.deviceId = null;
            deliverResult(response, resultCode, null);
            break;
        default:
            Logger.error(logTag, "this error code is " + resultCode, context);
            deliverResult(response, resultCode, null);
            break;
        }
    }
    
    private int sendRequest() {
        ResponseHolder responseHolder = new ResponseHolder();
        RequestManager rm = RequestManager.getInstance();
        // The URL lookup uses NetConfig.payTestUrl rather than the credit-pay URL of the card and
        // gateway requests.
        requestId = rm.sendRequest(ResourceCache.getInstance().getString(
                requestCode, NetConfig.payTestUrl), buildRequestBody(),
                responseHolder, null, callbackHub, context);
        pendingRequests.put(requestId, responseHolder);
        return requestId;
    }

    private void notifyOrderResult(int resultCode) {
        ListItemData orderQueryResult = new ListItemData();
        
        String orderStatus = response.getJsonString("OrderStatus");
        // A missing or blank status becomes "0" so Integer.valueOf below gets a number; any other
        // non-numeric text still throws NumberFormatException.
        if (orderStatus == null || orderStatus.trim().equals("".trim())) {
            orderStatus = "0";
        }
        String goodsName = response.getJsonString("GoodsId");
        String goodsDescription = response.getJsonString("GoodsInfo");

        String goodsCount = response.getJsonString("GoodsCount");
        // GoodsCount gets the same "0" fallback before it is parsed.
        if (goodsCount == null || goodsCount.trim().equals("".trim())) {
            goodsCount = "0";
        }

        String payDescription = response.getJsonString("PayDescription");

        // 订单状态
        orderQueryResult.setPosition(Integer.valueOf(orderStatus));
        // 商品名称
        orderQueryResult.setTitle(goodsName);

        orderQueryResult.setSubtitle(goodsDescription);
        // 购买个数
        orderQueryResult.setPrice(Double.valueOf(Integer.valueOf(goodsCount)));
        // 提示信息
        orderQueryResult.setDescription(payDescription);
        // Example: OrderStatus "1" and GoodsCount "3" give position 1 and price 3.0; the count is
        // parsed as an integer first, so "2.5" throws instead of becoming 2.5.
        deliverResult(response, resultCode, orderQueryResult);
    }
    
    private byte[] buildRequestBody() {
        RequestPacket requestPacket = new RequestPacket((byte) 0x02,
                requestCode, context);
        return requestPacket.pack(buildParams());
    }

    private HashMap<String, String> buildParams() {
        Logger.debug("TAG", "Set request parameters!", context);

        // A plain HashMap carries the single CooOrderSerial entry here, where the other requests
        // use ParamMap.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("CooOrderSerial",
                orderSerial);
        return params;
    }
    
    /**
     * 订单查询
     */
    public int queryOrder(String cooOrderSerial, Context context,
            NdCallbackListener<ListItemData> callback) {
        
        this.orderSerial = cooOrderSerial;
        this.context = context;
        this.callback = callback;
        setupCallbacks();
        Logger.debug(logTag, "begin request data!", context);
        return sendRequest();
    }
}
