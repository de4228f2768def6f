/*
 * Defines the integer result codes used across the platform as a flat table of public static final
 * int constants, with no methods and no state. ND_COM_PLATFORM_SUCCESS is the only constant that
 * is zero and the only one that is not negative, so callers can tell success from failure by
 * comparing against zero or against a named constant. The values fall into families by magnitude:
 * small codes from -1 to -51, hundreds such as -100 to -114 and -401 to -404, and five-digit
 * families such as -25001 to -25013, where members share the thousands part. Because each value is
 * a compile-time literal, Java inlines it into every class that reads it, so a changed value only
 * takes effect in callers after they are recompiled.
 */
package com.nd.commplatform;

/**
 * As declared, no two constants share a value, so looking up a name from a returned code always
 * gives one answer; a new constant should keep that property by taking an unused number in its
 * family.
 */
public class NdErrorCode {
    /**
     * Declaration order does not follow numeric order in general (-25013 below comes after -25012,
     * -24002 before -24001), so code must go by value and never by position in this list.
     */
    public static final int ND_COM_INCONSISTENT_UIN_UNVALID = -26003;
    public static final int ND_COM_INCONSISTENT_UNNEET_OFFICIAL = -26002;
    public static final int ND_COM_INCONSISTENT_CONTLOGINBYGUEST = -26001;
    /**
     * -31 sits among the five-digit codes but belongs with the small values; despite SUCCESS in
     * its name it is negative, so a plain comparison against zero treats it as a failure.
     */
    public static final int ND_COM_GUEST_OFFICIAL_SUCCESS = -31;
    /**
     * The -25001 to -25013 family has no gaps: every number from 1 to 13 in the thousands block is
     * used exactly once.
     */
    public static final int ND_COM_VIP_CANT_FIND = -25012;
    public static final int ND_COM_INCONSISTENT_BRFORE = -25013;
    public static final int ND_COM_SEND_TOO_MORE = -25011;
    public static final int ND_COM_LOTTREYED = -25010;
    public static final int ND_COM_UN_CONDITION = -25009;
    public static final int ND_COM_NOT_VERIFIED = -25008;
    public static final int ND_COM_SMSCODE_EXPIRED = -25007;
    public static final int ND_COM_SMSCODE_ERROR = -25006;
    public static final int ND_COM_PHONENO_INCONSISTENT = -25005;
    public static final int ND_COM_UNBIND_PHONE = -25004;
    public static final int ND_COM_HAS_BIND = -25003;
    public static final int ND_COM_REBIND = -25002;
    public static final int ND_COM_PHONENO_INVALID = -25001;
    
    /**
     * -110 belongs with the -100 to -114 codes declared further down, falling between -109 and
     * -113; -111 and -112 are not used.
     */
    public static final int ND_COM_PLATFORM_ERROR_IGNORE_UPLOAD = -110;
    
    /**
     * Counting the codes spread over the rest of the table, every value from -1 through -15 is
     * used exactly once, so a new small code would start at -16 or skip to the -50 range.
     */
    public static final int ND_COM_PLATFORM_ERROR_SDK_VALID = -14;
    public static final int ND_COM_PLATFORM_ERROR_HAS_NOT_LOGIN = -11;
    public static final int ND_COM_PLATFORM_ERROR_CANCEL = -12;
    public static final int ND_COM_PLATFORM_ERROR_CLIENT_APP_ID_INVALID = -6;
    public static final int ND_COM_PLATFORM_ERROR_NO_SIM = -9;
    public static final int ND_COM_PLATFORM_ERROR_IMAGE_SIZE_TOO_LARGE = -801;
    public static final int ND_COM_PLATFORM_ERROR_IMAGE_DATA_INVALID = -802;
    public static final int ND_COM_PLATFORM_ERROR_EMOTION_CONTENT_INVALID = -602;
    public static final int ND_COM_PLATFORM_ERROR_EMOTION_LENGTH_TOO_LONG = -601;
    /**
     * -17001 and -17002 are the whole -17000 family; -17001 is declared a few lines further down.
     */
    public static final int ND_COM_PLATFORM_ERROR_TOO_MUCH_ACCOUNT_LOGINED = -17002;
    public static final int ND_COM_PLATFORM_ERROR_REQUEST_SERIAL_FAIL = -24002;
    /**
     * The -24000 family is declared out of numeric order here: -24002, then -24001, then -24003.
     */
    public static final int ND_COM_PLATFORM_ERROR_QUERY_BALANCE_FAIL = -24001;  
    public static final int ND_COM_PLATFORM_ERROR_EXIT_FROM_RECHARGE = -24003;  
    public static final int ND_COM_PLATFORM_ERROR_FEEDBACK_ID_INVALID = -17001;
    public static final int ND_COM_PLATFORM_ERROR_APP_KEY_INVALID = -8;

    /**
     * -21001 and -21002 are the only members of the -21000 family.
     */
    public static final int ND_COM_PLATFORM_ERROR_INVALID_PRODUCT_CATE = -21001;
    public static final int ND_COM_PLATFORM_ERROR_INVALID_FEE_TYPE = -21002;

    /**
     * -16001 to -16005 form a contiguous run declared in order, so the next free code in this
     * family is -16006.
     */
    public static final int ND_COM_PLATFORM_ERROR_CLIENT_TAG = -16001;
    public static final int ND_COM_PLATFORM_ERROR_INVALID_COMMAND_TAG = -16002;
    public static final int ND_COM_PLATFORM_ERROR_INVALID_CONTENT_TAG = -16003;
    public static final int ND_COM_PLATFORM_ERROR_CUSTOM_TAG_ARG_NOT_ENOUGH = -16004;
    public static final int ND_COM_PLATFORM_ERROR_CUSTOM_TAG_ARG_NOT_INVALID = -16005;

    public static final int ND_COM_PLATFORM_ERROR_APP_ID_INVALID = -13001;
    public static final int ND_COM_PLATFORM_ERROR_ACTIVITY_TYPE_INVALID = -13002;
    
    /**
     * -23001 to -23004 make up this family, declared as -23002, -23003, -23001, -23004.
     */
    public static final int ND_COM_PLATFORM_ERROR_TIME_OUT = -23002;
    public static final int ND_COM_PLATFORM_ERROR_USE_INVIALD = -23003;
    public static final int ND_COM_PLATFORM_ERROR_RESEND = -23001;
    public static final int ND_COM_PLATFORM_ERROR_GOODS_ID_INVALID = -23004;

    public static final int ND_COM_PLATFORM_ERROR_USER_NOT_EXIST =-10011;
    public static final int ND_COM_PLATFORM_ERROR_FRIEND_NOT_EXIST = -10012;
    
    public static final int ND_COM_PLATFORM_ERROR_INFO_UNEXISTS = -22001;
    /**
     * The -19000 family is split across the table into three runs: -19001 to -19004, -19030 to
     * -19034, and -19040 to -19046, each value declared once.
     */
    public static final int ND_COM_PLATFORM_ERROR_CANNOT_VERIFY_3RD_ACCOUNT_PASSWORD = -19045;
    public static final int ND_COM_PLATFORM_ERROR_USER_NO_BIND_3RD_ACCOUNT = -19030;
    public static final int ND_COM_PLATFORM_ERROR_UNEXIST_ORDER = -19032;
    /**
     * The space in - 19034 is just a unary minus applied to 19034, so the value is -19034; the
     * same holds for - 100 and - 102 further down.
     */
    public static final int ND_COM_PLATFORM_ERROR_NOT_FRIEND = - 19034;

    /**
     * -301 to -303 form one family, declared here in the order -303, -301, with -302 further down.
     */
    public static final int ND_COM_PLATFORM_ERROR_OLD_PASSWORD_ERROR = -303;
    public static final int ND_COM_PLATFORM_ERROR_NEW_PASSWORD_INVALID = -301;
    public static final int ND_COM_PLATFORM_ERROR_APP_NOT_EXIST = -2001;
    public static final int ND_COM_PLATFORM_ERROR_PARAM = -5;
    public static final int ND_COM_PLATFORM_ERROR_PACKAGE_INVALID = -3;
    public static final int ND_COM_PLATFORM_ERROR_SESSIONID_INVALID = -4;
    public static final int ND_COM_PLATFORM_ERROR_PHOTO_NOT_CHANGED = -1001;
    public static final int ND_COM_PLATFORM_ERROR_PAGE_REQUIRED_NOT_VALID = -5001;
    public static final int ND_COM_PLATFORM_ERROR_PAY_ACCOUNT_NOT_ACTIVED = -3002;
    public static final int ND_COM_PLATFORM_ERROR_NOT_ALLOWED_TO_SEND_MSG = -15002;
    public static final int ND_COM_PLATFORM_ERROR_HAS_SET_PHONE_NUM = -401;
    /**
     * -50 and -51 lie outside the contiguous -1 to -15 range and form their own pair.
     */
    public static final int ND_COM_PLATFORM_ERROR_USER_SWITCH_ACCOUNT = -50;
    public static final int ND_COM_PLATFORM_ERROR_USER_RESTART = -51;
    public static final int ND_COM_PLATFORM_ERROR_ALREADY_BE_YOUR_FRIEND = -11002;
    public static final int ND_COM_PLATFORM_ERROR_ARRIVE_MAX_FRIEND_NUM = -11004;
    public static final int ND_COM_PLATFORM_ERROR_LEADER_BOARD_NO_EXIST = -19001;
    public static final int ND_COM_PLATFORM_ERROR_CONTENT_LENGTH_INVALID = -15001;
    public static final int ND_COM_PLATFORM_ERROR_NICKNAME_INVALID = -201;
    public static final int ND_COM_PLATFORM_ERROR_BALANCE_NOT_ENOUGH = -4002;
    public static final int ND_COM_PLATFORM_ERROR_ICON_NO_EXIST = -2004;
    public static final int ND_COM_PLATFORM_ERROR_ICON_NOT_CHANGED = -2002;
    public static final int ND_COM_PLATFORM_ERROR_INVALID_THIRDSESSIONID = -20001;
    public static final int ND_COM_PLATFORM_ERROR_OLD_PASSWORD_INVALID = -302;
    public static final int ND_COM_PLATFORM_ERROR_NO_CUSTOM_APP_ICON = -2003;
    public static final int ND_COM_PLATFORM_ERROR_NOTE_LENGTH_INVALID = -11003;
    public static final int ND_COM_PLATFORM_ERROR_PAY_PASSWORD_ERROR = -3001;
    public static final int ND_COM_PLATFORM_ERROR_USER_LEADER_BOARD_NO_EXIST = -19002;
    public static final int ND_COM_PLATFORM_ERROR_ACHIEVEMENT_NO_EXIST = -19004;
    public static final int ND_COM_PLATFORM_ERROR_NO_PLAYING_FRIEND = -19003;
    public static final int ND_COM_PLATFORM_ERROR_PASSWORD_INVALID = -101;
    public static final int ND_COM_PLATFORM_ERROR_VERIFY_ACCOUNT_FAIL = -108;
    public static final int ND_COM_PLATFORM_ERROR_PARAMETER_INVALID = -109;
    public static final int ND_COM_PLATFORM_ERROR_PARAMETER_INVALID_ACCOUNT = -113;
    public static final int ND_COM_PLATFORM_ERROR_PARAMETER_TOKEN_INVALID = -114;
    /**
     * -6001 to -6004 form one family spread over the table, with -6004 as the last declaration in
     * the file.
     */
    public static final int ND_COM_PLATFORM_ERROR_NO_PHONE_NUM = -6003;
    public static final int ND_COM_PLATFORM_ERROR_REGIST_FAIL = -106;
    public static final int ND_COM_PLATFORM_ERROR_TOO_MUCH_ACCOUNT_REGISTED = -105;
    public static final int ND_COM_PLATFORM_ERROR_PAY_PASSWORD_NOT_VERIFY = -4001;
    public static final int ND_COM_PLATFORM_ERROR_PAY_REQUEST_SUBMITTED = -4004;
    public static final int ND_COM_PLATFORM_ERROR_PERMISSION_NOT_ENOUGH = -701;
    public static final int ND_COM_PLATFORM_ERROR_SMS_RECHARGE_ACCOUNT_INVALID = -6002;
    
    public static final int ND_COM_PLATFORM_ERROR_ACCOUNT_INVALID = - 100;
    public static final int ND_COM_PLATFORM_ERROR_LOGIN_FAIL = - 102;
    public static final int ND_COM_PLATFORM_ERROR_RECHARGE_MONEY_INVALID = -6001;
    public static final int ND_COM_PLATFORM_ERROR_RECHARGE_CARD_NUMBER_ERROR = -7001;
    public static final int ND_COM_PLATFORM_ERROR_RECHARGE_CARD_PASSWORD_ERROR = -7002;
    public static final int ND_COM_PLATFORM_ERROR_RECHARGE_CARD_TYPE_NOT_SUPPORT = -7003;
    public static final int ND_COM_PLATFORM_ERROR_ORDER_SERIAL_DUPLICATE = -4003;

    public static final int ND_COM_PLATFORM_ERROR_NO_CUSTOM_PHOTO = -1002;
    public static final int ND_COM_PLATFORM_ERROR_NETWORK_FAIL = -2;
    public static final int ND_COM_PLATFORM_ERROR_TEMPLATE_ID_INVALID = -18001;
    public static final int ND_COM_PLATFORM_ERROR_TEMPLATE_PARAMLIST_ERROR = -18002;
    public static final int ND_COM_PLATFORM_ERROR_PAY_FAILURE = -18003;
    /**
     * -401 to -404 form one family; -401 is declared earlier, and -402 to -404 here.
     */
    public static final int ND_COM_PLATFORM_ERROR_PHONE_HAS_REGISTED = -402;
    
    
    public static final int ND_COM_PLATFORM_ERROR_PHONE_SEND_REPEATED = -403;
    public static final int ND_COM_PLATFORM_ERROR_PHONE_VERIFY_CODE_INVALID = -404;
    public static final int ND_COM_PLATFORM_ERROR_NETWORK_ERROR = -7;
    public static final int ND_COM_PLATFORM_ERROR_UNKNOWN = -1;
    public static final int ND_COM_PLATFORM_ERROR_SERVER_RETURN_ERROR = -10;
    public static final int ND_COM_PLATFORM_ERROR_UNCHECK = -13;
    public static final int ND_COM_PLATFORM_ERROR_ACCOUNT_PASSWORD_ERROR = -104;
    public static final int ND_COM_PLATFORM_SUCCESS = 0;
    public static final int ND_COM_PLATFORM_ERROR_UNPERMISSTION = -15;
    public static final int ND_COM_PLATFORM_ERROR_TRUE_NAME_INVALID = -501;
    public static final int ND_COM_PLATFORM_ERROR_MSG_NOT_EXIST = -14001;
    public static final int ND_COM_PLATFORM_ERROR_PAY_CANCEL = -18004;
    public static final int ND_COM_PLATFORM_ERROR_PAY_FOR_ANOTHER_NOT_CURRENT_USER = -19033;//为他人代付时帐号不是当前登录的帐号

    /**
     * 当前帐号没有找到对应的第三方帐号利益信息.
     */
    public static final int ND_COM_PLATFORM_ERROR_3RD_ACCOUNT_NO_FRIEND = -19040;
    /**
     * 当前帐号已经绑定了第三方帐号.
     */
    public static final int ND_COM_PLATFORM_ERROR_3RD_ACCOUNT_HAS_BIND_91ACCOUNT = -19042;
    
    /**
     * 91帐号已经被第三方帐号绑定.
     */
    public static final int ND_COM_PLATFORM_ERROR_ALREADY_BIND_3RD_ACCOUNT = -19041;
    
    public static final int ND_COM_PLATFORM_ERROR_ALREADY_BIND_91ACCOUNT = -19043;
    
    /**
     * 第三方帐号登录信息丢失.
     */
    public static final int ND_COM_PLATFORM_ERROR_3RD_ACCOUNT_LOGIN_INFO_LOSED = -19044;
    
    /**
     * 第三方帐号与91帐号绑定时验证第三方帐号失败.
     */
    public static final int ND_COM_PLATFORM_ERROR_3RD_ACCOUNT_BIND_91ACCOUNT_EXECEPTION = -19046;
    
    /**
     * -22001 to -22003 make up the -22000 family, declared in numeric order with -22001 earlier in
     * the table.
     */
    public static final int ND_COM_PLATFORM_ERROR_CAN_NOT_UNBIND = -22002;
    
    public static final int ND_COM_PLATFORM_ERROR_NOT_MATCH_ACCOUNT = -22003;
    
    /**
     * -100 to -109 are all in use between this line and the declarations above, so the first free
     * number in that range is -111.
     */
    public static final int ND_COM_PLATFORM_ERROR_ACCOUNT_HAS_EXIST = -107;
    public static final int ND_COM_PLATFORM_ERROR_ACCOUNT_NOT_EXIST = -103;
    public static final int ND_COM_PLATFORM_ERROR_CAN_NOT_SEND_MSG_TO_SELF = -15003;
    public static final int ND_COM_PLATFORM_ERROR_CONTENT_SHARE_REPEATED = -19031;
    public static final int ND_COM_PLATFORM_ERROR_PAY_PASSWORD_NOT_SET = -3003;//没有设置密码
    
    public static final int ND_COM_PLATFORM_ERROR_PAY_ASYN_SMS_SENT = -6004;

}
