/*
 * Asks the fp service for a pay URL for a fee, and hands the URL string to the callback. request
 * stores the fee, context and callback, builds the handler and sends a packet whose command is
 * requestCode. The URL is looked up with the same code and NetConfig.fpUrl. When the current id
 * finishes, handleResponse takes the holder, unbinds the handler, and rejects empty or invalid
 * replies with -3. Packet id 0 goes to deliverPayUrl. Code 2 clears the shared paymentFlag. Any
 * other code is delivered with no data.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

/**
 * Requests the pay URL for the given fee.
 */
public class RechargeFeeRequest extends BaseRequest {

    /**
     * Latest request id; listener events for other ids are dropped.
     */
    private int requestId;

    private int fee;

    /**
     * Code 208 keys the URL lookup and is also the packet command.
     */
    private short requestCode = 208;

    private RequestHandler handler;
    private HashMap<Integer, ResponseHolder> taskHolder = new HashMap<Integer, ResponseHolder>();
    private EncryptedJsonPacket resultResponse;

    private void addRequestHandler() {
        handler = new RequestHandler();
        handler.setFinishListener(new RequestHandler.OnFinishListener() {
            @Override
            public void onFinish(int requestId, int requestType) {
                if (requestId == RechargeFeeRequest.this.requestId) {
                    handleResponse(requestId);
                }

            }
        });

        handler.setStartListener(new RequestHandler.OnStartListener() {
            @Override
            public void onStart(int requestId, int requestType) {
                // Start type 0 is ignored; a nonzero type for the current id delivers -2.
                if (requestType != 0
                        && requestId == RechargeFeeRequest.this.requestId) {
                    deliverResult(resultResponse, -2,
                                  null);
                }
            }
        });
        handler.setErrorListener(new RequestHandler.OnErrorListener() {
            @Override
            public void onError(int requestId, int requestType, Exception e) {
                if (requestId == RechargeFeeRequest.this.requestId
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
        // Taken before releaseRequest removes the holder from taskHolder.
        ResponseHolder holder = taskHolder.get(requestId);
        releaseRequest();

        if (null == holder.getData() || 0 == holder.getData().length) {

            deliverResult(resultResponse, -3, null);
            return;
        }

        resultResponse = new EncryptedJsonPacket(holder.getData());
        if (!resultResponse.isValid()) {
            Logger.error(logTag, "Invalid data!", context);
            deliverResult(resultResponse, -3, null);
            return;
        }

        int errorCode = resultResponse.getId();
        switch (errorCode) {
        case 0:
            Logger.debug(logTag, "success request data!", context);
            deliverPayUrl(errorCode);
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

    /**
     * Only the success path reaches this method; it passes the reply's PayUrl field to the
     * callback along with code 0.
     */
    private void deliverPayUrl(int errorCode) {
        String payUrl = resultResponse.getJsonString("PayUrl");
        deliverResult(resultResponse, errorCode, payUrl);
    }

    private int sendRequest() {
        ResponseHolder holder = new ResponseHolder();
        requestId = RequestManager.getInstance().sendRequest(
                        ResourceCache.getInstance().getString(requestCode,
                                NetConfig.fpUrl), buildPacket(), holder, null, handler, context);

        /* save new holder */
        taskHolder.put(requestId, holder);

        return requestId;
    }

    private byte[] buildPacket() {
        // The first packet byte is 2 for this request.
        return new RequestPacket((byte) 2,
                                 requestCode, context).pack(buildParams());
    }

    private HashMap<String, String> buildParams() {

        Logger.debug("TAG", "Set request parameters!", context);

        ParamMap<String, String> paras = new ParamMap<String, String>();
        // The fee is sent as a decimal string; for example, 1500 becomes "1500".
        paras.putParam("Fee", String.valueOf(fee));
        return paras;
    }

    /***
     * 开始请求数据
     */
    public int request(int fee, Context context, NdCallbackListener callback) {
        // Fields are set and the handler is built before sending; the return value is the new
        // request id.
        this.fee = fee;
        this.context = context;
        this.callback = callback;
        addRequestHandler();

        Logger.debug(logTag, "begin request data!", context);

        return sendRequest();
    }
}
