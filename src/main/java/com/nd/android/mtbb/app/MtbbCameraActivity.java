/*
 * Drives the device camera through an open, preview, capture and review cycle. The camera is
 * opened in onResume and released in onPause, while the preview surface arrives separately through
 * the SurfaceHolder callback, so startPreview runs from both places and acts only once camera and
 * surface exist. A shot is written to a new file in the requested folder and shown scaled down;
 * retake deletes that file and resumes the preview, and use returns its path. Flash mode and
 * camera index live in fields, so they outlast a camera switch or a pause.
 */
package com.nd.android.mtbb.app;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.nd.android.mtbb.R;
import com.nd.android.mtbb.files.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Camera screen: takes a picture into the folder given as the "path" extra and, once the user
 * keeps it, answers RESULT_OK with the picture's file under the "path" extra.
 */
public class MtbbCameraActivity extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PictureCallback {

	Camera camera;
	/**
	 * Index passed to Camera.open; 0 is the first camera, and the switch button cycles through all
	 * of them.
	 */
	int cameraId = 0;
	String flashMode = Camera.Parameters.FLASH_MODE_AUTO;
	SurfaceHolder holder;
	ImageView imgSwicher;
	View btnCamera;
	View btnChongpai;
	View btnUse;
	/**
	 * Folder the pictures go to, and the file of the last one taken.
	 */
	String folder;
	String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_camera);

		folder = getIntent().getStringExtra("path");
		imgSwicher = (ImageView) findViewById(R.id.imgSwicher);
		btnCamera = findViewById(R.id.btnCamera);
		btnChongpai = findViewById(R.id.btnChongpai);
		btnUse = findViewById(R.id.btnUse);
		holder = ((SurfaceView) findViewById(R.id.sfvCamera)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		// Releasing in onPause frees the camera for other apps; onResume opens it again with the
		// same cameraId and flashMode.
		releaseCamera();
		super.onPause();
	}

	private void openCamera() {
		camera = Camera.open(cameraId);
		setFlashMode(flashMode);
		startPreview();
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Shows the camera's picture on the surface, once both exist.
	 */
	private void startPreview() {
		// Either may be missing: the surface can be created after onResume, or destroyed while the
		// camera is still open.
		if (camera != null && holder.getSurface() != null && holder.getSurface().isValid()) {
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Applies a flash mode where the camera has it; the mode is kept for the next camera too.
	 */
	private void setFlashMode(String mode) {
		flashMode = mode;
		Camera.Parameters params = camera.getParameters();
		List<String> modes = params.getSupportedFlashModes();
		// getSupportedFlashModes returns null on cameras without flash; the mode is then only
		// remembered.
		if (modes != null && modes.contains(mode)) {
			params.setFlashMode(mode);
			camera.setParameters(params);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// Only the preview stops here; the camera stays open until onPause.
			camera.stopPreview();
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btnCamera) {
			// Disabled until onPictureTaken, so a second tap cannot call takePicture while a
			// capture is running.
			btnCamera.setEnabled(false);
			camera.takePicture(null, null, this);
		} else if (v.getId() == R.id.btnChongpai) { // 重拍
			new File(path).delete();
			showPicture(false);
			// The camera stops its preview after takePicture, so retake must start it again.
			camera.startPreview();
		} else if (v.getId() == R.id.btnUse) {
			Intent data = new Intent();
			data.putExtra("path", path);
			setResult(RESULT_OK, data);
			finish();
		} else if (v.getId() == R.id.btnChangeCamera) {
			if (Camera.getNumberOfCameras() > 1) {
				releaseCamera();
				// Cycles the index: with two cameras, 0 gives 1 and 1 gives 0.
				cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
				openCamera();
			}
		} else if (v.getId() == R.id.btnZidong) {
			setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
		} else if (v.getId() == R.id.btnOn) {
			setFlashMode(Camera.Parameters.FLASH_MODE_ON);
		} else if (v.getId() == R.id.btnOff) {
			setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		}
	}

	/**
	 * Saves the JPEG the camera took and shows it with the retake and use buttons.
	 */
	@Override
	public void onPictureTaken(byte[] data, Camera cam) {
		btnCamera.setEnabled(true);
		File file = new File(folder, FileManager.genImageName());
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.saveFaith, Toast.LENGTH_SHORT).show();
			// After a failed write the preview is restarted, so the user can shoot again.
			startPreview();
			return;
		}
		path = file.getAbsolutePath();
		// A quarter of the camera's size is plenty for the screen.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Each dimension is quartered, so 2560 by 1920 shows as 640 by 480.
		opts.inSampleSize = 4;
		imgSwicher.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length, opts));
		showPicture(true);
	}

	private void showPicture(boolean shown) {
		imgSwicher.setVisibility(shown ? View.VISIBLE : View.GONE);
		btnCamera.setVisibility(shown ? View.GONE : View.VISIBLE);
		btnChongpai.setVisibility(shown ? View.VISIBLE : View.GONE);
		btnUse.setVisibility(shown ? View.VISIBLE : View.GONE);
	}
}
