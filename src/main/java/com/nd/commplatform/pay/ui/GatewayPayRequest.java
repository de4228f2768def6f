/*
 * Asks the server for payment gateway details for a fee and hands the returned content and gateway
 * strings to the callback. requestGateway stores the fee, context and callback, creates a handler
 * whose listeners ignore ids other than the last one sent, and sends a type 2 packet with one Fee
 * parameter to the credit-pay URL. On finish, the decoded reply's id picks the outcome: 0 delivers
 * a two-element array, other codes give a null payload, and empty or invalid data give -3.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class GatewayPayRequest extends BaseRequest {
    
    private final short requestCode = 0x00CE;;
    private String fee;
    private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();
    
    // 独享
    private RequestHandler callbackHub;
    private int requestId;
    private EncryptedJsonPacket response;
    
    private void setupCallbacks() {
        // A new handler is made on every call and replaces the field, so listeners from an earlier
        // request are not reused.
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
                
                // An error event with code 0 produces no callback from this listener.
                if (errorCode != 0) {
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
        // The holder is fetched before cancelRequest drops it from pendingRequests.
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
            
            notifyGatewayResult(resultCode);
            break;
        case 2:
            Logger.error(logTag, "this error code is " + resultCode, context);
            // Code 2 also clears SessionState.paymentFlag before the caller is told.
            SessionState.paymentFlag = false;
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
        // The target URL comes from ResourceCache given this request code and
        // NetConfig.creditPayUrl, the same arguments the card payment request passes.
        requestId = rm.sendRequest(ResourceCache.getInstance().getString(
                requestCode, NetConfig.creditPayUrl), buildRequestBody(),
                responseHolder, null, callbackHub, context);
        pendingRequests.put(requestId, responseHolder);
        return requestId;
    }

    private void notifyGatewayResult(int resultCode) {
        String gateway = response.getJsonString("Gateway");
        String content = response.getJsonString("Content");
        // The array is ordered content first, gateway second, so a caller reading it by index must
        // keep to that order.
        deliverResult(response, resultCode, new String[]{content, gateway});
    }
    
    private byte[] buildRequestBody() {
        RequestPacket requestPacket = new RequestPacket((byte) 0x02, requestCode, context);
        return requestPacket.pack(buildParams());
    }
    
    private HashMap<String, String> buildParams() {
        Logger.debug("TAG", "Set request parameters!", context);
        // Only Fee is sent; returning a ParamMap where a HashMap is declared requires ParamMap to
        // be a HashMap subclass.
        ParamMap params = new ParamMap();  
        params.add("Fee", fee);
        return params;
    }

    /**
     * 网关接口
     */
    public int requestGateway(String fee, Context context,
            NdCallbackListener callback) {
        this.fee = fee;
        this.context = context;
        this.callback = callback;
        
        setupCallbacks();
        Logger.debug(logTag, "begin request data!", context);
        return sendRequest();
    }
}
