/*
 * Asks the pay service whether the given phone number can pay, and reports an Integer pay type.
 * request stores the phone, context and callback, builds the handler and sends a packet with
 * command 6. When the handler reports that the current id has finished, handleResponse takes the
 * holder, unbinds the handler, and rejects empty or invalid replies with -3. Packet id 0 sets the
 * shared canPayFlag and delivers the parsed CanPayType. Code 2 clears the shared paymentFlag.
 * Every other code is delivered with no data.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class CanPayRequest extends BaseRequest {

    private String phone;
    /**
     * Latest request id; the listeners ignore events carrying any other id.
     */
    private int requestId;

    private RequestHandler handler;
    private HashMap<Integer, ResponseHolder> taskHolder = new HashMap<Integer, ResponseHolder>();
    private EncryptedJsonPacket resultResponse;

    private void addRequestHandler() {
        handler = new RequestHandler();
        handler.setFinishListener(new RequestHandler.OnFinishListener() {
            @Override
            public void onFinish(int requestId, int requestType) {
                if (requestId == CanPayRequest.this.requestId) {
                    handleResponse(requestId);
                }

            }
        });

        handler.setStartListener(new RequestHandler.OnStartListener() {
            @Override
            public void onStart(int requestId, int requestType) {
                // Start type 0 is ignored; any other type for the current id ends the request with
                // -2.
                if (requestType != 0
                        && requestId == CanPayRequest.this.requestId) {
                    deliverResult(resultResponse, -2,
                                  null);
                }
            }
        });
        handler.setErrorListener(new RequestHandler.OnErrorListener() {
            @Override
            public void onError(int requestId, int requestType, Exception e) {
                if (requestId == CanPayRequest.this.requestId
                        && requestType != 0) {
                    deliverResult(resultResponse, -2,
                                  null);
                }
            }
        });

    }

    private void releaseRequest() {
        try {
            RequestManager.getInstance().bindHandler(requestId, null);
            taskHolder.remove(requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleResponse(int requestId) {
        // The holder is fetched before releaseRequest, which removes it from taskHolder.
        ResponseHolder holder = taskHolder.get(requestId);
        releaseRequest();

        if (null == holder.getData() || 0 == holder.getData().length) {

            deliverResult(resultResponse, -3,
                          null);
            return;
        }

        resultResponse = new EncryptedJsonPacket(holder.getData());
        if (!resultResponse.isValid()) {

            Logger.error(logTag, "Invalid data!", context);
            deliverResult(resultResponse, -3,
                          null);
            return;
        }

        // The packet id carries the service result code, and the switch branches on it.
        int errorCode = resultResponse.getId();
        switch (errorCode) {
        case 0:
            Logger.debug(logTag, "success request data!", context);

            // canPayFlag is set to 1 on every success, even when CanPayType is absent.
            int canPayType = 0;
            String tmpCanPayType = resultResponse.getJsonString("CanPayType");

            // 设置可支付渠道标志位
            SessionState.canPayFlag = 1;

            // A missing or blank CanPayType is reported as 0; "2" becomes 2. A non-numeric value
            // throws NumberFormatException from parseInt.
            if (tmpCanPayType != null
                    && !tmpCanPayType.trim().equals("".trim())) {
                canPayType = Integer.parseInt(tmpCanPayType);
            }

            deliverResult(resultResponse, errorCode,
                          Integer.valueOf(canPayType));

            break;

        case 2:
            Logger.error(logTag, "this error code is " + errorCode, context);
            // Code 2 also clears the shared SessionState.paymentFlag.
            SessionState.paymentFlag = false;
            deliverResult(resultResponse, errorCode, null);
            break;
        default:
            Logger.error(logTag, "this error code is " + errorCode, context);
            deliverResult(resultResponse, errorCode, null);
            break;
        }
    }

    private int sendRequest() {
        ResponseHolder holder = new ResponseHolder();
        // The same code 6 is used as the ResourceCache key for the URL and as the packet command
        // in buildPacket.
        requestId = RequestManager.getInstance().sendRequest(
                        ResourceCache.getInstance().getString(6,
                                NetConfig.payUrl), buildPacket(), holder, null, handler, context);

        /* save new holder */
        taskHolder.put(requestId, holder);

        return requestId;
    }

    private byte[] buildPacket() {
        return new RequestPacket((byte) 0,
                                 (short) 6, context)
        .pack(buildParams());
    }

    private HashMap<String, String> buildParams() {

        Logger.debug("TAG", "Set request parameters!", context);

        ParamMap<String, String> paras = new ParamMap<String, String>();
        // The phone number is the only parameter and is sent exactly as the caller passed it.
        paras.putParam("PhoneNum", phone);
        return paras;
    }

    /***
     * 开始请求数据
     */
    public int request(String phone, Context context, NdCallbackListener<Integer> callback) {
        // The handler is created before sendRequest so it can be passed to RequestManager; the
        // method returns the new request id.
        this.phone = phone;
        this.context = context;
        this.callback = callback;
        addRequestHandler();

        Logger.debug(logTag, "begin request data!", context);

        return sendRequest();
    }
}
