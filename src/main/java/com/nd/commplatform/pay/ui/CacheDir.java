/*
 * Names one icon cache folder under external storage; the constructor does not create it.
 */
package com.nd.commplatform.pay.ui;

import android.os.Environment;

import java.io.File;

/**
 * One icon cache folder on the SD card: ndcommplatform/icon/&lt;name&gt;.
 */
public class CacheDir {
	private final File dir;

	public CacheDir(String name) {
		dir = new File(Environment.getExternalStorageDirectory(), "ndcommplatform/icon/" + name);
	}

	public File getDir() {
		return dir;
	}

	/** Deletes the cached files. */
	public void clear() {
		File[] files = dir.listFiles();
		// Null when the folder is missing; only plain files and empty subfolders get deleted.
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
