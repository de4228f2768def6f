/*
 * Delegates to FileManager.getFilename, so a query string after the last '/' stays in the name.
 */
package com.nd.android.mtbb.view;

import com.nd.android.mtbb.files.FileManager;

public class Utils {

	/**
	 * The file name at the end of an http url.
	 */
	public static String getFilenameFromHttpUrl(String url) {
		return FileManager.getFilename(url);
	}
}
