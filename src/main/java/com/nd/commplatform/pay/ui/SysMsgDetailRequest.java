/*
 * Fetches one system message by id with command 422 against NetConfig.mpUrl and delivers an
 * NdDetailSysMsgInfo holding the message id, title and content. requestSysMsgDetail stores the id,
 * context and listener, builds a fresh RequestHandler and sends a packet whose only parameter is
 * MsgId. The returned id becomes requestId and keys the ResponseHolder in pendingRequests. The
 * finish listener for that id runs checkCallerStack, which unbinds the request, parses the reply
 * and routes the result code to onSuccess or directly to deliverResult.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdDetailSysMsgInfo;
import com.nd.commplatform.entry.NdMsgContent;

import java.util.HashMap;

public class SysMsgDetailRequest extends BaseRequest {

    private RequestHandler requestManager = null;
    private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();
    private int requestId = 0;
    private EncryptedJsonPacket response;
    /**
     * Id of the message to fetch; it is read only when the request body is built.
     */
    private String msgId;
    private final short command = 422;
    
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
                // For the current id, start events with a nonzero type deliver -2 with no data.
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
                // Errors deliver -2 only when the id is current and the request type is nonzero.
                if (index == requestId && requestType != 0) {
                    deliverResult(response, -2, null);
                }
            }
        });
    }
    
    private void removeRequest() {
        try {
            // Uses requestId, which equals the finish index because checkCallerStack is called
            // only on a match.
            RequestManager.getInstance().bindHandler(requestId, null);
            pendingRequests.remove(requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void checkCallerStack(int index) {
        ResponseHolder holder = this.pendingRequests.get(index);
        removeRequest();

        // Missing or empty reply bytes deliver -3.
        if (holder.getData() != null && holder.getData().length != 0) {
            response = new EncryptedJsonPacket(holder.getData());
            if (!response.isValid()) {
                Logger.error(logTag, "Invalid data!", context);
                deliverResult(response, -3, null);
            } else {
                // Code 0 parses the message, 2 also clears SessionState.paymentFlag, and other
                // codes are delivered as they are.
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
        NdDetailSysMsgInfo sysMsgInfo = new NdDetailSysMsgInfo();
        
        // The id here is read from the reply and shadows the field; the id that was requested is
        // not copied into the result.
        String msgId = response.getJsonString("MsgId");
        sysMsgInfo.setMsgId(msgId);
     	
     	// Title and body are each wrapped in their own NdMsgContent, with only the content text
     	// set.
     	NdMsgContent title = new NdMsgContent();
     	title.setContent(response.getJsonString("Title"));
     	sysMsgInfo.setMsgTitle(title);
     	
     	NdMsgContent content = new NdMsgContent();
     	content.setContent(response.getJsonString("Content"));
     	sysMsgInfo.setMsgContent(content);
        
        deliverResult(response, resultCode, sysMsgInfo);
    }

    private byte[] buildRequestBody() {
        return new RequestPacket((byte) 0, command, context).pack(buildParams());
    }

    private HashMap<String, String> buildParams() {
        Logger.debug("TAG", "Set request parameters!", context);
        ParamMap params = new ParamMap();        
        // The id is passed to putParam as it was given to requestSysMsgDetail.
        params.putParam("MsgId", msgId);
        return params;
    }
    
    public int requestSysMsgDetail(String msgId, Context context, NdCallbackListener<NdDetailSysMsgInfo> listener) {
        this.msgId = msgId;
        this.context = context;
        this.callback = listener;
        registerListeners();
        Logger.debug(logTag, "begin request data!", context);
        return sendRequest();
    }
}
