/*
 * Keeps a per-account bind flag, a cancel count and a cancel timestamp in static fields, mirrored
 * to a JSON file under the external storage root in ndcommplatform/bind, and decides whether
 * asking to bind again is allowed. loadBindState fills the fields from the file; saveBindState,
 * recordCancelBind and persistBindState change the fields and rewrite the file; canAskBindAgain
 * reads only the in-memory fields. The file name comes from the current login account, so each
 * account has its own state.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BindState {
    private static boolean bound = false;
    /**
     * Number of recorded cancellations; 0 after a reset, -1 after loading a file that lacks the
     * key.
     */
    private static int cancelBindNum = 0;
    /**
     * Millisecond time of the last cancellation; 0 or -1 means none is known.
     */
    private static long cancelBindTime = 0;
    private static String bindFileName = null;
    
    /**
     * Gives defaultValue when the key is missing, so a file without a key loads as the -1 or false
     * sentinel instead of throwing.
     */
    private static String readString(JSONObject jsonObject, String key, String defaultValue) {
    	String out = defaultValue;
    	try {
            out = jsonObject.getString(key);
    	} catch (JSONException e) {
            e.printStackTrace();
    	}
    	return out;
    }
    
    public static void loadBindState(Context context){
    	// Falls back to /sdcard when the storage path is empty, the same rule the writers use, so
    	// reads and writes reach the same file.
    	String rootPath = Environment.getExternalStorageDirectory().getPath();
		if (rootPath == null || rootPath.equals("")) {
			rootPath = "/sdcard";
		}
		String content = InputValidator.readFile(rootPath + "/ndcommplatform/bind/"+getBindFileName(context));
        try {
			// A missing or blank file resets to unbound, zero cancels and zero time.
			if(content == null || content.trim().equals("".trim())){
				resetBindState();
			}else{
				JSONObject jsonObject = new JSONObject(content);
				// Boolean.valueOf is true only for "true" ignoring case; any other text loads as
				// unbound.
				bound = Boolean.valueOf(readString(jsonObject,"hasBind", "false"));
				Log.d("bind is ", String.valueOf(bound));
				cancelBindNum = Integer.parseInt(readString(jsonObject,"cancelBindNum","-1"));
				cancelBindTime = Long.parseLong(readString(jsonObject,"cancelBindTime","-1"));
			}
		} catch (JSONException e) {
			resetBindState();
		}
    }

    /**
     * Stamps the current time; on an unbind it writes cancelBindNum+1 to the file while the
     * in-memory count stays unchanged until the next load. On a bind only hasBind is written, so
     * the next load reads -1 for count and time.
     */
    public static void saveBindState(Context context, boolean value) {
    	bound = value;
    	cancelBindTime = System.currentTimeMillis();
    	JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("hasBind", value);
			if(value == false){
	    		jsonObject.put("cancelBindNum", cancelBindNum+1);
	    		jsonObject.put("cancelBindTime", cancelBindTime);
	    	}
	    	
			String rootPath = Environment.getExternalStorageDirectory().getPath();
			if (rootPath == null || rootPath.equals("")) {
				rootPath = "/sdcard";
			}
			File file = new File(rootPath+"/ndcommplatform/bind");
			if (!file.exists()) {
				file.mkdirs();
			}
	        InputValidator.writeJson(rootPath+"/ndcommplatform/bind/"+getBindFileName(context),jsonObject);
		} catch (JSONException e) {
				e.printStackTrace();
		}
    }

    public static boolean isBound() {
        return bound;
    }
    
    /**
     * Restarts the cycle at one cancellation from now, so canAskBindAgain then waits 3 days.
     */
    public static void recordCancelBind(Context context){
    	bound = false;
    	cancelBindNum = 1;
    	cancelBindTime = System.currentTimeMillis();
    	persistBindState(context,false);
    }
    
    /**
     * Writes all three fields as they stand in memory, unlike saveBindState, which omits count and
     * time on a bind.
     */
    public static void persistBindState(Context context, boolean value) {
    	bound = value;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("hasBind", value);
			jsonObject.put("cancelBindNum", cancelBindNum);
			jsonObject.put("cancelBindTime", cancelBindTime);
			String rootPath = Environment.getExternalStorageDirectory().getPath();
			if (rootPath == null || rootPath.equals("")) {
				rootPath = "/sdcard";
			}
			File file = new File(rootPath+"/ndcommplatform/bind");
			if (!file.exists()) {
				file.mkdirs();
			}
			InputValidator.writeJson(rootPath+"/ndcommplatform/bind/"+getBindFileName(context),jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    /**
     * Never true while bound; true when no cancellation time or count is known.
     */
    public static boolean canAskBindAgain() {
    	if(bound){
    		return false;
    	}
    	if(cancelBindTime == 0 || cancelBindTime == -1){
    		return true;
    	}
    	if(cancelBindNum == 0 || cancelBindNum == -1){
    		return true;
    	}

    	// Whole days since the last cancel, truncated; 86400000 ms is one day.
    	long i = (System.currentTimeMillis()-cancelBindTime)/86400000l;
    	// From the fourth cancel on, 30 days are needed; e.g. count 6 after 29 days finds no map
    	// entry and returns false.
    	if(cancelBindNum >= 4 && i>=30){
    		return true;
    	}
    	// Counts 1 to 3 wait 3, 5 and 10 days; e.g. count 2 cancelled 4 days ago gives 4 < 5,
    	// false, and after 5 days true.
    	if(getCancelIntervals().get(cancelBindNum) != null){
    		if(i >= getCancelIntervals().get(cancelBindNum)){
    			return true;
    		}
    	}
    	return false;
    }
    
    private static void resetBindState(){
    	bound = false;
    	cancelBindNum = 0;
    	cancelBindTime = 0;
    }
    
    @SuppressWarnings("unused")
	private static boolean hasRealSimAndDevice(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String IMSI = tm.getSubscriberId();
		String IMEI = tm.getDeviceId();
		if (!(IMSI != null && IMEI != null)) {
			return false;
		}
		if ((IMSI != null && IMSI.equals("310260000000000"))
				|| (IMEI != null && IMEI.equals("000000000000000"))) {
			return false;
		}
		return true;
	}
    
    /**
     * An empty account gives a name beginning with "_"; the static bindFileName is overwritten on
     * every call.
     */
    private static String getBindFileName(Context context){
    	AccountManager accountManager = AccountManager.getInstance();
		String loginAccount = accountManager.getLoginAccount();
		if(TextUtils.isEmpty(loginAccount)){
			loginAccount = "";
		}
			bindFileName = loginAccount + "_"
			+ BinaryDecoder.digest(loginAccount.getBytes()) + ".txt";
		return bindFileName;
    }
    
    /**
     * Builds a new map each call; keys are cancel counts, values the days to wait.
     */
    private static HashMap<Integer, Integer> getCancelIntervals(){
    	HashMap<Integer, Integer> cancelIntervals = new HashMap<Integer, Integer>();
    	cancelIntervals.put(1, 3);
    	cancelIntervals.put(2, 5);
    	cancelIntervals.put(3, 10);
    	cancelIntervals.put(4, 30);
    	return cancelIntervals;
    }
}
