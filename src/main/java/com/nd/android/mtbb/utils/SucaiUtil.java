package com.nd.android.mtbb.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nd.android.mtbb.model.PuzzleTemplate;
import com.nd.android.mtbb.model.SucaiManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SucaiUtil {
	// 先按缩略图路径从素材管理器查找，找不到再按url解码
	public static Bitmap loadBitmap(String category, String url, String thumnail, Context c, Resources res) {
		// A null url returns null at once, even when thumnail alone could have been found through
		// SucaiManager.
		if(null == url) {
			return null;
		}
		
		Bitmap bitmap = null;
		
		if(category != null && thumnail != null) {
			bitmap = SucaiManager.getBitmapFromAssert(category, thumnail.replace("asset://", ""));
			if (bitmap != null) {
				return bitmap;
			}
		}
		
		if(url.startsWith("asset://")) { 
			String filename = url.replace("asset://", "");
			try {
				InputStream in = c.getAssets().open(filename);
				bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		} else if(url.startsWith("file://")) {
			String filename = url.replace("file://", "");
			bitmap = BitmapFactory.decodeFile(filename);
		} else {//如果url以"/"或者其他为前缀，那么就把它当本地绝对路径处理
			bitmap = BitmapFactory.decodeFile(url);
		}
		return bitmap;
	}
	
	/**
	 * Reads a PuzzleTemplate from assets or from a file depending on the prefix; any other prefix,
	 * or an IOException, yields null.
	 */
	public static PuzzleTemplate loadPintuMoban(String url, Context c){
		PuzzleTemplate model = null;
		if(url.startsWith("asset://")) { 
			String filename = url.replace("asset://", "");
			try {
				model = PuzzleTemplate.fromInputStream(c.getAssets().open(filename));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if(url.startsWith("file://")){
			String filename = url.replace("file://", "");
			try {
				model = PuzzleTemplate.fromFile(filename);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		return model;
	}
	
	/**
	 * Opens a POST connection with a 5000 ms connect timeout, copies every header entry as a
	 * request property and decodes the response body. Any exception is printed and null is
	 * returned.
	 */
	public static Bitmap getNetBitmap(String url, Map<String, String> httpHeaders) {
		URL aURL;
		InputStream is = null;
		HttpURLConnection httpCon = null;
		Bitmap bm = null;
		try {
			aURL = new URL(url);
			httpCon = (HttpURLConnection) aURL.openConnection();
			httpCon.setConnectTimeout(5000);
			httpCon.setRequestMethod("POST");
			
			if (httpHeaders != null) {
				Set<String> s = httpHeaders.keySet();
				for (Iterator<String> it = s.iterator();it.hasNext();) {
					String key = it.next();
					String v = httpHeaders.get(key);
					httpCon.setRequestProperty(key, v);
				}
			}

			is = httpCon.getInputStream();
			bm = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing and disconnecting share one try, so a failure here is printed and the method
			// still returns whatever was decoded.
			try {
				is.close();
				httpCon.disconnect();
			} catch(Exception e) {
				
				e.printStackTrace();
			}
		}
		return bm;
	}
	
	/**
	 * Maps a category name to its thumbnail folder in the assets, ending in a slash so a file name
	 * can be appended. LoadImageTask builds "sucai/shipin/thumbs/" plus a file name this way.
	 * Unknown names return null.
	 */
	public static String getAssertThumbsPath(String type){
		if(type.equals("beijing"))
			return "sucai/beijing/thumbs/";
		else if(type.equals("border"))
			return "sucai/border/thumbs/";
		else if(type.equals("egao"))
			return "sucai/egao/thumbs/";
		else if(type.equals("juese"))
			return "sucai/juese/thumbs/";
		else if(type.equals("lxiangkuang"))
			return "sucai/xiangkuang/landscape/thumbs/";
		else if(type.equals("meihua"))
			return "sucai/meihua/thumbs/";
		else if(type.equals("pxiangkuang"))
			return "sucai/xiangkuang/portrait/thumbs/";
		else if(type.equals("qipao"))
			return "sucai/qipao/thumbs/";
		else if(type.equals("saihong"))
			return "sucai/saihong/thumbs/";
		else if(type.equals("shipin"))
			return "sucai/shipin/thumbs/";
		else if(type.equals("wenben"))
			return "sucai/wenben/thumbs/";
		else if(type.equals("overlay"))
			return "sucai/zhuti/thumbs/";
		else
			return null;
	}
	
	/**
	 * Takes the same category names as getAssertThumbsPath and gives the full-size material
	 * folder, which is the thumbs path without its final "thumbs/". Unknown names return null.
	 */
	public static String getAssertMaterialPath(String type){
		if(type.equals("beijing"))
			return "sucai/beijing/";
		else if(type.equals("border"))
			return "sucai/border/";
		else if(type.equals("egao"))
			return "sucai/egao/";
		else if(type.equals("juese"))
			return "sucai/juese/";
		else if(type.equals("lxiangkuang"))
			return "sucai/xiangkuang/landscape/";
		else if(type.equals("meihua"))
			return "sucai/meihua/";
		else if(type.equals("pxiangkuang"))
			return "sucai/xiangkuang/portrait/";
		else if(type.equals("qipao"))
			return "sucai/qipao/";
		else if(type.equals("saihong"))
			return "sucai/saihong/";
		else if(type.equals("shipin"))
			return "sucai/shipin/";
		else if(type.equals("wenben"))
			return "sucai/wenben/";
		else if(type.equals("overlay"))
			return "sucai/zhuti/";
		else
			return null;
	}
}
