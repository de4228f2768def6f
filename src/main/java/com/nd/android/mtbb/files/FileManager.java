/*
 * Builds file names: the last segment of a path, and a time-stamped name for a new JPEG.
 */
package com.nd.android.mtbb.files;

/**
 * File names of images and materials.
 */
public class FileManager {

	/**
	 * The last segment of a path or url, e.g. "more.png" for "asset://example/more.png".
	 */
	public static String getFilename(String path) {
		// With no '/' in the path, lastIndexOf gives -1 and the whole string comes back; a path
		// ending in '/' gives an empty name.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * A new file name for an image to be saved.
	 */
	public static String genImageName() {
		return "IMG_" + System.currentTimeMillis() + ".jpg";
	}
}
