/*
 * Holds the app's folder paths as static strings that stay null until setup runs; MtbbApplication
 * calls it in its onCreate with the app's external files folder as root. Activities then read the
 * paths, for example when saving images into WORKING_FOLDER.
 */
package com.nd.android.mtbb.app;

import java.io.File;

/**
 * The app's folders, all under its own storage, and the settings of the materials server.
 */
public class Constants {

	/** The app's folder; FileCache keeps its items, backgrounds and music here. */
	public static String RESOURCE_FOLDER;
	/** Camera shots and saved images. */
	public static String WORKING_FOLDER;
	/** Downloaded materials. */
	public static String MATERIAL_SOURCE_FOLDER;
	/** Thumbnails of downloaded materials. */
	public static String MATERIAL_THUMBS_FOLDER;

	/** Authorization header of material downloads: a placeholder, set the real value here. */
	public static final String BASE64_Authorization = "Basic YOUR_AUTHORIZATION";

	/**
	 * Points the folders at root and creates them.
	 */
	static void setup(File root) {
		RESOURCE_FOLDER = root.getAbsolutePath();
		WORKING_FOLDER = RESOURCE_FOLDER + File.separator + "photos";
		MATERIAL_SOURCE_FOLDER = RESOURCE_FOLDER + File.separator + "sucai";
		MATERIAL_THUMBS_FOLDER = MATERIAL_SOURCE_FOLDER + File.separator + "thumbs";
		new File(WORKING_FOLDER).mkdirs();
		// mkdirs also creates missing parents, so this one call creates both sucai and its thumbs
		// folder; a root of /x gives /x/sucai/thumbs.
		new File(MATERIAL_THUMBS_FOLDER).mkdirs();
	}
}
