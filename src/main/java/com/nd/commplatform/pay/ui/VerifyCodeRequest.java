/*
 * Sends a phone number and verification code to a payment URL and reports the reply through
 * deliverResult. requestVerifyCode stores the inputs, builds a fresh RequestHandler, then
 * sendRequest packs the parameters, sends them and stores the ResponseHolder under the returned
 * id. When the matching request finishes, checkCallerStack unbinds it, parses the bytes as an
 * EncryptedJsonPacket and delivers the packet id as the result code. A nonzero start status or run
 * code delivers -2 instead.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class VerifyCodeRequest extends BaseRequest
{
  private String verifyCode;
  private String phoneNo;
  private int requestId;
  private final short timeoutSeconds = 60;
  /**
   * Maps each request id to the holder whose data is read on finish; entries are removed in
   * cleanupRequest.
   */
  private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<>();
  private RequestHandler listener;
  private EncryptedJsonPacket response;
  
  private void setupListeners()
  {
    listener = new RequestHandler();
    listener.setFinishListener(new RequestHandler.OnFinishListener()
    {
      @Override
      public void onFinish(int requestId, int statusCode)
      {
        // The requestId field holds only the latest send, so finish events for earlier requests
        // are ignored.
        if (requestId == VerifyCodeRequest.this.requestId) {
          VerifyCodeRequest.this.checkCallerStack(requestId);
        }
      }
    });
    this.listener.setStartListener(new RequestHandler.OnStartListener()
    {
      @Override
      public void onStart(int requestId, int statusCode)
      {
        // A start status of 0 is ignored; any other status for the current request delivers -2
        // with whatever response is stored, which is null before the first parsed reply.
        if (statusCode == 0) {
          return;
        }
        if (requestId == VerifyCodeRequest.this.requestId) {
          VerifyCodeRequest.this.deliverResult(VerifyCodeRequest.this.response, -2, null);
        }
      }
    });
    this.listener.setErrorListener(new RequestHandler.OnErrorListener()
    {
      @Override
      public void onError(int requestId, int runCode, Exception e)
      {
        if ((requestId == VerifyCodeRequest.this.requestId) && (runCode != 0)) {
          VerifyCodeRequest.this.deliverResult(VerifyCodeRequest.this.response, -2, null);
        }
      }
    });
  }
  
  private void cleanupRequest()
  {
    try
    {
      // Exceptions here are only printed, so result delivery in checkCallerStack still goes ahead.
      RequestManager.getInstance().bindHandler(this.requestId, null);
      
      this.pendingRequests.remove(Integer.valueOf(this.requestId));
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  private void checkCallerStack(int requestId)
  {
    // The holder is read before cleanupRequest removes its entry; reversing the order would look
    // up nothing.
    ResponseHolder receiver = this.pendingRequests.get(requestId);
    cleanupRequest();
    // A null or zero-length reply delivers -3 with the previously stored response.
    if ((receiver.getData() == null) || (receiver.getData().length == 0))
    {
      deliverResult(this.response, -3, null);
      return;
    }
    this.response = new EncryptedJsonPacket(receiver.getData());
    if (!this.response.isValid())
    {
      Logger.error(this.logTag, "Invalid data!", this.context);
      
      deliverResult(this.response, -3, null);
    }
    else
    {
      // The packet id is passed on as the result for every valid packet; for example, 2 also
      // clears paymentFlag and deviceId before delivery.
      int result = this.response.getId();
      switch (result)
      {
      default: 
        Logger.error(this.logTag, "this error code is " + result, this.context);
        break;
      case 2: 
        Logger.error(this.logTag, "this error code is " + result, this.context);
        SessionState.paymentFlag = false;
        SessionState.deviceId = null;
        break;
      case 0: 
        Logger.info(this.logTag, "success request data!", this.context);
      }
      deliverResult(this.response, result, null);
    }
  }
  
  private int sendRequest()
  {
    ResponseHolder responseHolder = new ResponseHolder();
    RequestManager manager = RequestManager.getInstance();
    String url = ResourceCache.getInstance().getString(60, NetConfig.payUrl);
    // Storing the returned id lets the listeners match their callbacks against it.
    this.requestId = manager.sendRequest(url, buildRequestBody(), responseHolder, null, this.listener, this.context);
    
    this.pendingRequests.put(this.requestId, responseHolder);
    
    return this.requestId;
  }
  
  private byte[] buildRequestBody()
  {
    RequestPacket payment = new RequestPacket((byte)2, (short)60, this.context);
    
    return payment.pack(buildRequestParams());
  }
  
  private HashMap<String, String> buildRequestParams()
  {
    Logger.info("TAG", "Set request parameters!", this.context);
    ParamMap params = new ParamMap<>();
    
    params.add("PhoneNo", this.phoneNo);
    params.add("VerifyCode", this.verifyCode);
    return params;
  }
  
  /**
   * Returns the id from sendRequest; calling again replaces the listener and the tracked request
   * id.
   */
  public int requestVerifyCode(String verifyCode, String phoneNo, Context context, NdCallbackListener<Boolean> callback)
  {
    this.verifyCode = verifyCode;
    this.phoneNo = phoneNo;
    this.context = context;
    this.callback = callback;
    
    setupListeners();
    Logger.info(this.logTag, "begin request data!", context);
    
    return sendRequest();
  }
}
