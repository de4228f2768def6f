/*
 * Fetches the category list for an app from the server and hands the parsed result to the caller's
 * listener. requestCateList stores the context, callback and app id, and registers handler
 * callbacks that react only to the current request id. It then sends a packet built from command
 * 601 and an AppId parameter through RequestManager, keeping the response holder in
 * pendingRequests under the returned id. When the finish callback fires for that id,
 * checkCallerStack takes the holder, unregisters the request and decodes the reply. It then either
 * parses the CateList entries or passes the server's code to deliverResult.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdCateInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CateListRequest extends BaseRequest
{
	private int appId;
	private int requestId;
	/**
	 * Replaced by a new handler on every requestCateList call, before the request is sent.
	 */
	private RequestHandler listeners;
	/**
	 * Assigned only in checkCallerStack, so the -2 results and the early -3 result pass whatever
	 * packet the previous reply left here, or null before any reply.
	 */
	private EncryptedJsonPacket response;
	private final short command;
	/**
	 * Maps each sent request id to the holder handed to RequestManager; checkCallerStack reads the
	 * reply bytes from it.
	 */
	private HashMap<Integer, ResponseHolder> pendingRequests;

	public CateListRequest()
	{
		command = 601;
		pendingRequests = new HashMap<Integer, ResponseHolder>();
	}

	private void registerListeners()
	{
		listeners = new RequestHandler();
		listeners.setFinishListener(new RequestHandler.OnFinishListener()
		{
			@Override
			public void onFinish(int requestId, int flag)
			{
				// Callbacks carrying any id other than the latest sent one are ignored, so only
				// the current request is decoded.
				if (requestId == CateListRequest.this.requestId)
					checkCallerStack(requestId);
			}
		});
		listeners.setStartListener(new RequestHandler.OnStartListener()
		{
			@Override
			public void onStart(int requestId, int flag)
			{
				// A nonzero flag on start is reported as code -2 with no data; a zero flag does
				// nothing.
				if (flag != 0 && requestId == CateListRequest.this.requestId)
					deliverResult(response, -2, null);
			}
		});
		listeners.setErrorListener(new RequestHandler.OnErrorListener()
		{
			@Override
			public void onError(int requestId, int flag, Exception e)
			{
				if (requestId == CateListRequest.this.requestId && flag != 0)
					deliverResult(response, -2, null);
			}
		});
	}

	private void removeRequest()
	{
		try
		{
			RequestManager.getInstance().bindHandler(requestId, null);
			pendingRequests.remove(requestId);
		}		
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void checkCallerStack(int requestId)
	{
		// The holder has to be read before removeRequest, because that call drops it from
		// pendingRequests.
		ResponseHolder rp = pendingRequests.get(requestId);
		removeRequest();
		
		// A missing or zero-length reply body is reported as -3, the same code used for an
		// undecodable packet below.
		if (rp.getData() == null || rp.getData().length == 0)
		{
			deliverResult(response, -3, null);
			return;
		}
		
		response = new EncryptedJsonPacket(rp.getData());
		if (response.isValid() == false)
		{
			Logger.error(logTag, "Invalid data!", context);
			deliverResult(response, -3, null);
			return;
		}
				
		int errCode = response.getId();
		// Code 0 parses the list, code 2 also clears SessionState.paymentFlag before reporting,
		// and every other code goes to deliverResult with null data.
		switch (errCode)
		{
		case 0:
		{ 
			Logger.debug(logTag, "success request data!", context);
			parseCateList(errCode);
			break;
		}
		case 2:
		{ 
			Logger.error(logTag, "this error code is " + errCode, context);
			SessionState.paymentFlag =false;
			deliverResult(response, errCode, null);
			break;
		}
		default: 
		{ 
			Logger.error(logTag, "this error code is " + errCode, context);
			deliverResult(response, errCode, null);
			break;			
		}
		}
	}

	private int sendRequest()
	{
		ResponseHolder rp = new ResponseHolder();
		
		requestId = RequestManager.getInstance().sendRequest(
				ResourceCache.getInstance().getString(
						601, NetConfig.gpUrl),
				buildRequestBytes(), rp, null, listeners, context);

		// The id returned by RequestManager becomes the key that the finish callback later looks
		// up.
		pendingRequests.put(requestId, rp);
		return requestId;
	}

	private void parseCateList(int errCode)
	{
		List<NdCateInfo> list = null;
		
		// The list stays null when CateList is absent or empty, so deliverResult receives null
		// rather than an empty list.
		JSONArray jsonAry = response.getJsonArray("CateList");
		if (jsonAry != null && jsonAry.length() > 0)
		{
			list = new ArrayList<NdCateInfo>();
			int len = jsonAry.length();
			for (int i=0; i<len; i++)
			{
				
				// An element that is not a JSON object is skipped and the remaining entries are
				// still added.
				try
				{
					JSONObject jsonObj = jsonAry.getJSONObject(i);
					
					NdCateInfo cateInfo = new NdCateInfo();
					cateInfo.setCateId(jsonObj.optString("CateId", null));

					String cateName = jsonObj.optString("CateName", null);
					// A JSON null comes through optString as the text "null", so that value, like
					// a missing name, is stored as an empty string.
					if (cateName == null || cateName.trim().equals("null")) {
						cateInfo.setCateName("");
					} else {
						cateInfo.setCateName(cateName);
					}
					
					list.add(cateInfo);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}

		deliverResult(response, errCode, list);
	}

	private byte[] buildRequestBytes()
	{
		return new RequestPacket((byte) 0,
				command, context).pack(buildParams());
	}

	private HashMap<String, String> buildParams()
	{
		Logger.debug("TAG", "Set request parameters!", context);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AppId", String.valueOf(appId));
		
		return params;
	}

	public int requestCateList(int appId, Context context, NdCallbackListener<List<NdCateInfo>> callback)
	{
		this.context = context;
		this.callback = callback;
		this.appId = appId;
		
		registerListeners();
		Logger.debug(logTag, "begin request data!", context);
		return sendRequest();
	}
}
