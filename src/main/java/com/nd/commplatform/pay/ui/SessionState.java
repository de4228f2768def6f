package com.nd.commplatform.pay.ui;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;

public class SessionState
{
  public static String sessionToken = null;
  public static String sessionUser = null;
  public static byte[] sessionKey = null;
  public static boolean paymentFlag;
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
    String rootPath = Environment.getExternalStorageDirectory().getPath();
    if ((rootPath == null) || (rootPath.equals(""))) {
      rootPath = "/sdcard";
    }
    return new StringBuilder(rootPath).append(File.separator).append("ndcommplatform").append(File.separator)
        .append("contact").toString();
  }
}
