/*
 * Translates server result codes into client error codes through a single switch. Zero and a fixed
 * set of negative codes map to themselves. Listed positive codes are remapped. Many server codes
 * share one client code; for example, 2001 and 2004 both become -102.
 */
package com.nd.commplatform.pay.ui;

public class ResultCodeMapper {

	/**
	 * Maps a server result code to the matching client error code.
	 * Codes without an entry are returned unchanged.
	 */
	public static int mapResultCode(int ret) {
		switch (ret) {
		// The cases from -18004 to 0 assign ret its own value, so removing them would give the
		// same result through the default branch. A value such as -5, which has no case, is also
		// returned unchanged.
		case -18004:
			ret = -18004;
			break;
		case -18003:
			ret = -18003;
			break;
		case -101:
			ret = -101;
			break;
		case -100:
			ret = -100;
			break;
		case -12:
			ret = -12;
			break;
		case -11:
			ret = -11;
			break;
		case -9:
			ret = -9;
			break;
		case -3:
			ret = -3;
			break;
		case -2:
			ret = -2;
			break;
		case -1:
			ret = -1;
			break;
		case 0:
			ret = 0;
			break;
		// Codes 1 through 16 form the smallest group. Most become -7, while 2 gives -4, 8 gives
		// -5, 13 gives -6 and 16 gives -13.
		case 1:
			ret = -7;
			break;
		case 2:
			ret = -4;
			break;
		case 3:
			ret = -7;
			break;
		case 4:
			ret = -7;
			break;
		case 5:
			ret = -7;
			break;
		case 6:
			ret = -7;
			break;
		case 7:
			ret = -7;
			break;
		case 8:
			ret = -5;
			break;
		case 9:
			ret = -7;
			break;
		case 10:
			ret = -7;
			break;
		case 11:
			ret = -7;
			break;
		case 12:
			ret = -7;
			break;
		case 13:
			ret = -6;
			break;
		case 14:
			ret = -7;
			break;
		case 15:
			ret = -7;
			break;
		case 16:
			ret = -13;
			break;
		// Codes 996 to 999 all collapse to -7, the same client code as most of the 1 to 16 group.
		case 996:
			ret = -7;
			break;
		case 997:
			ret = -7;
			break;
		case 998:
			ret = -7;
			break;
		case 999:
			ret = -7;
			break;
		// From here, codes are grouped by thousands. The first code of a group, such as 1001, 4001
		// or 5001, mostly maps to -10; exceptions include 2001, 3001, 21001 and 53001.
		case 1001:
			ret = -10;
			break;
		case 1002:
			ret = -7;
			break;
		case 1003:
			ret = -7;
			break;
		case 1004:
			ret = -7;
			break;
		case 1005:
			ret = -7;
			break;
		// In the 1000 group, 1006 and 1007 get their own results, -8 and -14, while 1002 to 1005
		// join the -7 bucket.
		case 1006:
			ret = -8;
			break;
		case 1007:
			ret = -14;
			break;
		// Codes 2001 and 2004 land on the same client code, -102, so a caller can't tell them
		// apart after mapping. Codes 2005 and 3005 likewise share -105.
		case 2001:
			ret = -102;
			break;
		case 2002:
			ret = -103;
			break;
		case 2003:
			ret = -104;
			break;
		case 2004:
			ret = -102;
			break;
		case 2005:
			ret = -105;
			break;
		case 2006:
			ret = -114;
			break;
		// There is no case for 3002, so a server result of 3002 is returned as 3002, a positive
		// value, rather than as a negative client code.
		case 3001:
			ret = -106;
			break;
		case 3003:
			ret = -107;
			break;
		case 3004:
			ret = -108;
			break;
		case 3005:
			ret = -105;
			break;
		case 3006:
			ret = -107;
			break;
		// The client code -201 is also produced by 4002 and 8002.
		case 3007:
			ret = -201;
			break;
		case 3008:
			ret = -404;
			break;
		case 4001:
			ret = -10;
			break;
		case 4002:
			ret = -201;
			break;
		case 5001:
			ret = -10;
			break;
		case 5002:
			ret = -301;
			break;
		case 5003:
			ret = -302;
			break;
		case 5004:
			ret = -303;
			break;
		case 6001:
			ret = -10;
			break;
		case 6002:
			ret = -401;
			break;
		case 7001:
			ret = -10;
			break;
		case 7002:
			ret = -10;
			break;
		case 7003:
			ret = -105;
			break;
		case 8001:
			ret = -10;
			break;
		case 8002:
			ret = -201;
			break;
		case 8003:
			ret = -501;
			break;
		case 9001:
			ret = -10;
			break;
		case 9002:
			ret = -601;
			break;
		case 9003:
			ret = -602;
			break;
		// Eight codes map to -10011: 10003, 11002, 13002, 58003, 61003, 62002, 106002 and 411004.
		case 10001:
			ret = -10;
			break;
		case 10002:
			ret = -10;
			break;
		case 10003:
			ret = -10011;
			break;
		case 11001:
			ret = -10;
			break;
		case 11002:
			ret = -10011;
			break;
		case 11003:
			ret = -701;
			break;
		case 12001:
			ret = -10;
			break;
		case 12002:
			ret = -801;
			break;
		case 12003:
			ret = -802;
			break;
		case 12004:
			ret = -10;
			break;
		case 13001:
			ret = -10;
			break;
		case 13002:
			ret = -10011;
			break;
		case 13003:
			ret = -1001;
			break;
		case 13004:
			ret = -1002;
			break;
		case 14001:
			ret = -10;
			break;
		case 14002:
			ret = -2001;
			break;
		case 14003:
			ret = -2002;
			break;
		case 14004:
			ret = -2003;
			break;
		case 15001:
			ret = -10;
			break;
		case 15002:
			ret = -2001;
			break;
		case 16001:
			ret = -10;
			break;
		case 17001:
			ret = -10;
			break;
		case 17002:
			ret = -401;
			break;
		case 18001:
			ret = -10;
			break;
		case 19001:
			ret = -10;
			break;
		case 19002:
			ret = -2001;
			break;
		case 19003:
			ret = -109;
			break;
		// Groups 16, 18 and 20 have only their first code listed, mapped to -10, so any other code
		// in those groups passes through unchanged.
		case 20001:
			ret = -10;
			break;
		case 21001:
			ret = -102;
			break;
		case 21002:
			ret = -105;
			break;
		case 21003:
			ret = -19045;
			break;
		case 21004:
			ret = -104;
			break;
		// 21005 has no case even though 21004 and 21006 do, so it is returned as 21005.
		case 21006:
			ret = -19046;
			break;
		// Group 22 and group 36 map codes 1 to 9 to the same client codes in the same order, and
		// groups 23 and 37 match the same way for codes 1 to 6. A change meant for both groups of
		// a pair has to be made in both places.
		case 22001:
			ret = -10;
			break;
		case 22002:
			ret = -19043;
			break;
		case 22003:
			ret = -107;
			break;
		case 22004:
			ret = -104;
			break;
		case 22005:
			ret = -103;
			break;
		case 22006:
			ret = -108;
			break;
		case 22007:
			ret = -19044;
			break;
		case 22008:
			ret = -105;
			break;
		case 22009:
			ret = -19041;
			break;
		case 23001:
			ret = -10;
			break;
		case 23002:
			ret = -19041;
			break;
		case 23003:
			ret = -108;
			break;
		case 23004:
			ret = -103;
			break;
		case 23005:
			ret = -104;
			break;
		case 23006:
			ret = -19042;
			break;
		case 24001:
			ret = -10;
			break;
		case 24002:
			ret = -19040;
			break;
		case 24003:
			ret = -19030;
			break;
		case 25001:
			ret = -10;
			break;
		case 26001:
			ret = -10;
			break;
		// Groups 27 to 30 repeat as groups 32 to 35 with identical results; for example, 28003 and
		// 33003 both give -19042.
		case 27001:
			ret = -10;
			break;
		case 27002:
			ret = -22001;
			break;
		case 27003:
			ret = -10;
			break;
		case 28001:
			ret = -10;
			break;
		case 28002:
			ret = -103;
			break;
		case 28003:
			ret = -19042;
			break;
		// Within a group, -10 is not limited to the first code: 28004 and 28005 also map to it.
		case 28004:
			ret = -10;
			break;
		case 28005:
			ret = -10;
			break;
		case 29001:
			ret = -10;
			break;
		case 29002:
			ret = -10;
			break;
		case 29003:
			ret = -10;
			break;
		case 29004:
			ret = -19042;
			break;
		case 30001:
			ret = -10;
			break;
		case 30002:
			ret = -22002;
			break;
		case 31001:
			ret = -10;
			break;
		case 31002:
			ret = -103;
			break;
		case 31003:
			ret = -22003;
			break;
		case 31004:
			ret = -10;
			break;
		case 31005:
			ret = -10;
			break;
		case 32001:
			ret = -10;
			break;
		case 32002:
			ret = -22001;
			break;
		case 32003:
			ret = -10;
			break;
		case 33001:
			ret = -10;
			break;
		case 33002:
			ret = -103;
			break;
		case 33003:
			ret = -19042;
			break;
		case 33004:
			ret = -10;
			break;
		case 33005:
			ret = -10;
			break;
		case 34001:
			ret = -10;
			break;
		case 34002:
			ret = -10;
			break;
		case 34003:
			ret = -10;
			break;
		case 34004:
			ret = -19042;
			break;
		case 35001:
			ret = -10;
			break;
		case 35002:
			ret = -22002;
			break;
		case 36001:
			ret = -10;
			break;
		case 36002:
			ret = -19043;
			break;
		case 36003:
			ret = -107;
			break;
		case 36004:
			ret = -104;
			break;
		case 36005:
			ret = -103;
			break;
		case 36006:
			ret = -108;
			break;
		case 36007:
			ret = -19044;
			break;
		case 36008:
			ret = -105;
			break;
		case 36009:
			ret = -19041;
			break;
		case 37001:
			ret = -10;
			break;
		case 37002:
			ret = -19041;
			break;
		case 37003:
			ret = -108;
			break;
		case 37004:
			ret = -103;
			break;
		case 37005:
			ret = -104;
			break;
		case 37006:
			ret = -19042;
			break;
		case 38001:
			ret = -10;
			break;
		case 39001:
			ret = -10;
			break;
		// Group 52 matches group 512 for codes 1 to 4, giving -10, -2004, -2002 and -2003.
		case 52001:
			ret = -10;
			break;
		case 52002:
			ret = -2004;
			break;
		case 52003:
			ret = -2002;
			break;
		case 52004:
			ret = -2003;
			break;
		// Here the usual pattern is reversed: 53001 gives -2001 and 53002 gives -10.
		case 53001:
			ret = -2001;
			break;
		case 53002:
			ret = -10;
			break;
		case 55001:
			ret = -10;
			break;
		case 56001:
			ret = -10;
			break;
		// The client codes from -25001 to -25013 come only from groups 56 to 63, and several of
		// them repeat across those groups, such as -25001 for each group's second code from 57 to
		// 61.
		case 56002:
			ret = -25001;
			break;
		case 56003:
			ret = -25002;
			break;
		case 56004:
			ret = -25003;
			break;
		case 56005:
			ret = -25011;
			break;
		case 57001:
			ret = -10;
			break;
		case 57002:
			ret = -25001;
			break;
		case 57003:
			ret = -25004;
			break;
		case 57004:
			ret = -25005;
			break;
		case 57005:
			ret = -25011;
			break;
		case 58001:
			ret = -10;
			break;
		case 58002:
			ret = -25001;
			break;
		case 58003:
			ret = -10011;
			break;
		case 58004:
			ret = -25004;
			break;
		case 58005:
			ret = -25005;
			break;
		case 58006:
			ret = -25011;
			break;
		case 59001:
			ret = -10;
			break;
		case 59002:
			ret = -25001;
			break;
		case 59003:
			ret = -25006;
			break;
		case 59004:
			ret = -25007;
			break;
		case 59005:
			ret = -25002;
			break;
		case 59006:
			ret = -25013;
			break;
		case 59007:
			ret = -25003;
			break;
		case 60001:
			ret = -10;
			break;
		case 60002:
			ret = -25001;
			break;
		case 60003:
			ret = -25006;
			break;
		case 60004:
			ret = -25007;
			break;
		case 60005:
			ret = -25004;
			break;
		case 60006:
			ret = -25005;
			break;
		case 61001:
			ret = -10;
			break;
		case 61002:
			ret = -25001;
			break;
		case 61003:
			ret = -10011;
			break;
		case 61004:
			ret = -25006;
			break;
		case 61005:
			ret = -25007;
			break;
		case 61006:
			ret = -25004;
			break;
		case 61007:
			ret = -25005;
			break;
		case 62001:
			ret = -10;
			break;
		case 62002:
			ret = -10011;
			break;
		case 62003:
			ret = -25008;
			break;
		case 62004:
			ret = -301;
			break;
		case 62005:
			ret = -25012;
			break;
		case 63001:
			ret = -10;
			break;
		case 63002:
			ret = -25009;
			break;
		case 63003:
			ret = -25010;
			break;
		// Codes jump from 63003 to 90001, so any code in between, such as 64001, takes the default
		// branch and is returned unchanged.
		case 90001:
			ret = -10;
			break;
		case 90002:
			ret = -26001;
			break;
		case 91001:
			ret = -10;
			break;
		case 91002:
			ret = -26002;
			break;
		case 91003:
			ret = -113;
			break;
		// 91004 maps to -101, which is itself one of the negative codes listed as mapping to
		// itself at the top of the switch.
		case 91004:
			ret = -101;
			break;
		case 91005:
			ret = -26003;
			break;
		case 91006:
			ret = -107;
			break;
		case 97001:
			ret = -10;
			break;
		case 97002:
			ret = -23001;
			break;
		case 98001:
			ret = -10;
			break;
		case 98002:
			ret = -108;
			break;
		case 98003:
			ret = -103;
			break;
		case 99001:
			ret = -10;
			break;
		case 99002:
			ret = -20001;
			break;
		// 100001 is the first six-digit code; the same thousands grouping continues up to 702001.
		case 100001:
			ret = -10;
			break;
		case 101001:
			ret = -10;
			break;
		case 101002:
			ret = -3001;
			break;
		case 101003:
			ret = -3002;
			break;
		case 101004:
			ret = -3003;
			break;
		case 103001:
			ret = -10;
			break;
		case 104001:
			ret = -10;
			break;
		case 104002:
			ret = -4001;
			break;
		case 104003:
			ret = -4002;
			break;
		case 104004:
			ret = -4003;
			break;
		case 104005:
			ret = -23002;
			break;
		case 105001:
			ret = -10;
			break;
		case 105002:
			ret = -5001;
			break;
		case 106001:
			ret = -10;
			break;
		case 106002:
			ret = -10011;
			break;
		case 106003:
			ret = -19034;
			break;
		case 106004:
			ret = -4003;
			break;
		case 107001:
			ret = -10;
			break;
		case 107002:
			ret = -19032;
			break;
		case 107003:
			ret = -19033;
			break;
		case 108001:
			ret = -10;
			break;
		case 108002:
			ret = -19032;
			break;
		case 201001:
			ret = -10;
			break;
		case 202001:
			ret = -10;
			break;
		case 206001:
			ret = -10;
			break;
		case 206002:
			ret = -10;
			break;
		case 206003:
			ret = -6001;
			break;
		case 206004:
			ret = -6002;
			break;
		case 206005:
			ret = -6003;
			break;
		case 207001:
			ret = -10;
			break;
		case 207002:
			ret = -6001;
			break;
		case 207003:
			ret = -7001;
			break;
		case 207004:
			ret = -7002;
			break;
		case 207005:
			ret = -7003;
			break;
		case 208001:
			ret = -10;
			break;
		case 208002:
			ret = -6001;
			break;
		case 209001:
			ret = -10;
			break;
		case 209002:
			ret = -5001;
			break;
		case 301001:
			ret = -10;
			break;
		case 301002:
			ret = -110;
			break;
		case 302001:
			ret = -10;
			break;
		case 303001:
			ret = -10;
			break;
		// Worked example: a server result of 303002 matches this case and becomes -5, the same
		// client code that server code 8 produces.
		case 303002:
			ret = -5;
			break;
		case 304001:
			ret = -10;
			break;
		case 305001:
			ret = -10;
			break;
		case 305003:
			ret = -11002;
			break;
		case 305004:
			ret = -11003;
			break;
		case 305005:
			ret = -11004;
			break;
		case 306001:
			ret = -10;
			break;
		case 307001:
			ret = -10;
			break;
		case 308001:
			ret = -10;
			break;
		case 308002:
			ret = -701;
			break;
		case 309001:
			ret = -10;
			break;
		case 310001:
			ret = -10;
			break;
		case 311001:
			ret = -10;
			break;
		case 311002:
			ret = -2001;
			break;
		case 312001:
			ret = -10;
			break;
		case 313001:
			ret = -10;
			break;
		case 313002:
			ret = -19034;
			break;
		case 313003:
			ret = -602;
			break;
		case 314001:
			ret = -10;
			break;
		case 314002:
			ret = -19034;
			break;
		case 315001:
			ret = -10;
			break;
		case 331001:
			ret = -10;
			break;
		case 331002:
			ret = -701;
			break;
		// Groups 332 to 335 are identical pairs: the first code gives -10 and the second gives
		// -2001.
		case 332001:
			ret = -10;
			break;
		case 332002:
			ret = -2001;
			break;
		case 333001:
			ret = -10;
			break;
		case 333002:
			ret = -2001;
			break;
		case 334001:
			ret = -10;
			break;
		case 334002:
			ret = -2001;
			break;
		case 335001:
			ret = -10;
			break;
		case 335002:
			ret = -2001;
			break;
		case 401001:
			ret = -10;
			break;
		case 402001:
			ret = -10;
			break;
		case 402002:
			ret = -10012;
			break;
		// The client code -701 closes several 400-series groups. 402003, 403005, 404003, 411007
		// and 413003 all map to it, as do 11003, 308002 and 331002.
		case 402003:
			ret = -701;
			break;
		case 403001:
			ret = -10;
			break;
		case 403002:
			ret = -10012;
			break;
		case 403003:
			ret = -13001;
			break;
		case 403004:
			ret = -13002;
			break;
		case 403005:
			ret = -701;
			break;
		case 404001:
			ret = -10;
			break;
		case 404002:
			ret = -14001;
			break;
		case 404003:
			ret = -701;
			break;
		case 405001:
			ret = -10;
			break;
		case 406001:
			ret = -10;
			break;
		case 406002:
			ret = -2001;
			break;
		case 407001:
			ret = -10;
			break;
		case 407002:
			ret = -18001;
			break;
		case 407003:
			ret = -18002;
			break;
		case 408001:
			ret = -10;
			break;
		case 411001:
			ret = -10;
			break;
		case 411002:
			ret = -15001;
			break;
		case 411003:
			ret = -602;
			break;
		case 411004:
			ret = -10011;
			break;
		case 411005:
			ret = -15002;
			break;
		case 411006:
			ret = -15003;
			break;
		case 411007:
			ret = -701;
			break;
		case 412001:
			ret = -10;
			break;
		case 413001:
			ret = -10;
			break;
		case 413002:
			ret = -10012;
			break;
		case 413003:
			ret = -701;
			break;
		case 421001:
			ret = -10;
			break;
		case 422001:
			ret = -10;
			break;
		case 422002:
			ret = -14001;
			break;
		case 431001:
			ret = -10;
			break;
		case 431002:
			ret = -19030;
			break;
		case 431003:
			ret = -19031;
			break;
		case 432001:
			ret = -10;
			break;
		case 432002:
			ret = -19030;
			break;
		case 432003:
			ret = -19031;
			break;
		case 451001:
			ret = -10;
			break;
		// Codes 451002 to 451006 map in order to the consecutive client codes -16001 to -16005.
		case 451002:
			ret = -16001;
			break;
		case 451003:
			ret = -16002;
			break;
		case 451004:
			ret = -16003;
			break;
		case 451005:
			ret = -16004;
			break;
		case 451006:
			ret = -16005;
			break;
		case 461001:
			ret = -10;
			break;
		case 462001:
			ret = -10;
			break;
		case 462002:
			ret = -17001;
			break;
		case 501001:
			ret = -10;
			break;
		case 501002:
			ret = -19001;
			break;
		case 502001:
			ret = -10;
			break;
		case 502002:
			ret = -19001;
			break;
		case 503001:
			ret = -10;
			break;
		case 503002:
			ret = -19002;
			break;
		case 503003:
			ret = -19003;
			break;
		case 510001:
			ret = -10;
			break;
		case 510002:
			ret = -19004;
			break;
		case 511001:
			ret = -10;
			break;
		case 511002:
			ret = -19004;
			break;
		case 512001:
			ret = -10;
			break;
		case 512002:
			ret = -2004;
			break;
		case 512003:
			ret = -2002;
			break;
		case 512004:
			ret = -2003;
			break;
		case 601001:
			ret = -10;
			break;
		// Most 600-series groups send their second code to -13001. The exceptions are 607002,
		// which gives -6, 609002, which gives -23003, and 610002, which gives -23004.
		case 601002:
			ret = -13001;
			break;
		case 602001:
			ret = -10;
			break;
		case 602002:
			ret = -13001;
			break;
		case 603001:
			ret = -10;
			break;
		case 603002:
			ret = -13001;
			break;
		case 603003:
			ret = -21001;
			break;
		case 603004:
			ret = -21002;
			break;
		case 604001:
			ret = -10;
			break;
		case 604002:
			ret = -13001;
			break;
		case 605001:
			ret = -10;
			break;
		case 605002:
			ret = -13001;
			break;
		case 606001:
			ret = -10;
			break;
		case 606002:
			ret = -13001;
			break;
		case 607001:
			ret = -10;
			break;
		case 607002:
			ret = -6;
			break;
		case 608001:
			ret = -10;
			break;
		case 608002:
			ret = -13001;
			break;
		case 609001:
			ret = -10;
			break;
		case 609002:
			ret = -23003;
			break;
		case 610001:
			ret = -10;
			break;
		case 610002:
			ret = -23004;
			break;
		case 621001:
			ret = -10;
			break;
		case 622001:
			ret = -10;
			break;
		// The last listed cases, 701001 and 702001, map to -10, and any larger code takes the
		// default branch.
		case 701001:
			ret = -10;
			break;
		case 702001:
			ret = -10;
			break;
		// Unlisted codes keep their original value, so a caller receives a positive server code
		// whenever the server sends one that has no case here.
		default:
			break;
		}
		return ret;
	}
}
