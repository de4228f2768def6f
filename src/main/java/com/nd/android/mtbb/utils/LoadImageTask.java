/*
 * Loads thumbnails for a list of Shipin items on a background thread and hands each bitmap to a
 * PictureBox on the UI thread as soon as it is decoded. doInBackground works out where each
 * thumbnail lives and calls SucaiUtil.loadBitmap. publishProgress then carries an ImageItem to
 * onProgressUpdate, which appends it to the box.
 */
package com.nd.android.mtbb.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.nd.android.mtbb.files.FileManager;
import com.nd.android.mtbb.model.Shipin;
import com.nd.android.mtbb.view.PictureBox;

import java.util.ArrayList;

public class LoadImageTask extends AsyncTask<Void, LoadImageTask.ImageItem, Void> {
	private PictureBox pbox = null;
	private ArrayList<Shipin> shipin;
	private Context context;

	public LoadImageTask(
			Context context,
			PictureBox pbox, ArrayList<Shipin> shipin) {
		super();
		this.pbox = pbox;
		this.shipin = shipin;
		this.context = context;
	}

	public class ImageItem{
		public Bitmap bm;
		public Shipin shipin;
		
		public ImageItem(Bitmap bm, Shipin shipin) {
			this.bm = bm;
			this.shipin = shipin;
		}
		
		
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		for(Shipin sp:shipin){
			Bitmap thumbnail = null;
			if(sp.id == 0){//直接用缩略图路径查找
				thumbnail = SucaiUtil.loadBitmap(sp.category, sp.thumbnail, sp.thumbnail, this.context, this.context.getResources());
			}else{//转换为asset中本地缩略图的位置
				thumbnail = SucaiUtil.loadBitmap(sp.category, sp.thumbnail, SucaiUtil.getAssertThumbsPath(sp.category) + FileManager.getFilename(sp.thumbnail), this.context, this.context.getResources());
			}
			
			// Items whose bitmap failed to load are skipped, so box positions can differ from
			// indices in the shipin list.
			if(thumbnail != null)
				publishProgress(new ImageItem(thumbnail, sp));
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(ImageItem... values) {

		for(ImageItem ti:values){
			// The ImageItem itself is passed as the picture's extra, so a click listener can get
			// the Shipin back.
			pbox.addPicture(ti.bm, ti.shipin.name, ti);
		}

		super.onProgressUpdate(values);
	}

}
