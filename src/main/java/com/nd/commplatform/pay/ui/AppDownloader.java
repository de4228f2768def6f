/*
 * Starts one file download through RequestManager and relays its events to two listeners.
 * requestDownload stores the caller's ids, path and listeners, builds a RequestHandler whose
 * callbacks ignore every event whose id differs from the id that sendRequest returned, then sends
 * the request. Completion reports code 0 with the response text to the NdCallbackListener, while a
 * failed start or an error reports -2. Progress, size and finish events go to the
 * DownloadConnection.Callback, which also receives the caller's own session id.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.util.Log;

import com.nd.commplatform.NdCallbackListener;

public class AppDownloader {
	private final String TAG = "ND2DownApp";
	private Context context;
	private final short errorCode = -2099;
	private DownloadConnection.Callback listener;
	private RequestHandler downloader;
	private String url = null;
	private String savePath = null;
	private NdCallbackListener callback;
	/**
	 * Id returned by sendRequest. Every listener filters on it, and it stays 0 until sendRequest
	 * returns.
	 */
	private int requestId;
	/**
	 * Caller's own id, passed back unchanged in onDownloadFinish alongside requestId.
	 */
	private int sessionId = -1;
	
	private void bindListeners(){	
		downloader = new RequestHandler();
		
		downloader.setFinishListener(new RequestHandler.OnFinishListener(){

			@Override
			public void onFinish(int sessionId, int result) {
				if(sessionId == requestId){
                    AppDownloader.this.onDownloadComplete(sessionId);
                    if(listener != null)
					    listener.onDownloadFinish(sessionId, AppDownloader.this.sessionId);
                }
			}});
		
		
		downloader.setStartListener(new RequestHandler.OnStartListener(){
			@Override
			public void onStart(int sessionId, int result) {
				// A zero start result counts as success and is not reported.
				if(result == 0)
					return;
				if(sessionId == requestId && AppDownloader.this.callback != null)
					AppDownloader.this.callback.callback(-2, null);
			}});
		
		
		downloader.setErrorListener(new RequestHandler.OnErrorListener(){
			@Override
			public void onError(int sessionId, int result, Exception e) {
				if(sessionId == requestId && result != 0 && AppDownloader.this.callback != null)
					AppDownloader.this.callback.callback(-2, null);
			}});
		
		
		downloader.setProgressListener(new RequestHandler.OnProgressListener(){
			@Override
			public void onProgress(int sessionId, int result) {
				if(sessionId == requestId && AppDownloader.this.listener != null)
					AppDownloader.this.listener.onDownloadProgress(sessionId, result);
			}});
		
		downloader.setSizeListener(new RequestHandler.OnSizeListener(){
			@Override
			public void onSize(int sessionId, long currentSize, long totalSize) {
				if(sessionId == requestId && AppDownloader.this.listener != null)
					AppDownloader.this.listener.onDownloadSize(sessionId, currentSize, totalSize);
			}});
	}
	
	
	private void registerListener() {
		try {
			RequestManager.getInstance().bindHandler(requestId, downloader);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
	}
	
	private void onDownloadComplete(int downId) {
		// Rebinds the handler to the finished request id before the success callback reads that
		// request's response text.
		registerListener();
		if (callback != null) {
			callback.callback(0,
					RequestManager.getInstance().getResponseText(requestId));
		}
	}
	
	
	private int startDownload() {
		new ResponseHolder();
		requestId = RequestManager.getInstance().sendRequest(url, savePath, false, null, downloader, context);
	    return requestId;
	}
	
	public AppDownloader(){
		super();
	}
	
	public int requestDownload(int sessionId, String url, String spath, Context ctx, NdCallbackListener<String> callback, DownloadConnection.Callback serviceconnection){
		this.sessionId = sessionId;
		this.url = url;
		this.savePath = spath;
		this.context = ctx;
		this.callback = callback;
        this.listener = serviceconnection;
        // The listeners must exist before sending, because sendRequest receives the handler.
        bindListeners();
        Log.d(TAG, "begin request data!");
		return startDownload();
	}
	
}
