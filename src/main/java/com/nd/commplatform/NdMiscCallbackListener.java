/*
 * Keeps one static listener per event kind and forwards login, pay, session-invalid and
 * switch-account results to whichever listener was registered last. Each setter replaces the
 * stored reference, and each notify method does nothing while its listener is null, so events sent
 * before registration are dropped. Login results pass through ResultCodeMapper.mapResultCode
 * before delivery, while pay and switch-account codes are handed over exactly as received.
 */
package com.nd.commplatform;

import com.nd.commplatform.pay.ui.ResultCodeMapper;

public class NdMiscCallbackListener {
    
    public interface OnLoginProcessListener  {
        
        public void finishLoginProcess(int resultCode);
        
    }
    
    public interface OnPayProcessListener  {
        
        public void finishPayProcess(int resultCode);
        
    }
    
    public interface OnSessionInvalidListener  {
    
        public void onSessionInvalid();
    
    }
    
    public interface OnSwitchAccountListener  {
        
        public void onSwitchAccount(int resultCode);
        
    }
    
    
    public interface OnPlatformBackground {
        
        public void onPlatformBackground();
        
    }
    
    
    /**
     * The login and session listeners are public and can be assigned directly, bypassing their
     * setters; the pay and switch-account listeners can only be changed through their setters.
     */
    public static OnLoginProcessListener loginProcessListener;
    private static OnPayProcessListener payProcessListener;
    
    public static OnSessionInvalidListener sessionInvalidListener;
    private static OnSwitchAccountListener switchAccountListener;


    public static void notifySessionInvalid() {
    	if (sessionInvalidListener != null) {
    		sessionInvalidListener.onSessionInvalid();
    	}
    }
    
    public static void notifySwitchAccount(int ret) {
    	if (switchAccountListener != null) {
    		switchAccountListener.onSwitchAccount(ret);
    	}
    }
    
    public static void setLoginProcessListener(
			OnLoginProcessListener loginProcessListener) {
		NdMiscCallbackListener.loginProcessListener = loginProcessListener;
	}
    
    public static void setPayProcessListener(
    		OnPayProcessListener payProcessListener) {
    	NdMiscCallbackListener.payProcessListener = payProcessListener;
    }
    
    public static void setSessionInvalidListener(OnSessionInvalidListener sessionInvalidListener) {
        NdMiscCallbackListener.sessionInvalidListener = sessionInvalidListener;
    }
    
    
    public static void setSwitchAccountListener(
			OnSwitchAccountListener mSwitchAccountListener) {
		NdMiscCallbackListener.switchAccountListener = mSwitchAccountListener;
	}
    
    
	public static void notifyLoginFinished(int state) {
        if (loginProcessListener != null) {
            loginProcessListener.finishLoginProcess(ResultCodeMapper.mapResultCode(state));
        }
	}
    
	// The pay listener is one-shot: it is cleared after being notified.
	public static void notifyPayFinished(int state) {
        if (payProcessListener != null) {
            payProcessListener.finishPayProcess(state);
            // The reset runs after finishPayProcess returns, so a listener registered from inside
            // that callback is cleared as well.
            payProcessListener = null;
        }
	}
	
}
