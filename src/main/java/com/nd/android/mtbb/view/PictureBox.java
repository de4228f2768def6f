/*
 * Horizontal strip of picture items, each inflated from a layout with image, title and border
 * views. The pictures list and the child views are kept in step: child i shows the picture at
 * index i, and click handlers use that index to find the picture for the listener. addPicture
 * appends to both, and update rebuilds every child from the list. defalutSelectIndex records which
 * item is highlighted.
 */
package com.nd.android.mtbb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.mtbb.R;

import java.util.ArrayList;

public class PictureBox extends LinearLayout {
	
	private int titleFontSize = 12;
	private int pictureItemView = R.layout.item_picture_box;
	private OnPictureBoxListener Listener;
	
	private boolean showSelectIcon = false;
	
	/**
	 * -1 means no item is highlighted. Set it before adding pictures, because addPicView only
	 * checks it when each view is created.
	 */
	private int defalutSelectIndex = -1;
	
	/**
	 * 图片数据
	 */
	private ArrayList<Picture> pictures = new ArrayList<Picture>();
	
	
	public PictureBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView();
	} 
	
	/**
	 * 设置默认高亮显示位置
	 * @param index
	 */
	public void setDefaultSelect(int index){
		defalutSelectIndex = index;
	}

	/**
	 * 是否显示选中边框
	 * @param showSelectIcon
	 */
	public void setShowSelectIcon(boolean showSelectIcon) {
		this.showSelectIcon = showSelectIcon;
	}

	public void initView(){
		setOrientation(LinearLayout.HORIZONTAL);
	}
	
	
	/**
	 * 添加图片
	 * @param bitmap
	 * @param title
	 * @param extra
	 */
	public void addPicture(Bitmap  bitmap, String title, Object extra){
		Picture pic = new Picture(bitmap, title, extra);
		getAllPictures().add(pic);		
		addPicView(pic);
	}
	
	
	public Picture getPicture(int pos){
		return getAllPictures().get(pos);
	}
	
	/**
	 * 添加图片
	 * @param resId
	 * @param title
	 * @param extra
	 */
	public void addPicture(int resId, String title, Object extra){
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
		addPicture(bitmap, title, extra);
		
	}
	
	public void addPicture(Picture pic){
		getAllPictures().add(pic);
		
		addPicView(pic);
	}
	
	/**
	 * Removes the picture and the child at the same position, which keeps list and views aligned
	 * without a rebuild.
	 */
	public void removePicture(int pos){
		getAllPictures().remove(pos);
		
		removeViewAt(pos);
	}
	
	/**
	 * Removal is by equals, which for Picture is identity; all views are then rebuilt through
	 * update.
	 */
	public void removePicture(Picture pic){
		getAllPictures().remove(pic);
		
		update();	
	}

	
	public void addPicView(Picture pic){
		//设置图片点击事件
		//添加图片，更新布局
		
		View picView = View.inflate(getContext(), pictureItemView, null);
		
		ImageView image = (ImageView)picView.findViewById(R.id.image);
		image.setImageBitmap(pic.getBitmap());
		
		// The new picture is already in the list, so size - 1 is its index; it is highlighted when
		// that index equals the default selection.
		if(getAllPictures().size()-1 == defalutSelectIndex){
			View v = picView.findViewById(R.id.border);
			if(v != null){
				v.setBackgroundColor(Color.argb(0xCc, 0, 0xbf, 0xff));
			}
		}
		
		TextView title = (TextView)picView.findViewById(R.id.title);
		if(title != null)
			title.setText(pic.title);
		
		addView(picView);
		
		picView.setOnClickListener(new OnClickListener() {				
			public void onClick(View v) {
				
				// When showSelectIcon is set, a click first clears every border. It then looks up
				// the clicked child's index, fetches that picture for the listener and records the
				// index as the selection. Finally it highlights the clicked item's border.
				int c = getChildCount();
				
				for(int i = 0; i< c; i++){
					View vv = getChildAt(i);		
					
					if(showSelectIcon){
						View bg = vv.findViewById(R.id.border);
						if(bg != null)
							bg.setBackgroundResource(0);
					}
					
					if(v == vv){
						if(Listener != null){
							Picture pic = getAllPictures().get(i);
							Listener.OnItemClicked(pic);
						}
						//记录当前选择
						defalutSelectIndex = i;
					}
					
					
				}
				
				if(showSelectIcon){
					View bg = v.findViewById(R.id.border);
					if(bg != null)
						bg.setBackgroundColor(Color.argb(0xCc, 0, 0xbf, 0xff));
				}
				
			}
		});
		
		
	}
	
    /**
     * Returns the child index of v, or -1 when v is not a direct child.
     */
    public int getViewPosition(View v){
	int c = getChildCount();
	for(int i=0;i<c;i++)
		if(v==getChildAt(i))
		return i;
	return -1;
    }
	
	public void update(){
		// Rebuilt items get a click handler that only notifies the listener; it does not touch
		// borders or record the selection, and no default highlight is applied.
		removeAllViews();
		
		for(Picture pic:getAllPictures()){
			View picView = View.inflate(getContext(), pictureItemView, null);
	
			ImageView image = (ImageView)picView.findViewById(R.id.image);
			image.setImageBitmap(pic.getBitmap());
			
			TextView title = (TextView)picView.findViewById(R.id.title);
			if(title != null)
				title.setText(pic.title);
			
			addView(picView);
			
			picView.setOnClickListener(new OnClickListener() {				
				public void onClick(View v) {
					
					int c = getChildCount();
					for(int i = 0; i< c; i++){
						if(v == getChildAt(i)){
							if(Listener != null){
								Picture pic = getAllPictures().get(i);
								
								Listener.OnItemClicked(pic);
							}
						}
					}

				}
			});
			
		}
		
	}
	
	public int getTitleFontSize() {
		return titleFontSize;
	}


	public void setTitleFontSize(int titleFontSize) {
		this.titleFontSize = titleFontSize;
	}
	
	public int getPictureItemView() {
		return pictureItemView;
	}


	public void setPictureItemView(int pictureItemView) {
		this.pictureItemView = pictureItemView;
	}

	public OnPictureBoxListener getListener() {
		return Listener;
	}

	public void setListener(OnPictureBoxListener listener) {
		this.Listener = listener;
	}

	public ArrayList<Picture> getAllPictures() {
		return pictures;
	}
	
	/**
	 * Clears the data first; update then removes all views and adds none.
	 */
	public void clearAllPictures() {
		pictures.clear();
		update();
	}

	/**
	 * 单个图片数据
	 *
	 */
	public class Picture{
		private Bitmap bitmap;
		private String title;
		/**
		 * Caller-owned object carried with the picture and returned by getExtra; LoadImageTask
		 * stores its ImageItem here.
		 */
		private Object extra;
		
		public Picture(){
			
		}
		
		public Picture(Bitmap bitmap, String title, Object extra){
			this.bitmap = bitmap;
			this.title = title;
			this.extra = extra;
		}
		
		
		public Bitmap getBitmap() {
			return bitmap;
		}
		
		
		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
		
		
		public String getTitle() {
			return title;
		}
		
		
		public void setTitle(String title) {
			this.title = title;
		}

		public Object getExtra() {
			return extra;
		}


		public void setExtra(Object extra) {
			this.extra = extra;
		}
		
	}
	
	public interface OnPictureBoxListener{
		void OnItemClicked(Picture pic);
	}
	    
}
