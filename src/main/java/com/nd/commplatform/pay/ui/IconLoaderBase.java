/*
 * Serves icon bitmaps keyed by id and size type from three tiers: the in-memory map, then a PNG
 * file in the cache folder, then a download the subclass performs. loadIcon answers a hit at once
 * through deliverIcon; a miss queues the caller in waiting and, for the first caller of a key
 * only, calls downloadIcon. The subclass's reply, routed through callback() to storeIcon, caches a
 * good image via putIcon, then dispatchIcon answers and clears every queued caller.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Icons by (id, size type), kept in memory and as files in a cache folder (CacheDir) named
 * id_size_checksum. An icon not held with the asked check sum is downloaded once by the subclass;
 * every caller waiting for it gets the answer.
 */
public abstract class IconLoaderBase {
	private String iconDir = "";
	/**
	 * Latest icon per key; a disk read or putIcon replaces the entry. Lookups use freshly built
	 * keys, so they depend on IconKey comparing by id and size.
	 */
	private final HashMap<IconKey, NdIcon> icons = new HashMap<IconKey, NdIcon>();
	/**
	 * Callers per key whose download is pending; a key is present from its first miss until
	 * dispatchIcon removes it.
	 */
	private final HashMap<IconKey, List<NdCallbackListener<NdIcon>>> waiting =
			new HashMap<IconKey, List<NdCallbackListener<NdIcon>>>();

	public void setIconDir(String dir) {
		iconDir = dir;
	}

	public void setSubDir(String dir) {
		setIconDir(dir);
	}

	/**
	 * Hands the icon to the callback; true when it was held already, false when it is being
	 * downloaded.
	 */
	public boolean loadIcon(String id, int sizeType, String checkSum, Context context,
			NdCallbackListener<NdIcon> callback) {
		IconKey key = new IconKey();
		key.setId(id);
		key.setSize(sizeType);
		NdIcon icon = icons.get(key);
		// A memory hit needs a non-null check sum equal to the held one; e.g. held "a1", asked
		// "b2" goes to the file named for b2. A null check sum makes readIcon return null, so it
		// always ends in a download.
		if (icon == null || checkSum == null || !checkSum.equals(icon.getCheckSum())) {
			icon = readIcon(key, id, sizeType, checkSum);
		}
		if (icon != null) {
			icon.setCached(true);
			deliverIcon(0, icon, callback);
			return true;
		}
		// A download for this key is already under way, so the caller only joins the queue and no
		// second request is made.
		List<NdCallbackListener<NdIcon>> callbacks = waiting.get(key);
		if (callbacks != null) {
			callbacks.add(callback);
			return false;
		}
		callbacks = new ArrayList<NdCallbackListener<NdIcon>>();
		callbacks.add(callback);
		// Registered before downloadIcon so that an answer arriving during that call still finds
		// its callers.
		waiting.put(key, callbacks);
		downloadIcon(id, sizeType, context);
		return false;
	}

	private NdIcon readIcon(IconKey key, String id, int sizeType, String checkSum) {
		if (checkSum == null) {
			return null;
		}
		File file = new File(new CacheDir(iconDir).getDir(), key.fileName(checkSum));
		// A missing or undecodable file gives null, which loadIcon treats as a miss.
		Bitmap bitmap = file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
		if (bitmap == null) {
			return null;
		}
		NdIcon icon = new NdIcon();
		icon.setId(id);
		icon.setDimension(sizeType);
		icon.setCheckSum(checkSum);
		icon.setImg(bitmap);
		icons.put(key, icon);
		return icon;
	}

	protected void putIcon(IconKey key, NdIcon icon) {
		icons.put(key, icon);
		// Icons without an image or a check sum stay in memory but are not written, since the file
		// name needs the check sum.
		if (icon.getImg() == null || icon.getCheckSum() == null) {
			return;
		}
		File dir = new CacheDir(iconDir).getDir();
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, key.fileName(icon.getCheckSum())));
			icon.getImg().compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			// the icon stays in memory only
		}
	}

	protected void removeIcon(IconKey key) {
		icons.remove(key);
	}

	/** Answers everyone waiting for the icon of key. */
	protected void dispatchIcon(IconKey key, int code, NdIcon icon) {
		// Removing the list first means a loadIcon made during these callbacks starts a fresh
		// download instead of joining a finished one.
		List<NdCallbackListener<NdIcon>> callbacks = waiting.remove(key);
		if (callbacks != null) {
			for (NdCallbackListener<NdIcon> callback : callbacks) {
				deliverIcon(code, icon, callback);
			}
		}
	}

	void deliverIcon(int code, NdIcon icon, NdCallbackListener<NdIcon> callback) {
		if (callback != null && !callback.isDestroy()) {
			callback.callback(code, icon);
		}
	}

	/** A downloaded icon: kept when it has an image, then handed to the waiting callers. */
	void storeIcon(IconKey key, int code, NdIcon icon) {
		// A failed code or missing image is not cached, yet the waiting callers still get that
		// code and icon.
		if (code == 0 && icon != null && icon.getImg() != null) {
			putIcon(key, icon);
		}
		dispatchIcon(key, code, icon);
	}

	/** The answer of a download of the icon (id, size type), for storeIcon. */
	NdCallbackListener<NdIcon> callback(final String id, final int sizeType) {
		return new NdCallbackListener<NdIcon>() {
			@Override
			public void callback(int code, NdIcon icon) {
				IconKey key = new IconKey();
				key.setId(id);
				key.setSize(sizeType);
				storeIcon(key, code, icon);
			}
		};
	}

	/** The name of the image used when the server has none for the id. */
	abstract String getDefaultFileName();

	/** Fetches the icon; the answer must reach storeIcon with the same (id, size type). */
	protected abstract void downloadIcon(String id, int sizeType, Context context);
}
