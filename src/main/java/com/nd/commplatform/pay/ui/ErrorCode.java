/*
 * Holds integer result codes as public static final constants, with no methods and no state.
 * Because they are compile-time constants, their values are copied into any class that reads them,
 * so changing a value here means recompiling those classes too. The declaration order does not
 * follow the numbers, so find a code by name or by value rather than by its position. Several
 * codes line up with values used elsewhere: 0, 2, -2 and -3 are results VerifyCodeRequest passes
 * to deliverResult, and the thousand-groups match the short constants in StatusCode.
 */
package com.nd.commplatform.pay.ui;

/**
 * The class declares no constructor, so the compiler adds a public no-argument one, and instances
 * can be created even though they carry nothing.
 */
public class ErrorCode
{
  /**
   * The negative codes -1, -2, -3, -9, -11 and -12 form their own small set below zero, and the
   * thousand-group pattern of the positive codes does not apply to them.
   */
  public static final int ERR_NEG_1 = -1;
  /**
   * -2 is the literal VerifyCodeRequest delivers when its request handler reports a nonzero start
   * status, or a nonzero run code, for the current request id.
   */
  public static final int ERR_NEG_2 = -2;
  /**
   * -3 is the literal VerifyCodeRequest delivers when the response bytes are null or empty, or
   * when they fail the packet validity check.
   */
  public static final int ERR_NEG_3 = -3;
  public static final int ERR_NEG_9 = -9;
  public static final int ERR_NEG_11 = -11;
  public static final int ERR_NEG_12 = -12;

  /**
   * -100 and -101 are a further pair below zero; -18003 and -18004 are the negatives of values in
   * the 18000 range, where the positive side declares only 18001.
   */
  public static final int ERR_NEG_100 = -100;
  public static final int ERR_NEG_101 = -101;
  public static final int ERR_NEG_18003 = -18003;
  public static final int ERR_NEG_18004 = -18004;
  /**
   * 0 is the value VerifyCodeRequest treats as success: its switch logs a success message for it,
   * then delivers it like every other id.
   */
  public static final int ERR_0 = 0;
  /**
   * Codes 1 to 16 are a plain sequence with no thousand-group structure.
   */
  public static final int ERR_1 = 1;
  /**
   * 2 is the response id for which VerifyCodeRequest also sets SessionState.paymentFlag to false
   * and clears SessionState.deviceId before it delivers the result.
   */
  public static final int ERR_2 = 2;
  public static final int ERR_3 = 3;
  public static final int ERR_4 = 4;

  public static final int ERR_5 = 5;
  public static final int ERR_6 = 6;
  public static final int ERR_7 = 7;
  public static final int ERR_8 = 8;
  public static final int ERR_9 = 9;
  public static final int ERR_10 = 10;
  public static final int ERR_11 = 11;
  public static final int ERR_12 = 12;
  public static final int ERR_13 = 13;
  public static final int ERR_14 = 14;
  public static final int ERR_15 = 15;

  public static final int ERR_16 = 16;

  /**
   * 996 to 999 sit just below the four-digit codes and do not follow the group pattern.
   */
  public static final int ERR_996 = 996;

  public static final int ERR_997 = 997;

  public static final int ERR_998 = 998;

  public static final int ERR_999 = 999;
  /**
   * From here most codes are a group number times 1000 plus an item number: 1001 is group 1, item
   * 1, and 2006 is group 2, item 6. Group 1 continues with 1007, which is declared much further
   * down.
   */
  public static final int ERR_1001 = 1001;

  public static final int ERR_1002 = 1002;

  public static final int ERR_1003 = 1003;

  public static final int ERR_1004 = 1004;

  public static final int ERR_1005 = 1005;

  public static final int ERR_1006 = 1006;

  public static final int ERR_2001 = 2001;

  public static final int ERR_2002 = 2002;

  public static final int ERR_2003 = 2003;

  public static final int ERR_2004 = 2004;

  public static final int ERR_2005 = 2005;

  public static final int ERR_2006 = 2006;

  /**
   * Group 3 skips 3002, so the items in a group are not always consecutive; look for a constant by
   * value rather than assuming a range is complete.
   */
  public static final int ERR_3001 = 3001;

  public static final int ERR_3003 = 3003;

  public static final int ERR_3004 = 3004;

  public static final int ERR_3005 = 3005;

  public static final int ERR_3006 = 3006;

  public static final int ERR_3007 = 3007;

  public static final int ERR_3008 = 3008;

  public static final int ERR_4001 = 4001;

  public static final int ERR_4002 = 4002;

  public static final int ERR_5001 = 5001;

  public static final int ERR_5002 = 5002;

  public static final int ERR_5003 = 5003;

  public static final int ERR_5004 = 5004;

  public static final int ERR_6001 = 6001;

  public static final int ERR_6002 = 6002;

  public static final int ERR_7001 = 7001;

  public static final int ERR_7002 = 7002;

  public static final int ERR_7003 = 7003;

  public static final int ERR_8001 = 8001;

  public static final int ERR_8002 = 8002;

  public static final int ERR_8003 = 8003;

  public static final int ERR_9001 = 9001;

  public static final int ERR_9002 = 9002;

  public static final int ERR_9003 = 9003;
  /**
   * Five-digit codes split the same way: 10003 is group 10, item 3. The groups from here on are
   * declared out of order, for example 13003 comes before 11003 and 12001.
   */
  public static final int ERR_10001 = 10001;
  public static final int ERR_10002 = 10002;
  public static final int ERR_10003 = 10003;
  public static final int ERR_11001 = 11001;
  public static final int ERR_11002 = 11002;

  public static final int ERR_13003 = 13003;
  public static final int ERR_13004 = 13004;

  public static final int ERR_11003 = 11003;
  public static final int ERR_12001 = 12001;

  public static final int ERR_14001 = 14001;
  public static final int ERR_14002 = 14002;
  public static final int ERR_14003 = 14003;

  public static final int ERR_13001 = 13001;
  public static final int ERR_13002 = 13002;

  public static final int ERR_14004 = 14004;

  public static final int ERR_12002 = 12002;

  public static final int ERR_12003 = 12003;

  public static final int ERR_12004 = 12004;
  public static final int ERR_15001 = 15001;
  public static final int ERR_15002 = 15002;
  public static final int ERR_16001 = 16001;
  public static final int ERR_17001 = 17001;
  public static final int ERR_17002 = 17002;
  public static final int ERR_18001 = 18001;
  public static final int ERR_19001 = 19001;
  public static final int ERR_19002 = 19002;
  public static final int ERR_19003 = 19003;
  public static final int ERR_20001 = 20001;
  public static final int ERR_21001 = 21001;
  public static final int ERR_21002 = 21002;
  public static final int ERR_21003 = 21003;
  public static final int ERR_21004 = 21004;
  public static final int ERR_21006 = 21006;
  public static final int ERR_22001 = 22001;
  public static final int ERR_22002 = 22002;
  public static final int ERR_22003 = 22003;
  public static final int ERR_22004 = 22004;

  /**
   * 22008 and 22009 are declared ahead of 22005 to 22007; the order of declarations has no effect
   * on any value.
   */
  public static final int ERR_22008 = 22008;
  public static final int ERR_22009 = 22009;
  public static final int ERR_22005 = 22005;
  public static final int ERR_22006 = 22006;

  public static final int ERR_22007 = 22007;

  public static final int ERR_23001 = 23001;
  public static final int ERR_23002 = 23002;

  public static final int ERR_23005 = 23005;

  public static final int ERR_23003 = 23003;

  public static final int ERR_23004 = 23004;

  public static final int ERR_23006 = 23006;

  public static final int ERR_24001 = 24001;
  public static final int ERR_24002 = 24002;
  public static final int ERR_24003 = 24003;

  /**
   * 32001 to 33002 come before 25001, and 26001 follows the 39000 group. Two constants with
   * different names can share a value without any compiler error, so sort the codes by value
   * before adding one to check that its number is free.
   */
  public static final int ERR_32001 = 32001;
  public static final int ERR_32002 = 32002;
  public static final int ERR_32003 = 32003;
  public static final int ERR_33001 = 33001;
  public static final int ERR_33002 = 33002;
  public static final int ERR_25001 = 25001;

  public static final int ERR_33003 = 33003;
  public static final int ERR_33004 = 33004;
  public static final int ERR_33005 = 33005;
  public static final int ERR_34001 = 34001;
  public static final int ERR_34002 = 34002;
  public static final int ERR_34003 = 34003;
  public static final int ERR_34004 = 34004;
  public static final int ERR_35001 = 35001;
  public static final int ERR_35002 = 35002;
  public static final int ERR_36001 = 36001;
  public static final int ERR_36002 = 36002;
  public static final int ERR_36003 = 36003;
  public static final int ERR_36004 = 36004;
  public static final int ERR_36005 = 36005;
  public static final int ERR_36006 = 36006;
  public static final int ERR_36007 = 36007;
  public static final int ERR_36008 = 36008;
  public static final int ERR_36009 = 36009;
  public static final int ERR_37001 = 37001;
  public static final int ERR_37002 = 37002;
  public static final int ERR_37003 = 37003;
  public static final int ERR_37004 = 37004;
  public static final int ERR_37005 = 37005;
  public static final int ERR_37006 = 37006;
  public static final int ERR_38001 = 38001;
  public static final int ERR_39001 = 39001;
  public static final int ERR_26001 = 26001;

  /**
   * 622001 belongs to group 622, not group 62, because the group is the value divided by 1000:
   * 622001 / 1000 = 622 with item 1, while 62001 / 1000 = 62. StatusCode declares both CODE_622
   * and CODE_62.
   */
  public static final int ERR_622001 = 622001;
  public static final int ERR_52001 = 52001;
  public static final int ERR_52002 = 52002;
  public static final int ERR_52003 = 52003;
  public static final int ERR_52004 = 52004;
  /**
   * Six-digit codes use three-digit groups; for example 100001 is group 100, item 1, and
   * StatusCode declares CODE_100 for that group.
   */
  public static final int ERR_100001 = 100001;
  public static final int ERR_53001 = 53001;
  public static final int ERR_53002 = 53002;
  public static final int ERR_99001 = 99001;
  public static final int ERR_99002 = 99002;
  /**
   * Each three-digit group here (101, 103 to 108, 201, 202, 206 to 209) has a StatusCode constant
   * with the same number; for example ERR_207003 is 207 × 1000 + 3, and CODE_207 is 207.
   */
  public static final int ERR_101001 = 101001;
  public static final int ERR_101002 = 101002;
  public static final int ERR_101003 = 101003;
  public static final int ERR_101004 = 101004;
  public static final int ERR_103001 = 103001;
  public static final int ERR_104001 = 104001;
  public static final int ERR_104002 = 104002;
  public static final int ERR_104003 = 104003;
  public static final int ERR_104004 = 104004;
  public static final int ERR_105001 = 105001;
  public static final int ERR_105002 = 105002;
  public static final int ERR_106001 = 106001;
  public static final int ERR_106002 = 106002;
  public static final int ERR_106004 = 106004;
  public static final int ERR_106003 = 106003;
  public static final int ERR_107001 = 107001;
  public static final int ERR_107002 = 107002;
  public static final int ERR_107003 = 107003;
  public static final int ERR_108001 = 108001;
  public static final int ERR_108002 = 108002;
  public static final int ERR_201001 = 201001;
  public static final int ERR_202001 = 202001;
  public static final int ERR_206001 = 206001;
  public static final int ERR_206002 = 206002;
  public static final int ERR_206003 = 206003;
  public static final int ERR_206004 = 206004;
  public static final int ERR_206005 = 206005;
  public static final int ERR_207001 = 207001;
  public static final int ERR_207002 = 207002;
  public static final int ERR_207003 = 207003;
  public static final int ERR_207004 = 207004;
  public static final int ERR_207005 = 207005;
  public static final int ERR_208001 = 208001;
  public static final int ERR_208002 = 208002;
  public static final int ERR_209001 = 209001;
  public static final int ERR_209002 = 209002;
  /**
   * The 300 groups run from 301 to 315 and from 331 to 335, and StatusCode declares CODE_301 to
   * CODE_315 and CODE_331 to CODE_335 for them.
   */
  public static final int ERR_301001 = 301001;
  public static final int ERR_301002 = 301002;
  public static final int ERR_302001 = 302001;
  public static final int ERR_303001 = 303001;
  public static final int ERR_303002 = 303002;
  public static final int ERR_304001 = 304001;
  public static final int ERR_305001 = 305001;
  public static final int ERR_305003 = 305003;
  public static final int ERR_305004 = 305004;
  public static final int ERR_305005 = 305005;
  public static final int ERR_306001 = 306001;
  public static final int ERR_307001 = 307001;
  public static final int ERR_308001 = 308001;
  public static final int ERR_308002 = 308002;
  public static final int ERR_309001 = 309001;
  public static final int ERR_310001 = 310001;
  public static final int ERR_311001 = 311001;
  public static final int ERR_311002 = 311002;
  public static final int ERR_312001 = 312001;
  public static final int ERR_313001 = 313001;
  public static final int ERR_313002 = 313002;
  public static final int ERR_313003 = 313003;
  public static final int ERR_314001 = 314001;
  public static final int ERR_314002 = 314002;
  public static final int ERR_315001 = 315001;
  public static final int ERR_331001 = 331001;
  public static final int ERR_331002 = 331002;
  public static final int ERR_332001 = 332001;
  public static final int ERR_332002 = 332002;
  public static final int ERR_333001 = 333001;
  public static final int ERR_333002 = 333002;
  public static final int ERR_334001 = 334001;
  public static final int ERR_334002 = 334002;
  public static final int ERR_335001 = 335001;
  public static final int ERR_335002 = 335002;
  /**
   * Groups 401 to 408 and 411 to 413 follow; neither this class nor StatusCode declares anything
   * for 409 or 410.
   */
  public static final int ERR_401001 = 401001;
  public static final int ERR_402001 = 402001;
  public static final int ERR_402002 = 402002;
  public static final int ERR_402003 = 402003;
  public static final int ERR_403001 = 403001;
  public static final int ERR_403002 = 403002;
  public static final int ERR_403003 = 403003;
  public static final int ERR_403004 = 403004;
  public static final int ERR_403005 = 403005;
  public static final int ERR_404001 = 404001;
  public static final int ERR_404002 = 404002;
  public static final int ERR_404003 = 404003;
  public static final int ERR_405001 = 405001;
  public static final int ERR_406001 = 406001;
  public static final int ERR_406002 = 406002;
  public static final int ERR_407001 = 407001;
  public static final int ERR_407002 = 407002;
  public static final int ERR_407003 = 407003;
  public static final int ERR_408001 = 408001;
  public static final int ERR_411001 = 411001;
  public static final int ERR_411002 = 411002;
  public static final int ERR_411003 = 411003;
  public static final int ERR_411004 = 411004;
  public static final int ERR_411005 = 411005;
  public static final int ERR_411006 = 411006;
  public static final int ERR_411007 = 411007;
  public static final int ERR_412001 = 412001;
  public static final int ERR_413001 = 413001;
  public static final int ERR_413002 = 413002;
  public static final int ERR_413003 = 413003;
  public static final int ERR_421001 = 421001;
  public static final int ERR_422001 = 422001;
  public static final int ERR_422002 = 422002;
  /**
   * 462002 is declared among the 422 and 431 codes, before 461001 and 462001, so scanning by
   * position can pass over it.
   */
  public static final int ERR_462002 = 462002;
  public static final int ERR_431001 = 431001;
  public static final int ERR_431002 = 431002;
  public static final int ERR_431003 = 431003;
  public static final int ERR_432001 = 432001;
  public static final int ERR_432002 = 432002;
  public static final int ERR_432003 = 432003;

  public static final int ERR_461001 = 461001;
  public static final int ERR_462001 = 462001;

  public static final int ERR_451001 = 451001;
  public static final int ERR_451002 = 451002;
  public static final int ERR_451003 = 451003;
  public static final int ERR_451004 = 451004;
  public static final int ERR_451005 = 451005;
  public static final int ERR_451006 = 451006;
  /**
   * Groups 501 to 512 and 601 to 610 continue the pattern; StatusCode's CODE_501, CODE_502,
   * CODE_503, CODE_510, CODE_511 and CODE_512 match the first of these.
   */
  public static final int ERR_501001 = 501001;
  public static final int ERR_501002 = 501002;
  public static final int ERR_502001 = 502001;
  public static final int ERR_502002 = 502002;
  public static final int ERR_503001 = 503001;
  public static final int ERR_503002 = 503002;
  public static final int ERR_503003 = 503003;
  public static final int ERR_510001 = 510001;
  public static final int ERR_510002 = 510002;
  public static final int ERR_511001 = 511001;
  public static final int ERR_511002 = 511002;
  public static final int ERR_512001 = 512001;
  public static final int ERR_512002 = 512002;
  public static final int ERR_512003 = 512003;
  public static final int ERR_512004 = 512004;
  public static final int ERR_601001 = 601001;
  public static final int ERR_601002 = 601002;
  public static final int ERR_602001 = 602001;
  public static final int ERR_602002 = 602002;
  public static final int ERR_603001 = 603001;
  public static final int ERR_603002 = 603002;
  public static final int ERR_603003 = 603003;
  public static final int ERR_603004 = 603004;
  public static final int ERR_604001 = 604001;
  public static final int ERR_604002 = 604002;
  public static final int ERR_605002 = 605002;
  public static final int ERR_605001 = 605001;
  public static final int ERR_606001 = 606001;
  public static final int ERR_606002 = 606002;
  /**
   * The 27000 to 31000 codes are mixed in with the 600 and 700 groups and declared out of
   * sequence, for example 28002 after 31005. They still divide by 1000 into groups 27 to 31, which
   * match CODE_27 to CODE_31.
   */
  public static final int ERR_27001 = 27001;
  public static final int ERR_28001 = 28001;
  public static final int ERR_29001 = 29001;
  public static final int ERR_29002 = 29002;
  public static final int ERR_27003 = 27003;
  public static final int ERR_29003 = 29003;
  public static final int ERR_30001 = 30001;
  /**
   * 701001 and 702001 are the only codes in the 700 range, and StatusCode declares neither
   * CODE_701 nor CODE_702.
   */
  public static final int ERR_701001 = 701001;
  public static final int ERR_702001 = 702001;
  public static final int ERR_31001 = 31001;
  public static final int ERR_31004 = 31004;
  public static final int ERR_31005 = 31005;
  public static final int ERR_28002 = 28002;
  public static final int ERR_31002 = 31002;
  public static final int ERR_28004 = 28004;
  public static final int ERR_28005 = 28005;
  public static final int ERR_28003 = 28003;
  public static final int ERR_29004 = 29004;
  public static final int ERR_27002 = 27002;
  public static final int ERR_30002 = 30002;
  public static final int ERR_31003 = 31003;
  public static final int ERR_607001 = 607001;
  public static final int ERR_607002 = 607002;

  public static final int ERR_608002 = 608002;
  /**
   * 97001 and 98001 belong to groups 97 and 98, which StatusCode declares as CODE_97 and CODE_98;
   * the other items of both groups are declared further down.
   */
  public static final int ERR_97001 = 97001;
  public static final int ERR_98001 = 98001;

  public static final int ERR_608001 = 608001;

  public static final int ERR_609001 = 609001;

  public static final int ERR_610001 = 610001;

  public static final int ERR_621001 = 621001;

  public static final int ERR_98003 = 98003;

  /**
   * 63003 is declared here, while 63001 and 63002 come later, near the 61 and 62 groups.
   */
  public static final int ERR_63003 = 63003;

  public static final int ERR_98002 = 98002;

  public static final int ERR_97002 = 97002;

  public static final int ERR_104005 = 104005;
  public static final int ERR_609002 = 609002;
  public static final int ERR_610002 = 610002;

  /**
   * 1007 extends group 1 long after 1001 to 1006.
   */
  public static final int ERR_1007 = 1007;

  /**
   * From 55001 through 63001 the codes run in group order, except that 63002 sits between 61001
   * and 61002; StatusCode has CODE_55 to CODE_63 for these groups.
   */
  public static final int ERR_55001 = 55001;

  public static final int ERR_56001 = 56001;

  public static final int ERR_56002 = 56002;

  public static final int ERR_56003 = 56003;

  public static final int ERR_56004 = 56004;

  public static final int ERR_56005 = 56005;

  public static final int ERR_57001 = 57001;

  public static final int ERR_57002 = 57002;

  public static final int ERR_57003 = 57003;

  public static final int ERR_57004 = 57004;

  public static final int ERR_57005 = 57005;

  public static final int ERR_58001 = 58001;

  public static final int ERR_58002 = 58002;

  public static final int ERR_58003 = 58003;

  public static final int ERR_58004 = 58004;

  public static final int ERR_58005 = 58005;

  public static final int ERR_58006 = 58006;

  public static final int ERR_59001 = 59001;
  public static final int ERR_59002 = 59002;
  public static final int ERR_59003 = 59003;
  public static final int ERR_59004 = 59004;
  public static final int ERR_59005 = 59005;
  public static final int ERR_59006 = 59006;
  public static final int ERR_59007 = 59007;
  public static final int ERR_60001 = 60001;
  public static final int ERR_60002 = 60002;
  public static final int ERR_60003 = 60003;
  public static final int ERR_60004 = 60004;
  public static final int ERR_60005 = 60005;
  public static final int ERR_60006 = 60006;
  public static final int ERR_61001 = 61001;

  public static final int ERR_63002 = 63002;

  public static final int ERR_61002 = 61002;

  public static final int ERR_61003 = 61003;

  public static final int ERR_61004 = 61004;

  public static final int ERR_61005 = 61005;

  public static final int ERR_61006 = 61006;

  public static final int ERR_61007 = 61007;

  public static final int ERR_62001 = 62001;

  public static final int ERR_62002 = 62002;

  public static final int ERR_62003 = 62003;

  public static final int ERR_62004 = 62004;

  public static final int ERR_62005 = 62005;

  public static final int ERR_63001 = 63001;

  /**
   * The last codes cover groups 90 and 91, with 91006 the highest item of group 91; StatusCode has
   * CODE_90 and CODE_91 for them.
   */
  public static final int ERR_90001 = 90001;

  public static final int ERR_90002 = 90002;

  public static final int ERR_91001 = 91001;

  public static final int ERR_91002 = 91002;

  public static final int ERR_91003 = 91003;

  public static final int ERR_91004 = 91004;

  public static final int ERR_91005 = 91005;

  public static final int ERR_91006 = 91006;
}
