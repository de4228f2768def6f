package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

/**
 * Sends a user name and password to the pay service, and reports the check result as a code with
 * no data. checkCredentials stores the credentials, context and callback, builds the handler and
 * sends a packet with command 98. When the current id finishes, handleResponse takes the holder,
 * unbinds the handler, and rejects empty or invalid replies with -3. On packet id 0 the reported
 * code comes from the reply's JSON ErrorCode field instead; other ids are reported directly, and
 * id 2 also clears the shared paymentFlag.
 */
public class CredentialCheckRequest extends BaseRequest<Object> {

    private String userName;
    private String password;
    /**
     * Id of the latest request; events with any other id are ignored by the listeners.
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
                if (requestId == CredentialCheckRequest.this.requestId) {
                    handleResponse(requestId);
                }

            }
        });

        handler.setStartListener(new RequestHandler.OnStartListener() {
            @Override
            public void onStart(int requestId, int requestType) {
                // Only a nonzero start type for the current id ends the request with -2.
                if (requestType != 0
                        && requestId == CredentialCheckRequest.this.requestId) {
                    deliverResult(resultResponse, -2,
                                  null);
                }
            }
        });

        handler.setErrorListener(new RequestHandler.OnErrorListener() {
            @Override
            public void onError(int requestId, int requestType, Exception e) {
                if (requestId == CredentialCheckRequest.this.requestId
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
        // Fetched before releaseRequest removes it from taskHolder.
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
        switch (errorCode) {
        case 0:
            Logger.debug(logTag, "success request data!", context);
            // Here the callback code comes from the JSON body, defaulting to 0 when ErrorCode is
            // absent. For example, packet id 0 with body ErrorCode 5 delivers 5, and a body
            // without ErrorCode delivers 0.
            int ret = resultResponse.parseJson().optInt("ErrorCode", 0);
            deliverResult(resultResponse, ret, null);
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
        // Code 98 keys the URL lookup here and is also the packet command in buildPacket.
        requestId = RequestManager.getInstance().sendRequest(
                        ResourceCache.getInstance().getString(
                            98,
                            NetConfig.payUrl), buildPacket(), holder, null, handler, context);

        /* save new holder */
        taskHolder.put(requestId, holder);

        return requestId;
    }

    private byte[] buildPacket() {
        // The first packet byte is 2 here; most other requests in this package pass 0.
        return new RequestPacket((byte) 2,
                                 (short) 98, context)
        .pack(buildParams());
    }

    private HashMap<String, String> buildParams() {

        Logger.debug("TAG", "Set request parameters!", context);

        ParamMap<String, String> paras = new ParamMap<String, String>();
        // Both values are put into the parameters exactly as the caller supplied them.
        paras.putParam("UserName", userName);
        paras.putParam("Password", password);
        return paras;
    }

    /***
     * 开始请求数据
     */
    public int checkCredentials(String userName, String password, Context context, NdCallbackListener callback) {
        this.userName = userName;
        this.password = password;        
        this.context = context;
        this.callback = callback;
        addRequestHandler();

        Logger.debug(logTag, "begin request data!", context);

        return sendRequest();
    }
}
