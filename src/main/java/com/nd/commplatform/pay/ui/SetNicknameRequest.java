/*
 * Sends a request that sets the user's nickname and reports the server's reply to a callback.
 * setNickname stores the nickname, context and callback, attaches finish, start and error
 * listeners to a new RequestHandler, then sendRequest posts the packed body and files a
 * ResponseHolder under the returned request id. When the finish listener fires for that id,
 * checkCallerStack takes the holder, unbinds and drops it, decodes the bytes and hands a result
 * code to deliverResult. The listeners are attached before sending because the handler is passed
 * into the send call.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class SetNicknameRequest extends BaseRequest {

    /**
     * Id returned by the last send; every listener ignores events whose what differs from it.
     */
    private int requestId;

    /**
     * Holds, per request id, the holder that receives the raw reply bytes; removePending deletes
     * the entry once the reply is handled.
     */
    private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap();

    @SuppressWarnings("unchecked")
    private String nickname;

    /**
     * Decoded reply of the last request; it may still be null when code -2 or -3 is delivered
     * before any data was decoded.
     */
    private EncryptedJsonPacket response;

    private RequestHandler requestManager;

    private void registerListeners() {
        this.requestManager = new RequestHandler();

        this.requestManager
                .setFinishListener(new RequestHandler.OnFinishListener() {
                    @Override
                    public void onFinish(int what, int arg1) {
                        if (what == SetNicknameRequest.this.requestId)
                            checkCallerStack(what);
                    }
                });
        this.requestManager
                .setStartListener(new RequestHandler.OnStartListener() {
                    @Override
                    public void onStart(int what, int arg1) {
                        // A start event for this request with a nonzero arg1 ends it with code -2,
                        // passing whatever response is currently held.
                        if ((arg1 != 0)
                                && (what == SetNicknameRequest.this.requestId))
                            deliverResult(
                                    SetNicknameRequest.this.response,
                                    -2, null);
                    }
                });
        this.requestManager
                .setErrorListener(new RequestHandler.OnErrorListener() {
                    @Override
                    public void onError(int what, int arg1, Exception arg2) {
                        if ((what == SetNicknameRequest.this.requestId)
                                && (arg1 != 0))
                            deliverResult(
                                    SetNicknameRequest.this.response,
                                    -2, null);
                    }
                });
    }

    /**
     * Exceptions here are only printed, so checkCallerStack still goes on to deliver a result.
     */
    private void removePending() {
        try {
            RequestManager.getInstance().bindHandler(this.requestId,
                    null);
            this.pendingRequests.remove(Integer.valueOf(this.requestId));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    private void checkCallerStack(int what) {
        ResponseHolder callerStack = this.pendingRequests
                .get(Integer.valueOf(what));

        // The holder is read before this call because removePending deletes its map entry.
        removePending();

        byte[] rawResponse = callerStack.getData();
        // A null or zero-length reply skips decoding and is delivered as code -3.
        if ((rawResponse != null) && (rawResponse.length != 0)) {
            this.response = new EncryptedJsonPacket(rawResponse);
            if (!this.response.isValid()) {
                Logger.error(this.logTag, "Invalid data!", this.context);
                deliverResult(this.response, -3, null);
                return;
            }

            // The packet id is the result code: 0 copies the nickname into SessionState, 2 clears
            // paymentFlag, and every code, these included, reaches deliverResult below.
            int code = this.response.getId();
            switch (code) {
            case 0:
                Logger.info(this.logTag, "success request data!", this.context);
                SessionState.nickName = this.nickname;
                break;
            case 2:{
                Logger.error(this.logTag, "this error code is " + code,
                        this.context);
                SessionState.paymentFlag=false;
                break;
            }
            default:
                Logger.error(this.logTag, "this error code is " + code,
                        this.context);
            }
            deliverResult(this.response, code, null);
        } else {
            deliverResult(this.response, -3, null);
        }
    }

    @SuppressWarnings("unchecked")
    private int sendRequest() {
        ResponseHolder callerStack = new ResponseHolder();
        RequestManager manager = RequestManager.getInstance();
        ResourceCache rc = ResourceCache.getInstance();
        String requestUrl = rc.getString(4, NetConfig.payUrl);

        this.requestId = manager.sendRequest(requestUrl,
                buildRequestBody(), callerStack, null, this.requestManager,
                this.context);

        // The holder is stored under the id the manager returned, which is the key
        // checkCallerStack later looks up.
        this.pendingRequests.put(this.requestId, callerStack);

        return this.requestId;
    }

    private byte[] buildRequestBody() {
        RequestPacket packet = new RequestPacket((byte) 0, (short) 4,
                this.context);
        HashMap parameters = buildParams();
        return packet.pack(parameters);
    }

    @SuppressWarnings("unchecked")
	private HashMap<String, String> buildParams() {
        Logger.info("TAG", "Set request parameters!", this.context);

        ParamMap params = new ParamMap();
        // The nickname, under the key NickName, is the only parameter sent.
        params.putParam("NickName", this.nickname);

        return params;
    }

    @SuppressWarnings("unchecked")
	public int setNickname(String nickname, Context context,
            NdCallbackListener callback) {
        this.nickname = nickname;
        this.context = context;
        this.callback = callback;
        // Runs before sendRequest so the handler passed to the manager already has its listeners.
        registerListeners();
        Logger.info(this.logTag, "begin request data!", context);

        // Returns the request id, the same value the listeners compare events against.
        return sendRequest();
    }
}
