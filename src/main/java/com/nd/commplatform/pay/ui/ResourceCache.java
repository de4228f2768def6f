/*
 * Caches strings keyed by integer ids, loaded from an encrypted file in one external-storage
 * directory and refreshed from the server. loadResources acts only while the map is empty: a lone
 * cached file whose name suffix matches the hash of its contents and that was modified today is
 * decrypted and parsed into the map; a stale file triggers a download, and a mismatching file is
 * cleared first. A download stores a new file but does not fill the map, so its strings appear
 * only through a later loadResources. getString serves lookups with a caller-supplied fallback.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.nd.commplatform.NdCallbackListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceCache {
	
	/**
	 * Path of the lone cache file, set by hasSingleCachedFile and read by the version, staleness
	 * and read helpers; it keeps an earlier path when the directory no longer holds exactly one
	 * file.
	 */
	private static String strTok2;
	/**
	 * Filled only by parseResourceList and never emptied here, so once it has entries
	 * loadResources does nothing.
	 */
	private static HashMap<Integer, String> sumMap = new HashMap<Integer, String>();
	private static ResourceCache resourceCache = null;
	private static boolean isDebugMode;

	private ResourceCache(){
	}
	
	public static ResourceCache getInstance(){
		if(resourceCache == null) {
			resourceCache = new ResourceCache();
		}
		return resourceCache;
	}
	
	/**
	 * In debug mode the default is always returned; otherwise a null or whitespace-only value also
	 * falls back to it.
	 */
	public static String getString(int key, String defaultS) {
		if (!isDebugMode) {
			String value = sumMap.get(key);
			if(value != null && !value.trim().equals("".trim())){
				return value;
			}else{
				return defaultS;
			}
		}
		return defaultS;
	}
	
	private static JSONArray optJsonArray(JSONObject jsonObject, String key) {
	    JSONArray out = null;
	    try {
	        if (jsonObject != null && !jsonObject.isNull(key))
	            out = jsonObject.getJSONArray(key);
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
	    return out;
	}
	
	public static void loadResources(Context context){
		// hasSingleCachedFile must run first because it sets strTok2, which the read, version and
		// staleness steps use.
		if(sumMap == null || sumMap.isEmpty()){			
			if(hasSingleCachedFile()){
				byte[] data = readCacheFile();
		        // This hash is compared with the name part after "_", which saveResourceFile wrote
		        // as the hash of the same ciphertext.
		        String datastr = hashBytes(data);

				if (isMatchingVersion(datastr)) {
					if (!isCacheStale()) {
						parseResourceList(data);
					}else{
						downloadResources(context);
					}
				}else{
					clearCache();
					downloadResources(context);
				}
			}else{
				downloadResources(context);
			}
		}
		
	}
	
	public static void setDebugMode(boolean debugMode) {
		ResourceCache.isDebugMode = debugMode;
	}
	
	/**
	 * Needs exactly one "_" in the name; e.g. "a_b" compares "b", while "a_b_c" or a name without
	 * "_" fails.
	 */
	private static boolean isMatchingVersion(String versionNo) {
		String path = strTok2;
		File file = new File(path);
		String name = file.getName();
		String[] split = name.split("_");
		if (split == null || split.length != 2) {
			return false;
		}else{
			String oldVersion = split[1];
			if(versionNo == null || oldVersion == null || oldVersion.trim().equals("".trim()) || !oldVersion.equals(versionNo)){
				return false;
			}else{
				return true;
			}
		}
	}

	private static String optJsonString(JSONObject jsonObject, String key) {
	    String out = null;
	    try {
	        if (jsonObject != null && !jsonObject.isNull(key))
	            out = jsonObject.getString(key);
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
	    return out;
	}
	
	public static void clearCache(){
		File dir = null;
		dir = new File(getCacheDir());
		if(dir != null && dir.exists() && dir.isDirectory()){
			File[] lists = dir.listFiles();
			for(File file : lists){
				file.delete();
			}
		}
	}
	
	/**
	 * Posts the request through a Handler bound to the calling thread's Looper, so the caller must
	 * run on a thread that has one.
	 */
	private static void downloadResources(final Context context){

		Handler downloadHandler = new Handler();
        Runnable r = new Runnable() {
            public void run() {

				new ResourceInfoRequest().fetch(context, new NdCallbackListener(){

					@Override
					public void callback(int code, Object obj) {
						onResult(code,(HashMap<String, String>) obj);
						
					}

					public void onResult(int code, HashMap<String, String> result) {
						// A non-zero code ends the refresh silently; code 0 supplies a map with
						// "ver" and "data" keys.
						if (code != 0) {
						} else {
								String strTok1 = hashBytes(result.get("ver").getBytes());
								// The new file is fetched when no cache path is known, when the
								// cached name is not split in two by "_", or when strTok1 differs
								// from the part before "_".
								if (strTok2 == null) {
									fetchAndStore(context, strTok1, result.get("data"));
								} else {
									String tempPath = null;
									tempPath = strTok2;
									File file = new File(tempPath);
									String name = file.getName();
									String[] split = name.split("_");
									if (split == null || split.length != 2) {
										fetchAndStore(context, strTok1,
												result.get("data"));
									} else {
										String oldVersion = split[0];
										if (!strTok1.equals(oldVersion)) {
											fetchAndStore(context, strTok1,
													result.get("data"));
										}
									}
								}
						}
					}
				});
            }
        };
        downloadHandler.post(r);
	}
	
	/**
	 * Requests the url and, on code 0, hands the returned string and version to saveResourceFile;
	 * failures are dropped.
	 */
	private static void fetchAndStore(final Context context, final String version, String url){
		new AppNoticeRequest().request(context, url, new NdCallbackListener() {

			@Override
			public void callback(int code, Object obj) {
				onResult(code, (String)obj);
			}

			public void onResult(int code, String result) {
				if (code != 0) {
				} else {
					saveResourceFile(result,version);
				}
			}
		});
	}
	
	/**
	 * Encrypts the string passed as url and names the file hash(version) + "_" + hash(ciphertext)
	 * so isMatchingVersion can check it later. The directory is emptied first so only this file
	 * remains; every exception is printed and swallowed, which can leave the directory empty.
	 */
	private static void saveResourceFile(String url, String version){
		Cipher cipher = new Cipher("nd.com.cn");
		try {
			byte[] text = cipher.encrypt(url);
			String outName = new StringBuilder(String.valueOf(hashBytes(version.getBytes()))).append("_").append(hashBytes(text)).toString();
			clearCache();
			File file = new File(new StringBuilder(String.valueOf(getCacheDir())).append(outName).toString());
			file.getParentFile().mkdir();
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(text);
			fos.flush();
			fos.close();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Expects decrypted UTF-8 JSON whose "List" array holds objects; each "A" lists
	 * comma-separated ids that all map to that object's "U", e.g. {"A":"3,7","U":"x"} puts 3 and 7
	 * to "x". Later entries overwrite earlier ones for the same id, and a missing "U" is stored as
	 * null, which getString treats as absent.
	 */
	private static void parseResourceList(byte[] cache){
		try {
			if (cache == null) {
				return;
			}
			Cipher cipher = new Cipher("nd.com.cn");
			// if decryption fails, nothing is loaded from the cache
			byte[] decrypt;
			try {
				 decrypt = cipher.decrypt(cache);
			}catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if (decrypt == null) {
				return;
			}
			String jsonStr = new String(decrypt, "utf-8");
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray data = optJsonArray(jsonObject,"List");
			if(data != null && data.length() > 0){
				int size = data.length();
				for(int i = 0; i < size; i++){
					JSONObject dtl;
					try {
						dtl = data.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
						continue;
					}
					String str = optJsonString(dtl,"U");
					String ids = optJsonString(dtl,"A");
					if(ids != null){
						String[] split = ids.split(",");
						if(split != null && split.length > 0){
							for(String one : split){
								sumMap.put(Integer.parseInt(one), str);
							}
						}
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Null input gives a null hash rather than an exception.
	 */
	private static String hashBytes(byte[] data){
		if (data == null) {
			return null;
		}else{
		    BinaryDecoder firstHash = new BinaryDecoder();
		    String base64Str = firstHash.digest(data);
		    return base64Str;
		}
	}
	
	/**
	 * Ends with a separator so a file name can be appended directly.
	 */
	private static String getCacheDir(){
		String rootpath = Environment.getExternalStorageDirectory().getPath();
		if (rootpath == null || rootpath.equals("")) {
			rootpath = "/sdcard";
		}
		return new StringBuilder(String.valueOf(rootpath)).append(File.separator).append("ndcommplatform").append(File.separator).append(
				"comm").append(File.separator).append("adrs").append(File.separator).toString();
	}

	/**
	 * Creates a missing directory and returns false; with exactly one entry it records its path
	 * and returns true; with several it deletes them all; with none it returns false.
	 */
	private static boolean hasSingleCachedFile() {
		File dir = null;
		int flag = 0;
		dir = new File(getCacheDir());
		if (dir == null || !dir.exists() || !dir.isDirectory()) {
			dir.mkdirs();
			return false;
		} else {
			File[] list = dir.listFiles();
			if (list != null) {
				if (list.length == 1) {
					strTok2 = list[0].getPath();
					flag = 1;
				} else {
					for (File file : list) {
						file.delete();
					}
				}
			}

		}
		if (flag == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Stale means the last-modified day in the default time zone differs from today; a file
	 * written at 23:59 is stale one minute after midnight.
	 */
	private static boolean isCacheStale() {

		File f = new File(strTok2);
		long time = f.lastModified();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String today = formatter.format(new Date());
		Date date = new Date(time);
		String modifyDay = formatter.format(date);

		if (!today.equals(modifyDay))
			return true;
		return false;
	}

	/**
	 * Reads 1024-byte chunks, reallocating and copying the whole buffer per chunk; an empty file
	 * or any read failure returns null.
	 */
	private static byte[] readCacheFile() {

		try {
			FileInputStream fileInputStream = new FileInputStream(new File(
					strTok2));
			byte[] result = (byte[]) null;
			byte[] tempBuffer = new byte[1024];
			int readLength = 0;
			while ((readLength = fileInputStream.read(tempBuffer)) != -1) {
				if (result == null) {
					result = new byte[readLength];
					System.arraycopy(tempBuffer, 0, result, 0, readLength);
					continue;
				}
				byte[] readData = new byte[result.length + readLength];
				System.arraycopy(result, 0, readData, 0, result.length);
				System.arraycopy(tempBuffer, 0, readData, result.length,
						readLength);
				result = readData;
			}
			return result;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
