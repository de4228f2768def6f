/*
 * Caches and fetches account avatar icons at several sizes, on top of IconLoaderBase. cacheIcons
 * scales one bitmap to four sizes and stores each under an IconKey of account id and size index.
 * downloadIcon requests a photo, and its IconCallback caches or removes the result before
 * dispatching it. All callers share one lazily created instance.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.graphics.Bitmap;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;

public class IconLoader extends IconLoaderBase {

	private static IconLoader instance = null;

	protected IconLoader() {

	}
	
	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static IconLoader getInstance() {
		if (instance == null) {
			instance = new IconLoader();
		}
		return instance;
	}


    public String cacheIcons(String accountId, String checkSum, Bitmap icon) {
		int width = icon.getWidth();
		int height = icon.getHeight();

		// Target box sizes in pixels; the array index, not the pixel size, becomes the size key
		// and the icon's dimension.
		int[] sizeTypes = {16, 48, 120, 160};

		// 尺寸类型用数组下标表示
		for (int i = 0; i < sizeTypes.length; i++) {
			int sizeType = sizeTypes[i];
			
			int w = sizeType;
			int h = sizeType;
			// Keeps the aspect ratio inside a square box: a 200x100 icon at size 48 gets w 48 and
			// h 48*100/200 = 24, with integer division rounding down.
			if (width > height) {
				h = (sizeType * height) / width;
			} else {
				w = (sizeType * width) / height;
			}
			Bitmap resizedIcon = Bitmap.createScaledBitmap(icon, w, h, false);
			IconKey key = new IconKey();
			key.setId(accountId);
			key.setSize(i);
			
			NdIcon nd2Icon = new NdIcon();
			nd2Icon.setId(accountId);
			nd2Icon.setDimension(i);
			nd2Icon.setImg(resizedIcon);
			nd2Icon.setCheckSum(checkSum);
			
			putIcon(key, nd2Icon);
		}

		// Returns the checksum it was given, unchanged.
		return checkSum;
	}

	@Override
	void deliverIcon(int sizeType, NdIcon icon,
			NdCallbackListener<NdIcon> callback) {
		// Skips delivery when there is no listener or the listener reports itself destroyed.
		if (callback != null && !callback.isDestroy()) {
			callback.callback(sizeType, icon);
		}
    }
	
	@Override
	protected void downloadIcon(final String accountId, final int sizeType, final Context context) {
		PhotoRequest request = new PhotoRequest();
		IconCallback callback = new IconCallback(accountId, sizeType);
		// The size type is sent as text.
		request.requestPhoto(accountId, String.valueOf(sizeType), null, context, callback);
	}
	
	class IconCallback extends NdCallbackListener {
		
		private String accountId;
		private int sizeType;
		
		public IconCallback(String accountId, int sizeType) {
			this.accountId = accountId;
			this.sizeType = sizeType;
		}

		@Override
		public void callback(int resultCode, Object obj) {
			onIconLoaded(resultCode, (NdIcon) obj);
		}
		
		public void onIconLoaded(int sizeType, NdIcon icon) {
			// A failed request still dispatches, with a null icon, under a key built from the
			// requested size.
			if (icon == null) {
				IconKey key = new IconKey();
				key.setId(accountId);
				key.setSize(this.sizeType);
				// Here sizeType is the result code passed to callback, while the key uses the size
				// stored in the field.
				storeIcon(key, sizeType, icon);
				return;
			}

			icon.setCached(false); // 不是cached
			
			IconKey key = new IconKey();
			key.setId(icon.getId());
			key.setSize(icon.getDimension());
			// An icon whose checksum equals this fixed string is removed from the cache and
			// delivered without an image; any other icon is cached under its own id and dimension.
			if (!"ffffffffffffffffffffffffffffffff".equals(icon.getCheckSum())) {
				putIcon(key, icon);
			} else {
				removeIcon(key);
				icon.setImg(null);
			}
			storeIcon(key, sizeType, icon);
		}
	}

	@Override
	String getDefaultFileName() {
		return "nd2_head.png";
	}

	@Override
	void storeIcon(IconKey key, int sizeType, NdIcon icon) {
		dispatchIcon(key, sizeType, icon);
	}

}
