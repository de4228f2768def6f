/*
 * Names a set of int request codes as public static final constants, each with the value its
 * suffix shows. As compile-time constants they are copied into any class that uses them, so a
 * changed value reaches callers only when those callers are recompiled.
 */
package com.nd.commplatform.pay.ui;

/**
 * Several values equal PanelTypes ids (1001, 1002, and 4001 to 4007), so an int alone cannot tell
 * a request code from a panel id. Keep the two in separate parameters.
 */
public class RequestCodes
{
	/**
	 * The order is not numeric: 3009 to 3020 come first and 3001 to 3008 come last. Check the
	 * whole class for a value before adding one.
	 */
	public static final int CODE_3009 = 3009;
	
	public static final int CODE_3010 = 3010;
	
	public static final int CODE_3011 = 3011;
	
	public static final int CODE_3012 = 3012;
	
	public static final int CODE_3013 = 3013;
	
	public static final int CODE_3014 = 3014;
	
	public static final int CODE_3015 = 3015;
	
	public static final int CODE_3016 = 3016;
	
	public static final int CODE_3017 = 3017;
	
	public static final int CODE_3018 = 3018;
	
	public static final int CODE_3019 = 3019;
	
	public static final int CODE_3020 = 3020;
	
	public static final int CODE_4001 = 4001;
	
	public static final int CODE_4002 = 4002;
	
	public static final int CODE_4003 = 4003;
	
	public static final int CODE_4004 = 4004;
	
	public static final int CODE_4005 = 4005;
	
	public static final int CODE_4006 = 4006;
	
	public static final int CODE_4007 = 4007;
	
	public static final int CODE_5001 = 5001;
	
	public static final int CODE_5002 = 5002;
	
	public static final int CODE_6001 = 6001;
	
	public static final int CODE_7050 = 7050;
	
	public static final int CODE_7060 = 7060;
	
	public static final int CODE_7061 = 7061;
	
	public static final int CODE_8001 = 8001;
	
	public static final int CODE_104 = 104;
	
	public static final int CODE_9001 = 9001;
	
	public static final int CODE_10000 = 10000;
	
	public static final int CODE_10001 = 10001;
	
	public static final int CODE_10002 = 10002;
	
	public static final int CODE_10003 = 10003;
	
	public static final int CODE_10004 = 10004;
	
	public static final int CODE_10005 = 10005;
	
	public static final int CODE_10006 = 10006;
	
	public static final int CODE_10007 = 10007;
	
	public static final int CODE_11006 = 11006;
	
	public static final int CODE_11007 = 11007;
	
	public static final int CODE_11008 = 11008;
	
	/**
	 * CODE_105 to CODE_119 continue the run begun by CODE_104, which sits among the 8000 and 9000
	 * groups above. Duplicate values would clash wherever these are used as switch cases.
	 */
	public static final int CODE_105 = 105;
	public static final int CODE_106 = 106;
	public static final int CODE_107 = 107;
	public static final int CODE_108 = 108;
	
	public static final int CODE_109 = 109;
	
	public static final int CODE_110 = 110;
	
	public static final int CODE_111 = 111;
	
	public static final int CODE_112 = 112;
	
	public static final int CODE_113 = 113;
	
	public static final int CODE_114 = 114;
	
	public static final int CODE_115 = 115;
	
	public static final int CODE_116 = 116;
	
	public static final int CODE_117 = 117;
	
	public static final int CODE_118 = 118;
	
	public static final int CODE_119 = 119;

	public static final int CODE_1001 = 1001;
	
	public static final int CODE_1002 = 1002;
	public static final int CODE_3001 = 3001;
	public static final int CODE_3002 = 3002;
	public static final int CODE_3003 = 3003;
	public static final int CODE_3004 = 3004;
	public static final int CODE_3005 = 3005;
	
	public static final int CODE_3006 = 3006;
	
	public static final int CODE_3007 = 3007;
	
	public static final int CODE_3008 = 3008;
}
