package com.nd.commplatform.pay.ui;

public class NetConfig
{
  public static final String platformVersion = "1.8.1.1";
  public static final long INTERVAL_2000_MS = 2000L;
  public static final int FLAG_1 = 1;
  public static final int FLAG_2 = 2;
  public static final short SHORT_ONE = 1;
  public static final int FLAG_4 = 4;
  public static final int FLAG_8 = 8;
  public static String payUrl = "http://service.platform.example/usercenter/UP.aspx";
  public static String payTestUrl = "http://service.platform.example/usercenter/CommonPay/Pay.aspx";
  public static String payTestUrlAlt = "http://service.platform.example/usercenter/CommonPay/PayTest.aspx";
  public static String creditPayUrl = "http://service.platform.example/usercenter/CommonPay/Credit.aspx";
  public static String fpUrl = "http://service.platform.example/usercenter/FP.aspx";
  public static String mpUrl = "http://service.platform.example/usercenter/MP.aspx";
  public static String alUrl = "http://service.platform.example/usercenter/AL.aspx";
  public static String rechargeIntroUrl = "http://service.platform.example/usercenter/WebPay/Recharge_Intro.aspx";
  public static String gpUrl = "http://service.platform.example/usercenter/GP.ashx";
  public static String analyticsUrl = "http://analyst.platform.example/Ana.ashx";
  public static String virtualPayUrl = "http://service.platform.example/usercenter/VirtualPay/Recharge_Intro.aspx";
  public static String virtualMoneyPayUrl = "http://service.platform.example/usercenter/VirtualMoneyPay/Recharge_Intro.aspx";
  public static String urlServiceBase = "http://urlservice.platform.example/";
  public static String updateUrl = urlServiceBase + "Update.ashx?PlatformVersion=" + platformVersion;
  public static final String CONTROL_CHARS_3_TO_5 = String.valueOf('\u0003') + String.valueOf('\u0004') + String.valueOf('\u0005');
  public static final String CONTROL_CHARS_0_TO_2 = String.valueOf('\0') + String.valueOf('\u0001') + String.valueOf('\u0002');
  
  public static final String ZERO_AMOUNT = "0.00";
  
  public static final long INTERVAL_30000_MS = 30000L;
  
  public static final String RES_DIR_NAME = "nd_res";
  
  public static final String CITY_FILE_NAME = "city.csv";
  
  public static final int CODE_19 = 19;
  
  public static final String MCC_CHINA = "460";
  
  public static final String RSA_EXPONENT = "10001";
  
  public static final String TEXT_2 = "2";
  
  public static final String RSA_MODULUS = "B38B9F5D42DEF0BDEF067D3009B1E92475E130399C9DC7CC31F0361D6581D0245CB3AE5664D9337D9370C5CC842D9362F4F51A259DDF928080457A40E682A2BB";
  
  public static final int TYPE_0 = 0;
  
  public static final int TYPE_1 = 1;
  
  public static final int TYPE_2 = 2;
  
  public static final int TYPE_3 = 3;
  
  public static final int TYPE_4 = 4;
  public static final String TEXT_8 = "8";
  public static final String CHARSET = "utf-8";
  public static final String SEMICOLON = ";";
  public static final String COMMA = ",";
}
