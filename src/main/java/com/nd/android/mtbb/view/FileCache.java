/*
 * Sets up a cache folder with three subfolders and reads scaled-down images from a chosen folder
 * in the APK assets. The constructor uses external storage when it is mounted and the app's
 * internal cache dir otherwise. getFile, getImagesFromAssets and clear all resolve paths through
 * assetsSubFolder, so setAssetsSubFolder has to be called before them.
 */
package com.nd.android.mtbb.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.nd.android.mtbb.app.Constants;

import java.io.File;
import java.io.IOException;

/**
 * 文件缓存目录及asset中图片的读取
 */
public class FileCache {
    
	private String assetsSubFolder;//asset中的子文件夹
	
    private  File cacheDir;
    private AssetManager am;
    
    public static final String IMAGEDIR = "items";
	public static final String BGDIR = "backgrounds";
	public static final String SOUNDDIR = "music";
		
    public FileCache(Context context){
        //Find the dir to save cached images
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) //如果SDcard可用,存SDcard
        	cacheDir = new File(Constants.RESOURCE_FOLDER);
        else
        	cacheDir = context.getCacheDir();//否则存手机自带的内存
        
        am = context.getAssets();
        
        // mkdirs also creates missing parents of the root; once the root exists, the subfolders
        // below only need mkdir.
        if(!cacheDir.exists())
            cacheDir.mkdirs();
        
        //生成缓存目录
		File imgCacheDir = new File(cacheDir,IMAGEDIR);
		if(!imgCacheDir.exists())
			imgCacheDir.mkdir();
		
		File bgCacheDir = new File(cacheDir,BGDIR);
		if(!bgCacheDir.exists())
			bgCacheDir.mkdir();

		File soundCacheDir = new File(cacheDir,SOUNDDIR);
		if(!soundCacheDir.exists())
			soundCacheDir.mkdir();
		
    }
    
    public String[] getCacheFiles(String dir){//dir can be BGDIR or IMAGEDIR or SOUNDDIR
    	File cacheSubDir = new File(cacheDir,dir);
    	File[] files = cacheSubDir.listFiles();
    	
    	// listFiles returns null when the subfolder is missing or cannot be read, and callers then
    	// get null rather than an empty array.
    	if(files == null)
    		return null;
    	
    	String[] filename = new String[files.length];
    	
    	for(int i=0; i<files.length; i++)
    		filename[i]= files[i].getAbsolutePath();
    	
    	return filename;
    }
    
    public File getFile(String url){
    	String filename=Utils.getFilenameFromHttpUrl(url);
    	File subDir = new File(cacheDir,assetsSubFolder);
    	return new File(subDir,filename);
    }
   
    public File getCacheFile(String filefullpath){
    	return new File(filefullpath);
    }
    
    public Bitmap getImagesFromAssets(String filename){
    	
    	Bitmap bitmap = null;
    	String path = assetsSubFolder + File.separator + filename;
		try {
    		BitmapFactory.Options options = new BitmapFactory.Options();
    		// The first pass reads only the dimensions; the asset is opened again for the real
    		// decode.
    		options.inJustDecodeBounds = true;
    		BitmapFactory.decodeStream(am.open(path), null, options);
    		
    		int REQUIRED_SIZE = 70;
        	int width_tmp=options.outWidth, height_tmp=options.outHeight;  
        	int scale=1;  
        	// Halves both sides while both halves stay at least 70, doubling scale each time. A
        	// 300x200 image stops after one step, since 75x50 would take the height below 70. So
        	// scale is 2 and the image decodes at 150x100.
        	while(true){  
        		if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE){  
        			break;  
        		}  
        		width_tmp/=2;  
        		height_tmp/=2;  
        		scale*=2;  
        	} 
        	
        	BitmapFactory.Options o2 = new BitmapFactory.Options();  
        	o2.inSampleSize=scale;  
        	bitmap = BitmapFactory.decodeStream(am.open(path),null, o2);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
    }
    
    
    public void clear(){
        // Resolves assetsSubFolder inside the cache dir, as getFile does.
        File subDir = new File(cacheDir,this.assetsSubFolder);
    	File[] files = subDir.listFiles();
    	if(files==null)
            return;
        // Only direct children are deleted; nested folders are not descended into.
        for(File file:files){
        	if(file.exists())
        		file.delete();
        }
    }

	public String getAssetsSubFolder() {
		return assetsSubFolder;
	}

	public void setAssetsSubFolder(String assetsSubFolder) {
		this.assetsSubFolder = assetsSubFolder;
	}

}
