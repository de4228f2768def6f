/*
 * Loads the whole properties file once in the constructor and answers every getter from that
 * snapshot; present records whether the load completed. The static helpers work on the SD card
 * folder without any instance.
 */
package com.nd.commplatform.pay.ui;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The saved login of older SDK versions: a properties file (userName, password, autoLogin,
 * savePassword, deviceId) in the SDK's folder on the SD card. It is only read; a login saved by
 * this version goes to AccountStore3. migrateStorage moves the file from the SD card's root,
 * where the first versions kept it, into the SDK's folder.
 */
public class LegacyLoginStore {
	private static final String FILE_NAME = "login.properties";
	private final Properties values = new Properties();
	/**
	 * True only when the file existed and loaded without an IOException.
	 */
	private final boolean present;

	/** Reads the file at path, or the SDK folder's one when path is null. */
	public LegacyLoginStore(String path) {
		File file = path != null ? new File(path) : new File(getDir(), FILE_NAME);
		boolean read = false;
		if (file.isFile()) {
			try {
				FileInputStream in = new FileInputStream(file);
				values.load(in);
				in.close();
				read = true;
			} catch (IOException e) {
				// A partly read file is discarded, so getters return null and flags false, as for
				// a missing file.
				values.clear();
			}
		}
		present = read;
	}

	private static File getDir() {
		return new File(Environment.getExternalStorageDirectory(), "ndcommplatform");
	}

	/** Whether the SDK's folder on the SD card is there (made when missing). */
	public static boolean isStorageReady() {
		File dir = getDir();
		// True when the folder exists or mkdirs created it; false when creation fails, e.g. when
		// external storage is not writable.
		return dir.isDirectory() || dir.mkdirs();
	}

	public static void migrateStorage() {
		File old = new File(Environment.getExternalStorageDirectory(), "." + FILE_NAME);
		if (old.isFile()) {
			// Runs only while the old file exists; the folder should exist first, as
			// isStorageReady ensures, for the rename into it.
			old.renameTo(new File(getDir(), FILE_NAME));
		}
	}

	public boolean hasSavedLogin() {
		return present;
	}

	public String getSavedUserName() {
		return values.getProperty("userName");
	}

	public String getSavedPassword() {
		return values.getProperty("password");
	}

	public String getSavedDeviceId() {
		return values.getProperty("deviceId");
	}

	public boolean isAutoLoginFlag() {
		// parseBoolean gives true only for "true" in any letter case; a missing key reads as
		// false.
		return Boolean.parseBoolean(values.getProperty("autoLogin"));
	}

	public boolean isSavePasswordFlag() {
		return Boolean.parseBoolean(values.getProperty("savePassword"));
	}
}
