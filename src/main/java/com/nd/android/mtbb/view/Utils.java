package com.nd.android.mtbb.view;

public class Utils {

	/**
	 * The file name at the end of an http url.
	 */
	public static String getFilenameFromHttpUrl(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
