/*
 * Fetches one page of system messages with command 421 against NetConfig.mpUrl, sending PageNo and
 * PageSize from the caller's pagination. It delivers an NdPageList of NdSysMsgInfo. Every
 * delivery, failures included, carries a page list stamped with that pagination, so the listener
 * always receives a list object. requestSysMsgList stores the pagination, context and listener,
 * builds a fresh RequestHandler and sends the request. The returned id becomes requestId and keys
 * the ResponseHolder. The finish listener for that id runs checkCallerStack, which parses the
 * reply in parseMsgList.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdBaseAppInfo;
import com.nd.commplatform.entry.NdMsgContent;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdSysMsgInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SysMsgListRequest extends BaseRequest {

    private RequestHandler requestManager = null;
    private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();
    private int requestId = 0;
    private EncryptedJsonPacket response;
    /**
     * Kept after sending, because each delivered page list is stamped with it.
     */
    private NdPagination pagination;
    private final short command = 421;
    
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
                // Start events with a nonzero type for the current id deliver -2 with an empty
                // page list.
                if (requestType != 0) {
                    if (index == requestId) {
                        deliverResult(response, -2, buildPageList());
                    }
                }
            }
        });

        requestManager.setErrorListener(new RequestHandler.OnErrorListener() {
            @Override
            public void onError(int index, int requestType, Exception e) {
                // Errors deliver -2 with an empty page list only for the current id and a nonzero
                // type.
                if (index == requestId && requestType != 0) {
                    deliverResult(response, -2, buildPageList());
                }
            }
        });
    }
    
    /**
     * Each call returns a new list carrying only the pagination; on failure paths the total count
     * and entries are never set.
     */
    private NdPageList buildPageList() {
        NdPageList list = new NdPageList();
        list.setPagination(pagination);
        return list;
    }
    
    private void checkCallerStack(int index) {
        ResponseHolder holder = this.pendingRequests.get(index);
        removeRequest();

        // Missing or empty reply bytes deliver -3 with an empty page list.
        if (holder.getData() != null && holder.getData().length != 0) {
            response = new EncryptedJsonPacket(holder.getData());
            if (!response.isValid()) {
                Logger.error(logTag, "Invalid data!", context);
                deliverResult(response, -3, buildPageList());
            } else {
                // Code 0 parses the list, 2 also clears SessionState.paymentFlag, and other codes
                // are delivered with an empty page list.
                int resultCode = response.getId();
                switch (resultCode) {
                    case 0:
                        Logger.debug(logTag, "success request data!", context);
                        parseMsgList(resultCode);
                        break;
                    case 2:
                        Logger.error(logTag, "this error code is " + resultCode , context);
                        SessionState.paymentFlag = false;
                        deliverResult(response, resultCode, buildPageList());
                        break;
                    default:
                        Logger.error(logTag, "this error code is " + resultCode , context);
                        deliverResult(response, resultCode, buildPageList());
                        break;
                }
            }
        } else {
            deliverResult(response, -3, buildPageList());
        }
    }
    
    private void removeRequest() {
        try {
            // Uses requestId, which equals the finish index because checkCallerStack runs only on
            // a match.
            RequestManager.getInstance().bindHandler(requestId, null);
            pendingRequests.remove(requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void parseMsgList(int resultCode){
    	List<NdSysMsgInfo> data = new ArrayList<NdSysMsgInfo>();
     	JSONArray ja = response.getJsonArray("MsgList");
     	// A reply without MsgList counts as zero entries and yields an empty list, not an error.
     	int mlistLen = ja != null ? ja.length() : 0;
     	if (mlistLen > 0)
    	{
	    	for (int i = 0; i < mlistLen; i++)
			{
				// Each entry is parsed in its own try, so an entry missing a key or holding a
				// wrong type is skipped and the rest are kept. For example, with three entries
				// where the second lacks "Sender", the list has two elements.
				try
				{
					JSONObject jo = ja.getJSONObject(i);
					NdSysMsgInfo sysMsgInfo = new NdSysMsgInfo();
					
					String msgId = jo.getString("MsgId");
					sysMsgInfo.setMsgId(msgId);
					
					NdBaseAppInfo appInfo = new NdBaseAppInfo();
					appInfo.setAppName(jo.getString("Sender"));
					appInfo.setAppId(jo.getInt("AppId"));
					appInfo.setCheckSum(jo.getString("CheckSum"));
					sysMsgInfo.setAppInfo(appInfo);
					
					NdMsgContent content = new NdMsgContent();
					content.setContent(jo.getString("Content"));
					sysMsgInfo.setMsgContent(content);
					
					sysMsgInfo.setSendTime(jo.getString("SendTime"));		
					
			        String status = jo.getString("State");
			        // A blank State counts as "0". The status flag is true when the numeric value
			        // is nonzero: "1" and "2" give true, "0" and "" give false.
			        if (status == null || status.trim().equals("".trim())){ 
			        	status = "0";
			        }
			        
					sysMsgInfo.setStatus(Integer.parseInt(status) != 0);
					
					data.add(sysMsgInfo);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
    	}
		
     	String totalCount = response.getJsonString("TotalCount");
        // A missing or blank TotalCount is reported as 0.
        if (totalCount == null || totalCount.trim().equals("".trim())){
        	totalCount = "0";
        }
		
		NdPageList pageList = buildPageList();
		// The total comes from the server, not from the number of parsed entries, so it can exceed
		// the list size when entries were skipped.
		pageList.setTotalCount(Integer.parseInt(totalCount));
		pageList.setList(data);
        deliverResult(response, resultCode, pageList);
    }

    private int sendRequest() {
        ResponseHolder holder = new ResponseHolder();
        RequestManager manager = RequestManager.getInstance();
        ResourceCache.getInstance();
        requestId = manager.sendRequest(ResourceCache.getString(command, NetConfig.mpUrl), buildRequestBody(), holder, null, requestManager, context);
        this.pendingRequests.put(requestId, holder);
        return requestId;
    }

    private byte[] buildRequestBody() {
        return new RequestPacket((byte) 0, command, context).pack(buildParams());
    }

    private HashMap<String, String> buildParams() {
        Logger.debug("TAG", "Set request parameters!", context);
        ParamMap params = new ParamMap();        
        // Pagination must be non-null here, because both values are read from it.
        params.putParam("PageNo", String.valueOf(pagination.getPageIndex()));        
        params.putParam("PageSize", String.valueOf(pagination.getPageSize()));
        return params;
    }
    
    public int requestSysMsgList(NdPagination pagination, Context context, NdCallbackListener<NdPageList<NdSysMsgInfo>> listener) {
        this.pagination = pagination;
        this.context = context;
        this.callback = listener;
        registerListeners();
        Logger.debug(logTag, "begin request data!", context);
        return sendRequest();
    }
}
