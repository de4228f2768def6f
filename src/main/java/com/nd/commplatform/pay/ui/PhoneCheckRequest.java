/*
 * Checks the account's phone number state, stores what the server returns in SessionState and
 * gives the user name to the callback. checkPhone stores context and callback, sets up listeners
 * bound to the current requestId, and sends a parameterless packet under code 0x0007 to the pay
 * URL. On finish, code 0 runs notifyAccountInfo, code 2 clears the payment flag, other codes give
 * a null payload, and empty or invalid data give -3.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class PhoneCheckRequest extends BaseRequest {
    
    private final short requestCode = 0x0007;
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
                // A start event with a non-zero size is reported as -2, like a transport error.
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
                
                // Only non-zero error codes reach the caller; code 0 is dropped here.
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
        // The holder must be taken before cancelRequest removes its entry.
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
            notifyAccountInfo(resultCode);
            break;
        case 2:
            Logger.error(logTag, "this error code is " + resultCode, context);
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
        // The URL lookup uses NetConfig.payUrl, as the register request does.
        requestId = rm.sendRequest(ResourceCache.getInstance().getString(
                requestCode, NetConfig.payUrl), buildRequestBody(),
                responseHolder, null, callbackHub, context);
        pendingRequests.put(requestId, responseHolder);
        return requestId;
    }
    
    private void notifyAccountInfo(int resultCode) {
        
        String strHasPhoneNum = response.getJsonString("HasPhoneNum");
        // A missing or blank HasPhoneNum resets hasPhoneNum to 0, so no value from an earlier
        // check survives; non-numeric text throws NumberFormatException from Integer.valueOf.
        if (strHasPhoneNum == null || strHasPhoneNum.trim().equals("".trim())) {
            SessionState.hasPhoneNum = 0;
        } else {
            SessionState.hasPhoneNum = Integer.valueOf(strHasPhoneNum);
        }
            
        String userName = response.getJsonString("UserName");
            
        String smsServerPhoneNum = response.getJsonString("SmsServerPhoneNum");
        // Unlike hasPhoneNum, a missing or blank SMS number leaves the earlier SessionState value
        // in place.
        if (smsServerPhoneNum != null && !smsServerPhoneNum.trim().equals("".trim())) {
            SessionState.smsServerPhoneNum = smsServerPhoneNum;
        }

        // SessionState is updated before the callback runs, so the callback can read the new
        // values; the user name is passed even if it is null.
        deliverResult(response, resultCode, userName);
        
    }
    
    private byte[] buildRequestBody() {
        RequestPacket requestPacket = new RequestPacket((byte)0x00, requestCode, context);
        // No parameters are sent: type byte 0x00 and pack() with no map.
        return requestPacket.pack();
    }
    
    /**
     * 电话检查
     */
    public int checkPhone(Context context, NdCallbackListener callback) {
        this.context = context;
        this.callback = callback;
        setupCallbacks();
        Logger.debug(logTag, "begin request data!", context);
        return sendRequest();
    }
}
