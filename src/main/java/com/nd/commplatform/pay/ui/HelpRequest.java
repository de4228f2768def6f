/*
 * Fetches help text from the server and hands it to the callback as a string. requestHelp stores
 * the context and callback, creates a handler whose listeners react only to the last request id,
 * and sends a parameterless packet under code 0x00CA to the credit-pay URL. On finish, the decoded
 * reply's id picks the outcome: 0 delivers the HelpText field, other codes give a null payload,
 * and empty or invalid data give -3.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class HelpRequest extends BaseRequest {
    
    /**
     * Declared static, so every instance shares this code; it keys the URL lookup and is written
     * into the packet header.
     */
    private static final short requestCode = 0x00CA;;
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
                // A start event with a non-zero size is reported as -2, matching the code of the
                // transport error path.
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
        ResponseHolder responseHolder = pendingRequests.get(requestId);
        // Reading the holder first matters, because cancelRequest removes it from the map.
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
            
            notifyHelpText(resultCode);
            break;
        case 2:
            Logger.error(logTag, "this error code is " + resultCode, context);
            // Code 2 clears the shared payment flag in SessionState before reporting.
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
        requestId = rm.sendRequest(ResourceCache.getInstance().getString(
                requestCode, NetConfig.creditPayUrl), buildRequestBody(),
                responseHolder, null, callbackHub, context);
        pendingRequests.put(requestId, responseHolder);
        return requestId;
    }
    
    private void notifyHelpText(int resultCode) {
        String helpText = response.getJsonString("HelpText");
        // The HelpText string is the whole payload of a successful reply and is passed to the
        // callback unchanged.
        deliverResult(response, resultCode, helpText);
    }
    
    private byte[] buildRequestBody() {
        // Type byte 0x00 and pack() without arguments send no parameters, unlike the fee-carrying
        // requests that use 0x02 with a map.
        RequestPacket requestPacket = new RequestPacket((byte)0x00, requestCode, context);
        return requestPacket.pack();
    }

    /**
     * 获取帮助内容
     */
    public int requestHelp(Context context,
            NdCallbackListener callback) {
        this.context = context;
        this.callback = callback;
        setupCallbacks();
        Logger.debug(logTag, "begin request data!", context);
        return sendRequest();
    }
}
