/*
 * Submits a product purchase for an order serial and reports the result code and, when present,
 * the account balance to the callback. purchaseProduct stores the order and product fields, sets
 * up listeners tied to the current requestId, and sends a type 2 packet with seven parameters to
 * the pay-test URL. Before each callback, recordPayStatus writes the mapped outcome into
 * SessionState.extraParams under the order serial. Unlike the other requests, the result code
 * comes from the ResultCode JSON field, not from the packet id.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class ProductPurchaseRequest extends BaseRequest {
    
    /**
     * Shared by all instances as a static constant; it selects the URL and is written into the
     * packet header.
     */
    private static final short requestCode = 0x0068;
    private String orderSerial;
    private String productId;
    private String productName;
    private String productPrice;
    private String productOriginalPrice;
    private String productCount;
    private String payDescription;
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
                    // The status is recorded first, so extraParams already holds it when the
                    // callback runs.
                    recordPayStatus(-2);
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
                    recordPayStatus(-2);
                    deliverResult(response, -2, null);
                }
            }
        });
    }
    
    private void cancelRequest() {
        try {
            RequestManager.getInstance().bindHandler(requestId, null);
            pendingRequests.remove(requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void handleResponse(int requestId) {
        ResponseHolder responseHolder = pendingRequests.get(requestId);
        cancelRequest();
        
        // 解析数据
        byte[] data = responseHolder.getData();
        if (data == null || data.length == 0) {
            // Empty and invalid replies both record -3 before the callback.
            recordPayStatus(-3);
            deliverResult(response, -3, null);
            return;
        } else {
            response = new EncryptedJsonPacket(data);
            if (!response.isValid()) {
                Logger.error(logTag, "Invalid data!", context);
                recordPayStatus(-3);
                deliverResult(response, -3, null);
                return;
            }
        }
        
        // 解析结果码
        
        String strResultCode = response
                .getJsonString("ResultCode");
        if (strResultCode == null || strResultCode.trim().equals("".trim())) {
            return;
        }
        // ResultCode is parsed with Integer.valueOf, so non-numeric text throws
        // NumberFormatException.
        int resultCode = Integer.valueOf(strResultCode);
        switch (resultCode) {
        case 0:
            Logger.debug(logTag, "success request data!", context);
            break;
        case 2:
            Logger.error(logTag, "this error code is " + resultCode, context);
            SessionState.paymentFlag = false;
            break;
        default:
            Logger.error(logTag, "this error code is " + resultCode, context);
            break;
        }

        // Every parsed code is recorded, 0 included, once the logging switch has run.
        recordPayStatus(resultCode);
        
        // 余额
        String strBalance = response
                .getJsonString("Balance");
        if (strBalance == null) {
            // Without a Balance field the result code still reaches the caller, with a null
            // payload.
            deliverResult(response, resultCode, null);
        } else {
            // The raw text is stored in SessionState before parsing; for example "12.50" is stored
            // as is and delivered as the Double 12.5.
            SessionState.balance = strBalance;
            try {
                Double balance = Double.parseDouble(strBalance);
                deliverResult(response, resultCode, balance);
            } catch (Exception e) {
            }
        }
    }
    
    private int sendRequest() {
        ResponseHolder responseHolder = new ResponseHolder();
        RequestManager rm = RequestManager.getInstance();
        requestId = rm.sendRequest(ResourceCache.getInstance().getString(
                requestCode, NetConfig.payTestUrl), buildRequestBody(),
                responseHolder, null, callbackHub, context);
        pendingRequests.put(requestId, responseHolder);
        return requestId;
    }
    
    private void recordPayStatus(int errorCode) {
        if (SessionState.extraParams == null) {
            // The shared map is created on first use.
            SessionState.extraParams = new HashMap<String, String>();
        }
        
        // Keyed by order serial, so a later outcome for the same serial replaces the earlier one;
        // the value is the ResultCodeMapper code as a decimal string.
        SessionState.extraParams.put(orderSerial, String.valueOf(ResultCodeMapper.mapResultCode(errorCode)));
    }
    
    private byte[] buildRequestBody() {
        RequestPacket requestPacket = new RequestPacket((byte)0x02, requestCode, context);
        return requestPacket.pack(buildParams());
    }

    private HashMap<String, String> buildParams() {
        Logger.debug("TAG", "Set request parameters!", context);

        ParamMap params = new ParamMap();
        params.add("CooOrderSerial",
                orderSerial);
        params.add("ProductId", productId);
        params.add("ProductName", productName);
        params.add("ProductPrice", productPrice);
        params.add("ProductOrginalPrice",
                productOriginalPrice);
        params.add("ProductCount", productCount);
        params.add("PayDescription", payDescription);
        return params;
    }
    
    /**
     * 产品购买
     */
    public int purchaseProduct(String cooOrderSerial, String productId,
            String productName, String productPrice,
            String productOriginalPrice, String productCount,
            String payDescription, Context context,
            NdCallbackListener callback) {
        this.orderSerial = cooOrderSerial;
        this.productId = productId;
        this.productName = productName;
        this.productPrice = productPrice;
        this.productOriginalPrice = productOriginalPrice;
        this.productCount = productCount;
        this.payDescription = payDescription;
        this.context = context;
        this.callback = callback;
        
        setupCallbacks();
        Logger.debug(logTag, "begin request data!", context);
        return sendRequest();
    }
}
