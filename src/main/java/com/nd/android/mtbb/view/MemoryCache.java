/*
 * Keeps bitmaps keyed by string id behind soft references, so the garbage collector may drop any
 * of them under memory pressure.
 */
package com.nd.android.mtbb.view;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 内存缓存cache（软引用）
 */
public class MemoryCache {
    public HashMap<String, SoftReference<Bitmap>> cache=new HashMap<String, SoftReference<Bitmap>>();
    
    public Bitmap get(String id){
        if(!cache.containsKey(id))
        	return null;
        SoftReference<Bitmap> ref = cache.get(id); 
        // Returns null both for an unknown id and for one whose bitmap has already been collected.
        Bitmap bm = ref.get(); 
        return bm;
    }
    
    public void put(String id, Bitmap bitmap){
    	cache.put(id, new SoftReference<Bitmap>(bitmap));
    }
    
    public void clear() {
    	Set<String> s = cache.keySet();
    	for (Iterator<String> it = s.iterator(); it.hasNext();) {
			SoftReference<Bitmap> ref = cache.get(it.next());
			Bitmap bm = ref.get();
			// clear recycles every bitmap still held before it empties the map, so bitmaps handed
			// out earlier must not be drawn afterwards; remove only drops the entry.
			if(bm != null && !bm.isRecycled()){
				System.out.println("bm.recycle();");
				bm.recycle();
			}
		}
        cache.clear();
    }
    
    public void remove(String path){
    	cache.remove(path);
    	
    }
}
