/*
 * Requests merchant and service-phone details with command 461 against NetConfig.mpUrl and
 * delivers an NdAppServProInfo to the caller's listener. requestAppServiceInfo stores the context
 * and listener, builds a fresh RequestHandler and sends the packed request. The returned id
 * becomes requestId and keys the ResponseHolder in pendingRequests. The handler's listeners act
 * only on events for that id. On finish, checkCallerStack unbinds the request, parses the held
 * bytes and routes the result code to onSuccess or directly to deliverResult.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdAppServProInfo;

import java.util.HashMap;

public class AppServiceInfoRequest2 extends BaseRequest {

    private RequestHandler requestManager = null;
    private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();
    /**
     * Id of the most recently sent request; events carrying any other id are ignored by all three
     * listeners.
     */
    private int requestId = 0;
    private EncryptedJsonPacket response;
    private final short command = 461;
    
    private void registerListeners() {
        requestManager = new RequestHandler();

        requestManager.setFinishListener(new RequestHandler.OnFinishListener() {
            @Override
            public void onFinish(int index, int requestType) {
                if (index == requestId) {
                    checkCallerStack(index);
                }
            }
        });

        requestManager.setStartListener(new RequestHandler.OnStartListener() {
            @Override
            public void onStart(int index, int requestType) {
                // Start events with a nonzero request type deliver -2 with no data; type 0 starts
                // are ignored.
                if (requestType != 0) {
                    if (index == requestId) {
                        deliverResult(response, -2, null);
                    }
                }
            }
        });

        requestManager.setErrorListener(new RequestHandler.OnErrorListener() {
            @Override
            public void onError(int index, int requestType, Exception e) {
                // Errors deliver -2 only for the current id and a nonzero request type, the same
                // rule as the start listener.
                if (index == requestId && requestType != 0) {
                    deliverResult(response, -2, null);
                }
            }
        });
    }
    
    private void removeRequest() {
        try {
            // Uses requestId rather than the index argument; the two match because
            // checkCallerStack runs only when the finish index equals requestId.
            RequestManager.getInstance().bindHandler(requestId, null);
            pendingRequests.remove(requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void checkCallerStack(int index) {
        ResponseHolder holder = this.pendingRequests.get(index);
        removeRequest();

        // Missing or empty bytes deliver -3 without building a new packet.
        if (holder.getData() != null && holder.getData().length != 0) {
            response = new EncryptedJsonPacket(holder.getData());
            if (!response.isValid()) {
                Logger.error(logTag, "Invalid data!", context);
                deliverResult(response, -3, null);
            } else {
                // The packet id is the result code: 0 goes on to parsing, 2 also clears
                // SessionState.paymentFlag, and any other code is passed on unchanged.
                int resultCode = response.getId();
                switch (resultCode) {
                    case 0:
                        Logger.debug(logTag, "success request data!", context);
                        onSuccess(resultCode);
                        break;
                    case 2:
                        Logger.error(logTag, "this error code is " + resultCode , context);
                        SessionState.paymentFlag = false;
                        deliverResult(response, resultCode, null);
                        break;
                    default:
                        Logger.error(logTag, "this error code is " + resultCode , context);
                        deliverResult(response, resultCode, null);
                        break;
                }
            }
        } else {
            deliverResult(response, -3, null);
        }
    }

    private int sendRequest() {
        ResponseHolder holder = new ResponseHolder();
        RequestManager manager = RequestManager.getInstance();
        ResourceCache.getInstance();
        requestId = manager.sendRequest(ResourceCache.getString(command, NetConfig.mpUrl), buildRequestBody(), holder, null, requestManager, context);
        this.pendingRequests.put(requestId, holder);
        return requestId;
    }
    
    private void onSuccess(int resultCode) {
        NdAppServProInfo appServProInfo = new NdAppServProInfo();
        
        String merchant = response.getJsonString("Merchant");
        appServProInfo.setMerchant(merchant);
        
        String servicePhone = response.getJsonString("ServicePhone");
        appServProInfo.setServicePhone(servicePhone);
        
        // The parsed info goes out with result code 0, since onSuccess is reached only from case
        // 0.
        deliverResult(response, resultCode, appServProInfo);
    }

    private byte[] buildRequestBody() {
        // The body carries only the command, with no parameters.
        return new RequestPacket((byte) 0, command, context).pack();
    }

    public int requestAppServiceInfo(Context context, NdCallbackListener<NdAppServProInfo> listener) {
        this.context = context;
        this.callback = listener;
        registerListeners();
        Logger.debug(logTag, "begin request data!", context);
        return sendRequest();
    }
}
