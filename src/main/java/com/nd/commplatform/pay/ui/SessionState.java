/*
 * Keeps process-wide session, login and payment state in plain static fields with no
 * synchronization, so every class in the process reads and writes the same values. resetSession
 * puts the per-session subset back to fixed starting values. getContactDir builds the directory
 * path for contact data on external storage.
 */
package com.nd.commplatform.pay.ui;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;

public class SessionState
{
  public static String sessionToken = null;
  public static String sessionUser = null;
  public static byte[] sessionKey = null;
  /**
   * Set to false by resetSession, and by VerifyCodeRequest when a response id is 2.
   */
  public static boolean paymentFlag;
  /**
   * VerifyCodeRequest clears this to null together with paymentFlag when a response id is 2.
   */
  public static String deviceId = null;

  public static String sessionText = null;
  public static String sessionExtraText = null;
  public static String sessionNote = null;
  public static String cachedText = null;
  public static String storedText = null;
  public static String savedText = null;
  public static String pendingText = null;

  public static String deviceInfo = null;
  public static int lastCount;
  public static String tempText = null;
  public static String backupText = null;

  public static final String DOMAIN = "vendor.example";
  public static String lastText = null;
  public static String defaultText = null;

  public static int savedCount = 0;

  public static String sessionMode;
  /**
   * Starts as the text "0.00" while amount starts at 0.0; these are separate fields, and nothing
   * here keeps them in step.
   */
  public static String amountText = "0.00";
  public static String spareText = null;
  public static String previousText = null;
  public static double amount = 0.0D;

  public static String nextText = null;
  public static String extraText = null;
  public static int pendingCount = 0;
  public static int tempCount = 0;

  public static HashMap<String, String> extraParams = null;
  public static int currentCount = 0;
  public static String cacheDir = null;
  public static String cachePath = null;
  public static boolean resetFlag = false;

  public static boolean enabledFlag = true;

  public static boolean optionalFlag = false;

  public static boolean defaultOnFlag = true;

  public static boolean extraFlag = false;

  public static boolean visibleFlag = true;

  public static boolean pendingFlag = false;
  public static boolean activeFlag = false;

  // app given at initialisation; debugMode: debug URLs in use (no server URL list)
  public static int appId;
  public static String appName = null;
  public static boolean initialized;
  public static boolean debugMode;
  public static boolean versionUpdateDebug;
  public static boolean productionMode;
  public static boolean smsEnabled;
  public static String serverTime = null;
  public static String servicePhone = null;
  public static String smsServerPhoneNum = null;

  // the logged-in account; the session id is deviceId
  public static boolean loggedIn;
  public static boolean sessionChecked;
  public static boolean guestMode;
  public static boolean isDebug;
  public static int userType;
  public static String uin = null;
  public static String userName = null;
  public static String nickName = null;
  public static String payUserName = null;
  public static String phoneNum = null;
  public static String lastUploadContactTime = null;
  public static String autoLoginSign = null;
  public static int maxUserCount;
  public static boolean hasSetPassword;
  public static boolean hasBind91;
  public static int hasPhoneNum;
  public static boolean hasAttention;
  public static String contactSync = null;
  public static String realNameFlag = null;
  public static String loginData = null;
  public static String cookie = null;
  public static HashMap<String, String> statusMap = null;
  public static boolean flagL;
  public static boolean flagM;
  public static boolean flagN;
  public static boolean needLogin;
  public static boolean ownerPending;
  public static boolean uinPending;
  public static boolean accountChanged;

  // pay state
  public static String balance = null;
  public static boolean hasPassword;
  public static String needCheckPayPassword = null;
  public static int canPayFlag;

  /**
   * Restores the session subset: the note becomes an empty string rather than null, the mode
   * becomes "1", and resetFlag is set to true. Login, user and pay fields are left untouched, so
   * this does not log anyone out.
   */
  public static void resetSession()
  {
    paymentFlag = false;

    sessionText = null;
    sessionExtraText = null;
    sessionNote = "";
    sessionMode = "1";

    enabledFlag = true;

    resetFlag = true;

    activeFlag = false;
  }

  public static String getContactDir()
  {
    // getExternalStorageDirectory gives the shared external storage root; the null-or-empty check
    // falls back to "/sdcard".
    String rootPath = Environment.getExternalStorageDirectory().getPath();
    if ((rootPath == null) || (rootPath.equals(""))) {
      rootPath = "/sdcard";
    }
    // Joins the root, "ndcommplatform" and "contact" with the platform separator, so "/sdcard"
    // gives "/sdcard/ndcommplatform/contact"; the directory is not created here.
    return new StringBuilder(rootPath).append(File.separator).append("ndcommplatform").append(File.separator)
        .append("contact").toString();
  }
}
