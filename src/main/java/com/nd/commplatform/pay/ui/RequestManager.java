/*
 * Gives the app one shared front for HTTP requests, forwarding most calls to a single
 * HttpRequestExecutor. getInstance creates the manager on first use, and the private constructor
 * creates the executor, held in a static field. The sendRequest overloads differ by body form (no
 * body, string params, raw bytes, bytes with a boundary string, a POST flag) and by whether a
 * ResponseHolder receives the reply; each returns the id the executor assigns, which later calls
 * such as getConnection, closeRequest and bindHandler take. The timeout setters write
 * NetworkConfig directly instead of going through the executor.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestManager{
	private static RequestManager instance = null;
	
	private static HttpRequestExecutor requestExecutor;
	
	private RequestManager(){
		requestExecutor = new HttpRequestExecutor();
	}
	
	/**
	 * The first call creates the manager and, through its constructor, the executor; later calls
	 * return the same object.
	 */
	public static RequestManager getInstance(){
        if (instance == null){
            instance = new RequestManager();
        }
        return instance;
    }
	
	/**
	 * Overload with no request body; the holder receives the reply.
	 */
	public int sendRequest(String url, ResponseHolder resp, HashMap<String, Object> headers,
            RequestHandler handler, Context context){
		return requestExecutor.sendRequest(url, resp, headers, handler, context);		
	}
	
	public int sendRequest(String url, String params, ResponseHolder resp, HashMap<String, Object> headers,
            RequestHandler handler, Context context){
		return requestExecutor.sendRequest(url, params, resp, headers, handler, context);		
	}
	
    public int sendRequest(String url, String params, HashMap<String, Object> headers,
            RequestHandler handler, Context context){
        return requestExecutor.sendRequest(url, params, headers, handler, context);     
    }
	
	/**
	 * postMethod picks the method for the string params; this overload takes no holder.
	 */
	public int sendRequest(String url, String params, boolean postMethod, HashMap<String, Object> headers,
			RequestHandler handler, Context context){
		return requestExecutor.sendRequest(url, params, postMethod, headers, handler, context);		
	}
	
	/**
	 * Overload the pay request classes use: raw packet bytes sent with a holder that receives the
	 * reply.
	 */
	public int sendRequest(String url, byte[] rawData, ResponseHolder resp, HashMap<String, Object> headers,
			RequestHandler handler, Context context){
		return requestExecutor.sendRequest(url, rawData, resp, headers, handler, context);			
	}
	
	public int sendRequest(String url, byte[] rawData, String boundary,
			HashMap<String, Object> headers, RequestHandler handler, Context context){
		return requestExecutor.sendRequest(url, rawData, boundary, headers, handler, context);	
	}
	
	public int sendRequest(String url, byte[] rawData, HashMap<String, Object> headers,
			RequestHandler handler, Context context){
		return requestExecutor.sendRequest(url, rawData, headers, handler, context);		
	}
	
	public int sendRawRequest(String url, byte[] rawData, ResponseHolder resp, HashMap<String, Object> headers,
            RequestHandler handler, Context context){
		return requestExecutor.sendRawRequest(url, rawData, resp, headers, handler, context);
	}
	
	public int sendStreamRequest(String url, byte[] rawData, ResponseHolder resp, HashMap<String, Object> headers,
            RequestHandler handler, Context context){
		return requestExecutor.sendStreamRequest(url, rawData, resp, headers, handler, context);
	}
	
	public String getResponseText(int requestId){
		return requestExecutor.getResponseText(requestId);
	}
	
	/**
	 * Only a length of 0 is rewritten, to -1; any other value passes unchanged, e.g. 0 gives -1
	 * and 512 gives 512.
	 */
	public long getContentLength(int requestId){
		long length = requestExecutor.getContentLength(requestId);
		return length == 0 ? -1 : length;
	}
	
	public HttpURLConnection getConnection(int requestId){
		return requestExecutor.getConnection(requestId);
	}
	
	public Map<String, List<String>> getHeaderFields(int requestId){
		return requestExecutor.getHeaderFields(requestId);
	}
	
	public void closeRequest(int requestId){
		requestExecutor.closeRequest(requestId);
	}
	
	public void cancelRequest(int requestId){
		requestExecutor.cancelRequest(requestId);
	}
	
	/**
	 * Fixed string, not taken from the executor.
	 */
	public String getVersion(){
        return "1.03";
    }
        
    public void reset(){
    	requestExecutor.reset();	
	}
    
    public void setLogEnabled(boolean enabled){
    	requestExecutor.setLogEnabled(enabled);
   	}
    
    public void setRetryDelay(long retryDelay){
    	requestExecutor.setRetryDelay(retryDelay);
    }
    
	/**
	 * Attaches a handler to an existing request id; the request classes call this with null while
	 * dropping their own pending entry, so a finished request holds no handler.
	 */
	public void bindHandler(int requestId, RequestHandler handler)
	{
		requestExecutor.bindHandler(requestId, handler);
	}
	
	/**
	 * Writes the shared static value in NetworkConfig, so it is not tied to any single request.
	 */
	public void setConnectTimeout(int timeout)
	{
		NetworkConfig.connectTimeout = timeout;
	}
	
	public void setReadTimeout(int timeout)
	{
		NetworkConfig.readTimeout = timeout;
	}
}
