/*
 * Gives the tool screens their shared steps around ImageProcessor's static working image tempBmp.
 * A guard leaves for the menu when the image is gone, and closeTool commits a result to tempBmp
 * and the undo history. listMaterials fills PictureBox pickers, and a background task saves the
 * image to storage. Tool screens call backToMenuIfImageLost first in onCreate and end through
 * closeTool.
 */
package com.nd.android.mtbb.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.nd.android.mtbb.R;
import com.nd.android.mtbb.files.FileManager;
import com.nd.android.mtbb.image.core.ImageProcessor;
import com.nd.android.mtbb.model.Shipin;
import com.nd.android.mtbb.model.SucaiManager;
import com.nd.android.mtbb.utils.SucaiUtil;
import com.nd.android.mtbb.view.PictureBox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Base of the image-editing screens, which share ImageProcessor's working image.
 */
public class IMGPBaseActivity extends BaseActivity {

	/**
	 * True when this is the first activity of the app's process, as after the process was killed
	 * and restored straight into this screen.
	 */
	public boolean isFirstActivity() {
		BaseApplication app = (BaseApplication) getApplication();
		// BaseApplication's list is in creation order, so index 0 is the oldest activity still
		// alive; an empty list gives false.
		return !app.activities.isEmpty() && app.activities.get(0) == this;
	}

	/**
	 * 临时图像已丢失时回到主菜单: when the working image is lost, as after the process was killed
	 * under a tool screen, starts the menu and finishes this screen; true then.
	 */
	protected boolean backToMenuIfImageLost() {
		if (ImageProcessor.tempBmp != null) {
			return false;
		}
		Intent it = new Intent(this, MenuActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing menu instance instead
		// of stacking a new one.
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
		finish();
		return true;
	}

	/**
	 * Closes a tool screen back to the editor. A result, where there is one (null on cancel),
	 * becomes the working image and a step of the undo history.
	 */
	protected void closeTool(Bitmap result) {
		if (result != null) {
			ImageProcessor.tempBmp = result;
			ImageProcessor.history.saveStep(result);
		}
		// The result code is RESULT_OK whether or not a result was committed.
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
	}

	/**
	 * Lists the materials of category in picbox, after a "more" entry (id 0) that opens the
	 * materials screen; returns them in that order.
	 */
	protected ArrayList<Shipin> listMaterials(PictureBox picbox, String category) {
		ArrayList<Shipin> shipins = SucaiManager.inst().getShipinBayTableName(category);
		// Inserting at 0 makes picbox positions equal list indices, which BorderActivity relies on
		// for its selectIndex of 1.
		shipins.add(0, new Shipin(0, null, "asset://example/more.png", null, category));
		for (Shipin shipin : shipins) {
			Bitmap bmp;
			// The "more" entry passes its thumbnail for both paths; real materials pass the path
			// getAssertThumbsPath gives for their category plus the thumbnail's file name.
			if (shipin.id == 0) {
				bmp = SucaiUtil.loadBitmap(shipin.category, shipin.thumbnail,
						shipin.thumbnail, this, getResources());
			} else {
				bmp = SucaiUtil.loadBitmap(shipin.category, shipin.thumbnail,
						SucaiUtil.getAssertThumbsPath(shipin.category)
								+ FileManager.getFilename(shipin.thumbnail), this,
						getResources());
			}
			picbox.addPicture(bmp, null, shipin);
		}
		return shipins;
	}

	/**
	 * 保存到SD卡: writes ImageProcessor.tempBmp into the working folder under
	 * ImageProcessor.filename.
	 */
	protected void saveAtSD() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			showToast(getString(R.string.notSDExist), Toast.LENGTH_SHORT);
			return;
		}
		new SaveTask().execute(ImageProcessor.tempBmp);
	}

	void showToast(String text, int duration) {
		Toast.makeText(this, text, duration).show();
	}

	class SaveTask extends AsyncTask<Bitmap, Integer, Boolean> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(IMGPBaseActivity.this, null, getString(R.string.isSaving));
		}

		@Override
		protected Boolean doInBackground(Bitmap... bitmaps) {
			String name = ImageProcessor.filename;
			// Names ending in .png in any case, such as A.PNG, save as PNG; every other name saves
			// as JPEG, both at quality 100.
			Bitmap.CompressFormat format = name.toLowerCase().endsWith(".png")
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			try {
				FileOutputStream out = new FileOutputStream(new File(Constants.WORKING_FOLDER, name));
				boolean done = bitmaps[0].compress(format, 100, out);
				out.close();
				// compress returns false when it could not write, so done carries that failure to
				// onPostExecute, just as an IOException gives false.
				return done;
			} catch (IOException e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean saved) {
			dialog.dismiss();
			showToast(getString(saved ? R.string.saveSuccess : R.string.saveFaith), Toast.LENGTH_SHORT);
		}
	}
}
