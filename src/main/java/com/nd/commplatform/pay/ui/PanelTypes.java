/*
 * Holds the int ids that PanelFactory.createPanel switches on and that PanelNavigator and
 * BuyInfoHolder pass around as panel ids; each value matches its name's suffix. Some ids have no
 * case in createPanel, such as TYPE_501 to TYPE_514, TYPE_603, TYPE_605, TYPE_1002 and TYPE_4004,
 * so no view is built for them.
 */
package com.nd.commplatform.pay.ui;

/**
 * Values must stay unique, since a repeated value would make two case labels in createPanel
 * collide and fail to compile.
 */
public interface PanelTypes
{
	int TYPE_1116 = 1116;
	int TYPE_1117 = 1117;
	int TYPE_1118 = 1118;
	int TYPE_1119 = 1119;
	int TYPE_1120 = 1120;
	int TYPE_1121 = 1121;
	int TYPE_1122 = 1122;
	
	int TYPE_1202 = 1202;
	int TYPE_1203 = 1203;
	int TYPE_1302 = 1302;
	int TYPE_1303 = 1303;
	int TYPE_501 = 501;
	int TYPE_502 = 502;
	int TYPE_503 = 503;
	int TYPE_504 = 504;
	int TYPE_505 = 505;
	int TYPE_506 = 506;
	int TYPE_507 = 507;
	int TYPE_508 = 508;
	int TYPE_509 = 509;
	int TYPE_510 = 510;
	int TYPE_511 = 511;
	int TYPE_512 = 512;
	int TYPE_513 = 513;
	int TYPE_514 = 514;
	int TYPE_602 = 602;
	int TYPE_3 = 3;
	int TYPE_603 = 603;
	int TYPE_604 = 604;
	int TYPE_605 = 605;
	int TYPE_4000 = 4000;
	int TYPE_4001 = 4001;
	int TYPE_4002 = 4002;
	int TYPE_4003 = 4003;
	int TYPE_4004 = 4004;
	int TYPE_4005 = 4005;
	int TYPE_4006 = 4006;
	int TYPE_4007 = 4007;
	int TYPE_4008 = 4008;
	int TYPE_5 = 5;
	int TYPE_125 = 125;
	int TYPE_126 = 126;
	int TYPE_1001 = 1001;
	int TYPE_1002 = 1002;
	int TYPE_1003 = 1003;
	int TYPE_1004 = 1004;
	int TYPE_1005 = 1005;
	int TYPE_1006 = 1006;
	int TYPE_1007 = 1007;
	int TYPE_1008 = 1008;
	int TYPE_1012 = 1012;
	int TYPE_1014 = 1014;
	int TYPE_1015 = 1015;
	int TYPE_1102 = 1102;
	int TYPE_1106 = 1106;
	int TYPE_1107 = 1107;
	int TYPE_1108 = 1108;
	int TYPE_1109 = 1109;
	int TYPE_1110 = 1110;
	int TYPE_1111 = 1111;
	int TYPE_1112 = 1112;
	int TYPE_1113 = 1113;
	int TYPE_1114 = 1114;
	int TYPE_1115 = 1115;
}
