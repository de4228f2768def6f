/*
 * Holds short status codes as public static final constants, with no methods or state. Most are
 * group numbers: multiplying one by 1000 and adding an item number gives the matching ErrorCode
 * value, so CODE_301 gives ErrorCode.ERR_301001 and ERR_301002. As shorts, all values must stay
 * within -32768 to 32767, so the six-digit ErrorCode values would not fit here.
 */
package com.nd.commplatform.pay.ui;

public class StatusCode
{
  /**
   * -1 to -3 have the same values as ErrorCode's ERR_NEG_1 to ERR_NEG_3 but are typed short, so
   * comparing them with an int widens them without changing the value.
   */
  public static final short CODE_NEG_1 = -1;
  public static final short CODE_NEG_2 = -2;
  public static final short CODE_NEG_3 = -3;
  public static final short CODE_1 = 1;
  public static final short CODE_2 = 2;
  public static final short CODE_3 = 3;
  public static final short CODE_4 = 4;
  public static final short CODE_5 = 5;
  public static final short CODE_6 = 6;
  /**
   * Values from 101 upward are the group numbers of ErrorCode's six-digit codes; for example 105
   * is the group of ERR_105001 and ERR_105002.
   */
  public static final short CODE_101 = 101;
  public static final short CODE_103 = 103;
  public static final short CODE_104 = 104;
  public static final short CODE_105 = 105;
  public static final short CODE_201 = 201;
  public static final short CODE_202 = 202;
  public static final short CODE_206 = 206;
  public static final short CODE_207 = 207;
  public static final short CODE_208 = 208;
  public static final short CODE_209 = 209;
  /**
   * The one- and two-digit codes from 7 upward are group numbers for ErrorCode's five-digit codes,
   * for example 14 for ERR_14001 to ERR_14004; they are declared out of numeric order.
   */
  public static final short CODE_7 = 7;
  public static final short CODE_8 = 8;
  public static final short CODE_9 = 9;
  public static final short CODE_10 = 10;
  public static final short CODE_11 = 11;
  public static final short CODE_12 = 12;
  public static final short CODE_13 = 13;
  public static final short CODE_14 = 14;
  public static final short CODE_301 = 301;
  public static final short CODE_302 = 302;
  public static final short CODE_303 = 303;
  public static final short CODE_304 = 304;
  public static final short CODE_305 = 305;
  public static final short CODE_306 = 306;
  public static final short CODE_307 = 307;
  public static final short CODE_308 = 308;
  public static final short CODE_309 = 309;
  public static final short CODE_331 = 331;
  public static final short CODE_332 = 332;
  public static final short CODE_401 = 401;
  public static final short CODE_402 = 402;
  public static final short CODE_404 = 404;
  public static final short CODE_411 = 411;
  public static final short CODE_412 = 412;
  public static final short CODE_413 = 413;
  public static final short CODE_421 = 421;
  public static final short CODE_422 = 422;
  public static final short CODE_451 = 451;
  public static final short CODE_403 = 403;
  public static final short CODE_310 = 310;
  public static final short CODE_15 = 15;
  public static final short CODE_333 = 333;
  public static final short CODE_311 = 311;
  
  public static final short CODE_18 = 18;
  
  public static final short CODE_315 = 315;
  
  public static final short CODE_20 = 20;
  public static final short CODE_19 = 19;
  public static final short CODE_33 = 33;
  public static final short CODE_408 = 408;
  public static final short CODE_602 = 602;
  public static final short CODE_603 = 603;
  public static final short CODE_106 = 106;
  public static final short CODE_107 = 107;
  public static final short CODE_108 = 108;
  public static final short CODE_512 = 512;
  public static final short CODE_53 = 53;
  public static final short CODE_312 = 312;
  public static final short CODE_334 = 334;
  public static final short CODE_335 = 335;
  public static final short CODE_405 = 405;
  public static final short CODE_461 = 461;
  public static final short CODE_462 = 462;
  
  public static final short CODE_16 = 16;
  
  public static final short CODE_17 = 17;
  
  public static final short CODE_406 = 406;
  
  /**
   * 100 is the group of ErrorCode.ERR_100001.
   */
  public static final short CODE_100 = 100;
  
  public static final short CODE_21 = 21;
  
  public static final short CODE_407 = 407;
  
  public static final short CODE_501 = 501;
  public static final short CODE_502 = 502;
  public static final short CODE_503 = 503;
  public static final short CODE_511 = 511;
  public static final short CODE_24 = 24;
  public static final short CODE_314 = 314;
  public static final short CODE_431 = 431;
  
  public static final short CODE_432 = 432;
  
  public static final short CODE_99 = 99;
  
  public static final short CODE_601 = 601;
  public static final short CODE_510 = 510;
  public static final short CODE_52 = 52;
  public static final short CODE_313 = 313;
  /**
   * CODE_603_ALIAS and CODE_602_ALIAS hold the same values as CODE_603 and CODE_602. A switch
   * therefore cannot list an alias and its original as separate case labels, because the compiler
   * rejects duplicate case constants.
   */
  public static final short CODE_603_ALIAS = 603;
  
  public static final short CODE_602_ALIAS = 602;
  
  public static final short CODE_604 = 604;
  
  public static final short CODE_608 = 608;
  
  public static final short CODE_606 = 606;
  
  public static final short CODE_27 = 27;
  
  public static final short CODE_28 = 28;
  
  public static final short CODE_29 = 29;
  
  public static final short CODE_30 = 30;
  
  public static final short CODE_31 = 31;
  
  public static final short CODE_607 = 607;
  
  public static final short CODE_609 = 609;
  
  public static final short CODE_621 = 621;
  
  public static final short CODE_622 = 622;
  
  public static final short CODE_610 = 610;
  
  /**
   * 98 and 97 are the groups of ErrorCode's 98001 to 98003 and 97001 to 97002.
   */
  public static final short CODE_98 = 98;
  
  public static final short CODE_97 = 97;
  
  public static final short CODE_34 = 34;
  
  public static final short CODE_35 = 35;
  
  public static final short CODE_36 = 36;
  
  public static final short CODE_37 = 37;
  
  public static final short CODE_38 = 38;
  
  public static final short CODE_39 = 39;
  
  public static final short CODE_40 = 40;
  
  public static final short CODE_41 = 41;
  
  public static final short CODE_42 = 42;
  
  public static final short CODE_43 = 43;
  public static final short CODE_32 = 32;
  public static final short CODE_96 = 96;
  public static final short CODE_54 = 54;
  public static final short CODE_95 = 95;
  public static final short CODE_91 = 91;
  
  public static final short CODE_62 = 62;
  
  public static final short CODE_63 = 63;
  public static final short CODE_55 = 55;
  public static final short CODE_56 = 56;
  
  public static final short CODE_57 = 57;
  
  public static final short CODE_58 = 58;
  
  public static final short CODE_59 = 59;
  
  public static final short CODE_60 = 60;
  
  public static final short CODE_61 = 61;
  
  public static final short CODE_92 = 92;
  
  public static final short CODE_90 = 90;
  
  /**
   * 1001 to 1004 have the same values as ErrorCode's ERR_1001 to ERR_1004, but in ErrorCode those
   * are items of group 1, not group numbers.
   */
  public static final short CODE_1001 = 1001;
  
  public static final short CODE_1002 = 1002;
  
  public static final short CODE_1003 = 1003;
  
  public static final short CODE_1004 = 1004;
  
  /**
   * 801 has no counterpart group in ErrorCode, which declares nothing in the 801000 range.
   */
  public static final short CODE_801 = 801;
}
