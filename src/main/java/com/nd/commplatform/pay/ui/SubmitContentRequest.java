/*
 * Submits an account type, text content and an optional image to the mp service, and reports only
 * a result code. request stores the fields, Base64-encoding a non-empty image. It then builds the
 * handler and sends a packet with command 431. When the current id finishes, handleResponse takes
 * the holder, unbinds the handler, and rejects empty or invalid replies with -3. Any other reply
 * delivers its packet id as the code with null data, and code 2 also clears the shared
 * paymentFlag.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

/**
 * Sends the account type and content, with optional image data.
 */
public class SubmitContentRequest extends BaseRequest {

    /**
     * Latest request id; listeners ignore events whose id differs.
     */
    private int requestId;

    private String accountType;
    private String content;
    private String imageData;

    private EncryptedJsonPacket resultResponse;

    /**
     * Code 431 keys the URL lookup, which uses NetConfig.mpUrl, and is also the packet command.
     */
    private final short requestCode = 431;

    private RequestHandler handler;

    private HashMap<Integer, ResponseHolder> taskHolder = new HashMap<Integer, ResponseHolder>();

    private void addRequestHandler() {
        handler = new RequestHandler();
        handler.setFinishListener(new RequestHandler.OnFinishListener() {
            @Override
            public void onFinish(int requestId, int requestType) {
                if (requestId == SubmitContentRequest.this.requestId) {
                    handleResponse(requestId);
                }

            }
        });

        handler.setStartListener(new RequestHandler.OnStartListener() {
            @Override
            public void onStart(int requestId, int requestType) {
                // Only a nonzero start type for the current id ends the request with -2.
                if (requestType != 0
                        && requestId == SubmitContentRequest.this.requestId) {
                    deliverResult(resultResponse, -2,
                                  null);
                }
            }
        });
        handler.setErrorListener(new RequestHandler.OnErrorListener() {
            @Override
            public void onError(int requestId, int requestType, Exception e) {
                if (requestId == SubmitContentRequest.this.requestId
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
        // Must be read before releaseRequest removes it from taskHolder.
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

        int errorCode = resultResponse.getId();
        // Every branch passes null data, so callers act on the code alone.
        switch (errorCode) {
        case 0:
            Logger.debug(logTag, "success request data!", context);
            deliverResult(resultResponse, errorCode, null);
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
        requestId = RequestManager.getInstance().sendRequest(
                        ResourceCache.getInstance().getString(requestCode,
                                NetConfig.mpUrl), buildPacket(), holder, null, handler, context);

        /* save new holder */
        taskHolder.put(requestId, holder);

        return requestId;
    }

    private byte[] buildPacket() {
        return new RequestPacket((byte) 0,
                                 requestCode, context).pack(buildParams());
    }

    private HashMap<String, String> buildParams() {

        Logger.debug("TAG", "Set request parameters!", context);

        ParamMap<String, String> paras = new ParamMap<String, String>();
        paras.putParam("AccountType", accountType);
        paras.putParam("Content", content);
        // ImageData is left out entirely when no image was given, rather than sent empty.
        if (imageData != null) {
            paras.putParam("ImageData", imageData);
        }

        return paras;
    }

    /***
     * 开始请求数据
     */

    public int request(String content, String accountType, byte[] image,
                       Context context, NdCallbackListener callback) {
        // Note the argument order: content comes before accountType in the signature.
        this.accountType = accountType;
        this.content = content;
        // A null or zero-length image clears imageData, so ImageData is left out of this call's
        // parameters.
        if (image != null && image.length > 0) {
            // The raw image bytes are turned into Base64 text so they can travel as a string
            // parameter.
            imageData = Base64Util.encode(image);
        } else {
            imageData = null;
        }
        this.context = context;
        this.callback = callback;
        // The handler is built before sendRequest so it can be bound to the new id; the method
        // returns that id.
        addRequestHandler();

        Logger.debug(logTag, "begin request data!", context);

        return sendRequest();
    }
}
