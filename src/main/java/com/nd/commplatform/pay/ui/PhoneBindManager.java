/*
 * Holds static state for asking the user to bind a phone and runs the server query that decides
 * it. checkBindPhone is called directly or through bindPhoneFrom, which also records a frame to
 * show a spinner on. It first trusts the persisted BindState, and only when that says unbound does
 * it query AccountManager; on a positive answer it may open the bind or change frame instead of
 * calling back. bindPhoneOnce runs the same query without UI, guarded by bindInProgress, and
 * persists the answer. phoneNumber, boundPhone and phoneBound are filled from the query's
 * ActionOption and read by the frames.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.util.Log;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class PhoneBindManager {
	private static NdFrameInnerContent pendingFrame = null;
	private static boolean confirmOnBind = true;
	private static String phoneNumber = null;
	
	public static String getPhoneNumber() {
		return phoneNumber;
	}
	
	public static void refreshBindStatus(Context context) {
		BindState.saveBindState(context, true);
	}

	public static void setConfirmOnBind(boolean confirmation) {
		PhoneBindManager.confirmOnBind = confirmation;
	}
	
	private static void markBindPending(Context context) {
		BindState.saveBindState(context, false);
	}
	
	public static interface ActionCallback {
		void onFinished();
	}
	
	public static void bindPhoneFrom(NdFrameInnerContent ndFrameInnerContent, 
			ActionCallback actionCallback) {
		// The frame must be non-null because its context is read at once; the query callback hides
		// its spinner and clears the reference.
		pendingFrame = ndFrameInnerContent;
		checkBindPhone(pendingFrame.getContext(), actionCallback);
	}
	
	public static void checkBindPhone(final Context context, 
			final ActionCallback actionCallback) {
		BindState.loadBindState(context);
		if (BindState.isBound()) {
			actionCallback.onFinished();
			return;
		}
		
		if (pendingFrame != null) {
			pendingFrame.showLoading(true);
		}
		ActivityRouter.prepare();
		
		AccountManager.getInstance().queryBindPhone(context, 
			new NdCallbackListener<ActionOption>() {

				@Override
				public void callback(int paramInt, ActionOption paramT) {
					if (pendingFrame != null) {
						pendingFrame.showLoading(false);
						pendingFrame = null;
					}
					Log.d("bindPhone", "responseCode is " + paramInt);
					switch (paramInt) {
					// Only code 0 is examined. Any other code, a null option, or a refusal from
					// canAskBindAgain falls through to onFinished.
					case 0:
						bindInProgress = true;
						if (paramT != null) {
							phoneNumber = paramT.getTitle();
							if (paramT.isVisible()) {
								if (BindState.canAskBindAgain()) {
									markBindPending(context);
									phoneBound = paramT.isClickable();
									boundPhone = paramT.getUrl();
									// With confirmation on, the callback is not called here. A
									// clickable option opens the verify frame and any other option
									// opens the change frame, both with a null number.
									if (confirmOnBind) {
										if (paramT.isClickable()) {
											BindPhoneFrame.startVerify(
													context, null);
										} else {
											ChangePhoneFrame.startChange(
													context, null);
										}
										return ;						
									} else {
										actionCallback.onFinished();
										return ; 
									}
								}
							} else {
								// An option that is not visible means no binding is asked for, so
								// the state is saved as bound.
								BindState.saveBindState(context, true);
							}
						} 
						break;
					}
					actionCallback.onFinished();

				}
		});

	}
	
	public static interface CompleteCallback {
		void onFinished();
	}
	
	public static void cancelBind(Context context) {
		BindState.recordCancelBind(context);
	}
	
	private static String boundPhone = null;
	private static boolean bindInProgress = false;
	
	public static String getBoundPhone() {
		return boundPhone;
	}

	public static void setBoundPhone(String url) {
		boundPhone = url;
	}

	public static void setBindInProgress(boolean status) {
		bindInProgress = status;
	}
	
	private static boolean phoneBound = false;
	public static boolean isPhoneBound() {
		return phoneBound;
	}
	
	public static boolean isBound() {
		return BindState.isBound();
	}
	
	public static void bindPhoneOnce(final Context context, final CompleteCallback completeCallback) {
		// bindInProgress is set here and in checkBindPhone, and only setBindInProgress clears it.
		// After one query, every later call returns at once until it is reset.
		if (bindInProgress) {
			completeCallback.onFinished();
			return ;
		}
		
		bindInProgress = true;
		BindState.loadBindState(context);
		
		AccountManager.getInstance().queryBindPhone(context, 
				new NdCallbackListener<ActionOption>() {

					@Override
					public void callback(int paramInt, ActionOption paramT) {
						Log.d("bindPhone", "responseCode is " + paramInt);
						switch (paramInt) {
						case 0:
							if (paramT != null) {
								phoneNumber = paramT.getTitle();
								phoneBound = paramT.isClickable();
								boundPhone = paramT.getUrl();
								// Saves bound as the inverse of the option's visibility; for
								// example, visible=true is stored as not bound.
								BindState.persistBindState(context, !paramT.isVisible());
							} 
							break;
						}
						completeCallback.onFinished();
					}
			});
	}

	public static void refreshPhoneState(Context context) {
		refreshBindStatus(context);
	}

	/** Whether the server asks this account to bind a phone (the last query's answer). */
	public static boolean isBindRequired() {
		return !BindState.isBound();
	}
}
