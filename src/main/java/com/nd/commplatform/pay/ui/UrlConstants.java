/*
 * Holds mutable static settings read and written across the platform screens; nothing here is per
 * instance.
 */
package com.nd.commplatform.pay.ui;

import com.nd.commplatform.NdMiscCallbackListener;

/**
 * Settings shared by the platform screens: the orientation and background listener given through
 * NdCommplatform, the page addresses a debugUrl.xml may override, the screen density level, and
 * the URL prefix of the client commands (QueryConsumeRecord, BackToClient, SmsSend, DownApp, ...)
 * that the pay web pages send.
 */
public class UrlConstants {
	/** Prefix of a client command link in the pay web pages; the three names are one prefix. */
	public static final String ACTION_PREFIX = "ndclient://";
	/**
	 * Both hold the same text as ACTION_PREFIX, so a link matched against any of the three names
	 * gives the same result.
	 */
	public static final String CLIENT_ACTION_PREFIX = ACTION_PREFIX;
	public static final String COMMAND_PREFIX = ACTION_PREFIX;

	/** Screen orientation of the platform activities: 0 portrait, 1 landscape, 2 sensor. */
	public static int screenOrientation = 2;

	/** Told when a platform activity closes and the app comes back to the front. */
	public static NdMiscCallbackListener.OnPlatformBackground platformListener;

	/** Density level worked out by InputValidator.getScreenDensityLevel, -1 until then. */
	public static int densityLevel = -1;

	/** The screen mode (AccountManager.getScreenMode) that forces the low density level. */
	public static int lowScreenMode = 1;

	/**
	 * These addresses have no initializer and stay null until assigned, so readers must handle
	 * null.
	 */
	public static String urlAppCenter;
	public static String urlBbs;
	public static String urlSecretSet;
	public static String urlSecretFind;
}
