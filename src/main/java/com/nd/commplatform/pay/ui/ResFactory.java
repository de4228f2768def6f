/*
 * Holds only nested holders, id, layout and string, which initResources fills by their simple
 * names as types id, layout and string; ResFactory itself has no fields to fill.
 */
package com.nd.commplatform.pay.ui;

/**
 * Resource ids of the SDK screens, filled by name by {@link ResourceIds#initResources}.
 */
public final class ResFactory {
	public static final class id {
		public static int appIcon;
		public static int appName;
		public static int checkUpdateResult;
		public static int content;
		public static int currVersion;
		public static int hintForUpdate;
		public static int progressBar;
		public static int providerName;
		public static int sizeInfo;
		public static int textToken;
	}

	public static final class layout {
		public static int paySnsAppUpdate;
		/**
		 * Resolves to the same layout as ResourceIds.LayoutIds.payWebView, since both look up that
		 * name.
		 */
		public static int payWebView;
		public static int tokenCommon;
	}

	public static final class string {
		public static int cancel;
		public static int checkUpdateDownload;
		public static int checkUpdateFind;
		public static int checkUpdateTitle;
		public static int confirmDownloadNdGameCenter;
		public static int contactMerchant;
		public static int downLoading;
		public static int downloadSoftInWifi;
		public static int fpNdUserInfoDetail;
		public static int goStreamDown;
		public static int ok;
		public static int payNdTile;
		public static int sendSmsFail;
	}
}
