/*
 * Registers a user and, when the server accepts it, copies the returned account fields into
 * SessionState and persists the login through the account stores. register calls checkAccess(5),
 * fills in the nick name, sets up listeners tied to the current requestId, and sends a type 2
 * packet with user name, password, nick name, pre-register flag and channel id to the pay URL. On
 * a reply with id 0, applyLoginResult reads the inner ResultCode, and a non-zero value replaces
 * the code delivered to the caller. Code 2 clears the payment flag, and empty or invalid data give
 * -3.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class RegisterRequest extends BaseRequest {
    
    private static final short requestCode = 0x0003;
    private String userName;
    private String password;
    private String nickName;
    private boolean isPreRegister;
    private boolean autoLogin;
    private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();
    
    // 独享
    private RequestHandler callbackHub;
    private int requestId;
    private EncryptedJsonPacket response;
    
    /**
     * Set to true only in applyLoginResult when IsOwner is "1"; nothing in this class sets it back
     * to false, so it stays true for later replies on the same instance.
     */
    private boolean isOwner = false;
    
    /**
     * autoLogin is fixed per instance at construction.
     */
    public RegisterRequest(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }
    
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
    
    /**
     * Returns 0 when ResultCode is absent or parses to 0, the parsed value otherwise, and 3001
     * when it does not parse; only a 0 result updates the session and the stores. Example:
     * ResultCode "5" returns 5 with no state change, and "x" returns 3001.
     */
    private int applyLoginResult() {
        int result;
        
        String strResultCode = response.getJsonString("ResultCode");
        if (strResultCode != null) {
            try {
                result = Integer.parseInt(strResultCode);
            } catch (Exception e) {
                result = 3001;
            }
        } else {
            result = 0;
        }
        
        if (result == 0) {
            // Each key is produced by DeviceInfo.resolveName rather than written as a plain field
            // name, and each value is stored as returned, null included.
            SessionState.uin = response.getJsonString(DeviceInfo.resolveName("AA9691"));
            SessionState.userName = response.getJsonString(DeviceInfo.resolveName("AA8C9A8DB19E929A"));
            SessionState.nickName = response.getJsonString(DeviceInfo.resolveName("B1969C94B19E929A"));
            SessionState.payUserName = response.getJsonString(DeviceInfo.resolveName("AF9E86AA8C9A8DB19E929A"));
            
            SessionState.lastUploadContactTime = response.getJsonString(DeviceInfo.resolveName("B39E8C8BAA8F93909E9BBC90918B9E9C8BAB96929A"));
            SessionState.autoLoginSign = response.getJsonString(DeviceInfo.resolveName("BECDFEA2CE029A3C73F369918F"));
            SessionState.deviceId = response.getJsonString(DeviceInfo.resolveName("AC9A8C8C969091B69B"));
            SessionState.cachePath = response.getJsonString(DeviceInfo.resolveName("BC979A9C94AC8A92"));            
            
            // Both flags are cleared before the new account name and sign are saved and set true
            // again afterwards, so they are only true once the new values are stored.
            AccountStore3.setLoggedIn(context, false);
            AccountStore3.setAutoLogin(context, false);
            AccountStore3.saveAccount(context, SessionState.userName);
            // The stored password is the autoLoginSign value from the reply, not the password the
            // user typed.
            AccountStore3.savePassword(context, SessionState.autoLoginSign);           
            AccountStore3.setLoggedIn(context, true);
            AccountStore3.setAutoLogin(context, true);
            
            String maxUserCount =  response.getJsonString("MaxUserCount");
            // A missing or blank MaxUserCount keeps the previous session value; non-numeric text
            // throws NumberFormatException.
            if (maxUserCount != null && !maxUserCount.trim().equals("".trim())) {
                SessionState.maxUserCount = Integer.valueOf(maxUserCount);
            }         
            
            SessionState.paymentFlag = true;
            String isOwnerStr = response.getJsonString("IsOwner");        
            if (isOwnerStr != null && isOwnerStr.equals("1")) {
                isOwner = true;
            }
           
            // The name and sign are also added to the account history before the user list is
            // saved and AccountStore2 is refreshed.
            AccountHistoryStore.save(context, SessionState.userName, SessionState.autoLoginSign);
           
            AccountStore3.saveUserList(context);
            SessionState.needLogin = false;
            AccountStore2.refresh(context);          
            
            result = 0;
        }
        
        return result;
    }
    
    private void handleResponse(int requestId) {
        ResponseHolder responseHolder = pendingRequests.get(requestId);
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

            // 记录后续工作
            int loginResultCode = applyLoginResult();
            if (loginResultCode == 0) {
                // Non-owners run the follow-up at once; owners go through scheduleFollowUp.
                if (!isOwner) {
                    completeFollowUp();
                } else {
                    scheduleFollowUp();
                }
            } else {
                // A non-zero inner code, such as 3001 for unparseable text, is delivered in place
                // of 0.
                resultCode = loginResultCode;
            }
            
            // 返回结果
            deliverResult(response, resultCode, null);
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
    
    // The listener is created but never registered anywhere.
    private void scheduleFollowUp() {
        
        NdCallbackListener wrapper = new NdCallbackListener() {
            
            @Override
            public void callback(int code, Object arg1) {
                completeFollowUp();
            }
        };
        
    }

    // No follow-up work is done after registration.
    private void completeFollowUp() {
    }
    
    private void cancelRequest() {
        try {
            RequestManager.getInstance().bindHandler(requestId, null);
            pendingRequests.remove(requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
   
    
    private int sendRequest() {
        ResponseHolder responseHolder = new ResponseHolder();
        RequestManager rm = RequestManager.getInstance();
        requestId = rm.sendRequest(ResourceCache.getInstance().getString(
                requestCode, NetConfig.payUrl), buildRequestBody(),
                responseHolder, null, callbackHub, context);
        pendingRequests.put(requestId, responseHolder);
        return requestId;
    }
    
    private byte[] buildRequestBody() {
        RequestPacket requestPacket = new RequestPacket((byte) 0x02,
                requestCode, context);
        return requestPacket.pack(buildParams());
    }
    
    private HashMap<String, String> buildParams() {
        Logger.debug("TAG", "Set request parameters!", context);

        ParamMap params = new ParamMap();
        params.add("UserName", userName);
        params.add("Password", password);
        params.add("NickName", nickName);
        // The boolean is sent as "1" or "0".
        params.add("IsPreRegister", isPreRegister ? "1"
                : "0");

        
        // ChannelId is read from the context on each request rather than passed in by the caller.
        params.add("ChannelId", ChannelUtil.getChannelId(context));

        return params;
    }
    
    /**
     * 注册用户
     */
    public void register(String userName, String password, 
            String nickName, boolean isPreRegister,
            Context context, NdCallbackListener callback) {
        
        // Returns silently without calling the callback when checkAccess(5) fails.
        if (!checkAccess(5))
            return;
        
        this.userName = userName;
        this.password = password;

        // A null or blank nick name falls back to the user name; for example ("user1", null) sends
        // NickName "user1".
        if (nickName == null || nickName.trim().equals("".trim())) {
            this.nickName = userName;
        } else {
            this.nickName = nickName;
        }
        this.isPreRegister = isPreRegister;
        this.context = context;
        this.callback = callback;
        
        setupCallbacks();
        Logger.debug(logTag, "begin request data!", context);
        // register returns void, so the request id from sendRequest is dropped and the callback is
        // the only way results reach the caller.
        sendRequest();
    }
}
