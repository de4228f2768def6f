/*
 * Pairs a request id with the callback listener waiting on it, both kept in public fields filled
 * by the constructor.
 */
package com.nd.commplatform.pay.ui;

import com.nd.commplatform.NdCallbackListener;

public class PendingRequest{
	public int requestId;
	public NdCallbackListener<?> listener;
	
	public PendingRequest(int requestId, NdCallbackListener<?> listener){
		this.requestId = requestId;
		this.listener = listener;
	}
}
