/*
 * Dispatches Android Handler messages to optional listeners, one slot for each event kind.
 * handleMessage switches on msg.what against the TYPE_ constants, passes arg1 as the request id
 * and arg2 or obj as the payload, and does nothing when the matching slot is unset or the code is
 * unknown. Result and size events are delivered only while RequestManager still returns a
 * connection for that id. Listeners run on the looper the handler was built with; the no-argument
 * constructor binds to the looper of the creating thread.
 */
package com.nd.commplatform.pay.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class RequestHandler extends Handler
{
	public interface OnStartListener
	{
		void onStart(int requestId, int requestType);
	}
	
	public interface OnProgressListener
	{
		void onProgress(int requestId, int progress);
	}
	
	public interface OnCancelListener
	{
		void onCancel(int requestId);
	}
	
	public interface OnFinishListener
	{
		void onFinish(int requestId, int requestType);
	}
	
	public interface OnErrorListener
	{
		void onError(int requestId, int requestType, Exception ex);
	}
	
	public interface OnResultListener
	{
		void onResult(int requestId, int requestType);
	}
	
	public interface OnTextListener
	{
		void onText(int requestId, String responseText);
	}
	
	public interface OnSizeListener
	{
		void onSize(int requestId, long contentLength, long size);
	}
	
	/**
	 * Message what codes; any other value falls through the switch and is dropped.
	 */
	protected final static int TYPE_START  = 0;
	protected final static int TYPE_PROGRESS = 1;
	protected final static int TYPE_RESULT = 2;
	protected final static int TYPE_FINISH = 3;
	protected final static int TYPE_SIZE = 4;
	protected final static int TYPE_ERROR  = -1;
	protected final static int TYPE_CANCEL = -2;
	protected final static int TYPE_TEXT = 5;
	
	/**
	 * Five slots are private and set only through setters; the result, text and size slots below
	 * are also public fields.
	 */
	private OnStartListener startListener;
	private OnProgressListener progressListener;
	private OnCancelListener cancelListener;
	private OnFinishListener finishListener;
	private OnErrorListener errorListener;
	public OnResultListener resultListener;
	public OnTextListener textListener;
	public OnSizeListener sizeListener;

	public RequestHandler()
	{
		super();
	}
	
	public RequestHandler(Looper looper)
    {
        super(looper);
    }
	
	public RequestHandler(Looper looper, Callback callback)
    {
        super(looper, callback);
    }
    
    public void setStartListener(OnStartListener listener)
    {
    	startListener = listener;
    }
	
	public void setProgressListener(OnProgressListener listener)
	{
		progressListener = listener;
	}

	public void setCancelListener(OnCancelListener listener)
	{
		cancelListener = listener;
	}
	
	public void setFinishListener(OnFinishListener listener)
	{
		finishListener = listener;
	}
	
	public void setErrorListener(OnErrorListener listener)
	{
		errorListener = listener;
	}

	public void setResultListener(OnResultListener listener)
	{
		resultListener = listener;
	}
	
	public void setTextListener(OnTextListener listener)
	{
		textListener = listener;
	}
	
	public void setSizeListener(OnSizeListener listener)
	{
		sizeListener = listener;
	}

	/**
	 * Each case checks its slot for null first, so an unset listener swallows the event.
	 */
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case TYPE_START:
			if (startListener != null)
			{
				startListener.onStart(msg.arg1, msg.arg2);
			}
			break;
		case TYPE_PROGRESS:
			if (progressListener != null)
			{
				progressListener.onProgress(msg.arg1, msg.arg2);
			}
			break;
		case TYPE_CANCEL:
			if (cancelListener != null)
			{
				cancelListener.onCancel(msg.arg1);
			}
			break;
		case TYPE_FINISH:
			if (finishListener != null)
			{
				finishListener.onFinish(msg.arg1, msg.arg2);
			}
			break;
		case TYPE_ERROR:
			if (errorListener != null)
			{
				// obj is cast to Exception, so error messages must carry an Exception or null;
				// null reaches the listener as a null exception.
				errorListener.onError(msg.arg1, msg.arg2, (Exception)msg.obj);
			}
			break;
		case TYPE_RESULT:
			// The result callback is skipped when the manager returns no connection for the id.
			if (resultListener != null && 
				RequestManager.getInstance().getConnection(msg.arg1) != null)
			{
				resultListener.onResult(msg.arg1, msg.arg2);
			}
			break;
		case TYPE_TEXT:
			if (textListener != null)
			{
				// Text messages must carry a String or null in obj.
				String text = (String)msg.obj;
				textListener.onText(msg.arg1, text);
			}
			break;
		case TYPE_SIZE:
			if (sizeListener != null &&
				RequestManager.getInstance().getConnection(msg.arg1) != null)
			{
				// obj must be a Long array of two elements: the bytes received, then the content length.
				Long[] sizes = (Long[])msg.obj;
				sizeListener.onSize(msg.arg1, sizes[0].longValue(), sizes[1].longValue());
			}
			break;
		}
	}
}
