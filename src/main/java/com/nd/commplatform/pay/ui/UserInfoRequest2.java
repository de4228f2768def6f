/*
 * Fetches a user profile by uin with command 11 against NetConfig.payUrl and delivers an
 * NdUserInfo built from the reply's fields. requestUserInfo stores the uin and three flag
 * parameters, the context and the listener, builds a fresh RequestHandler and sends the request.
 * The returned id becomes requestId and keys the ResponseHolder in pendingRequests. The finish
 * listener for that id runs checkCallerStack, which unbinds the request, parses the reply and
 * routes the result code to onSuccess or directly to deliverResult.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdSex;
import com.nd.commplatform.entry.NdUserInfo;

import java.util.HashMap;

public class UserInfoRequest2 extends BaseRequest {

    private RequestHandler requestManager = null;
    private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();
    private int requestId = 0;
    private EncryptedJsonPacket response;
    private String uin;
    /**
     * The three flags start as "1" and are replaced only by non-null arguments. Because they are
     * fields, a later call on the same object that passes null keeps the value from the earlier
     * call.
     */
    private String getBaseInfo = "1";
    private String getPoint = "1";
    private String getEmotion = "1";
    private final short command = 11;
    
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
                // Code 0 builds the profile, 2 also clears SessionState.paymentFlag, and other
                // codes are delivered unchanged with no data.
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
        requestId = manager.sendRequest(ResourceCache.getString(command, NetConfig.payUrl), buildRequestBody(), holder, null, requestManager, context);
        this.pendingRequests.put(requestId, holder);
        return requestId;
    }
    
    private void onSuccess(int resultCode) {
        NdUserInfo userInfo = new NdUserInfo();
        
        // The uin is read from the reply and shadows the requested uin in the field.
        String uin = response.getJsonString("Uin");
        userInfo.setUin(uin);
        
        String nickName = response.getJsonString("NickName");
        userInfo.setNickName(nickName);
        
        String bornYear = response.getJsonString("BornYear");
        userInfo.setBornYear(bornYear);

        String bornMonth = response.getJsonString("BornMonth");
        userInfo.setBornMonth(bornMonth);
        
        String bornDay = response.getJsonString("BornDay");
        userInfo.setBornDay(bornDay);
        
        String sex = response.getJsonString("Sex");
        // "1" maps to Male and "2" to Female. Any other value, such as "0" or a missing field,
        // stays NdSex.NULL.
        NdSex ndsex=NdSex.NULL;
        if (sex!=null){
        	if (sex.equals("1"))
        		ndsex = NdSex.Male;
        	else if (sex.equals("2"))
        		ndsex = NdSex.Female;
        }
        userInfo.setSex(ndsex);

        String province = response.getJsonString("Province");
        userInfo.setProvince(province);
        
        String city = response.getJsonString("City");
        userInfo.setCity(city);
        
        String trueName = response.getJsonString("TrueName");
        userInfo.setTrueName(trueName);
        
        String point = response.getJsonString("Point");
        userInfo.setPoint(point);
        
        String emotion = response.getJsonString("Emotion");
        userInfo.setEmotion(emotion);
        

        // The checksum is copied through unchanged alongside the profile fields.
        userInfo.setCheckSum(response.getJsonString("CheckSum"));
        
        deliverResult(response, resultCode, userInfo);
    }

    private byte[] buildRequestBody() {
        return new RequestPacket((byte) 0, command, context).pack(buildParams());
    }

    private HashMap<String, String> buildParams() {
        Logger.debug("TAG", "Set request parameters!", context);
        ParamMap params = new ParamMap();        
        params.putParam("Uin", uin);        
        params.putParam("GetBaseInfo", getBaseInfo);
        params.putParam("GetPoint", getPoint);
        params.putParam("GetEmotion", getEmotion);
        return params;
    }
    
    public int requestUserInfo(String uin, String getBaseInfo, String getPoint, String getEmotion, Context context, NdCallbackListener<NdUserInfo> listener) {
        this.uin = uin;
        // A null argument keeps the flag's current value rather than sending null.
        if (getBaseInfo != null)
            this.getBaseInfo = getBaseInfo;
        if (getPoint != null)
            this.getPoint = getPoint;
        if (getEmotion != null)
            this.getEmotion = getEmotion;
        this.context = context;
        this.callback = listener;
        registerListeners();
        Logger.debug(logTag, "begin request data!", context);
        return sendRequest();
    }
}
