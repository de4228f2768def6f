/*
 * Downloads an APK behind a progress dialog and, on success, asks the user whether to install it,
 * reporting each outcome to the caller's NdCallbackListener as an integer code. downloadApk builds
 * the target path under external storage and creates the progress dialog. It then hands an
 * AppDownloader the URL together with two listeners: the dialog's progress listener and a
 * completion listener that shows the install prompt. The dialog and its listener live in static
 * fields, so each call replaces those of the previous call, and the completion handler closes
 * whichever dialog is current.
 */
package com.nd.commplatform.pay.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.nd.commplatform.NdCallbackListener;

import java.io.File;

public class DownloadTask {
	/**
	 * Shared by all calls; the completion handler reads it to close the dialog, so it must be
	 * assigned before the download can finish.
	 */
	private static DownloadProgressDialog progressDialog;
	private static DownloadProgressListener listener;
	
	public static final int CODE_FAILED = 8;
	public static final int CODE_CANCELLED = 9;
	public static final int CODE_DONE = 7;
	public static final int CODE_INSTALL_FAILED = 10;
	public static final int CODE_SKIPPED = 11;
	
	/**
	 * Receives state and progress for one download, keyed by the task id that requestDownload
	 * returns.
	 */
	public interface DownloadProgressListener extends DownloadConnection.Callback {
		public void onStateChanged(int taskId, int state);

		public void onProgress(int taskId, long cur, long max);
		
		public void onFailed(int taskId, int reason);

		/** The bytes received so far reach the progress. */
		default void onDownloadSize(int taskId, long cur, long max) {
			// Size updates are forwarded unchanged to onProgress, so an implementation only needs
			// that method to drive a progress bar.
			onProgress(taskId, cur, max);
		}

		/** The percent is worked out from the sizes. */
		default void onDownloadProgress(int taskId, int percent) {
		}

		/** The end of the download is told through the download's callback. */
		default void onDownloadFinish(int taskId, int appId) {
		}
	}
	
	/**
	 * When the user declines the install, mandatory chooses which code is sent; supportSkip is not
	 * read here. A null or blank fileName downloads into the directory itself, otherwise into the
	 * directory plus fileName.
	 */
	public static void downloadApk(final boolean mandatory, final boolean supportSkip, final String url, final Context context,
			final String appName,final int appId,final String fileName,
			final NdCallbackListener<Integer> callback) {
		String name = "";
		if (appName == null || appName.trim().equals("".trim())) {
			name = "".trim();
		} else {
			name = appName;
		}
		AppDownloader downloader = new AppDownloader();
	
		// Final copy so the anonymous listeners can put it into the prompt text.
		final String appLabel = name;
		
		NdCallbackListener<String> downloadListener = new NdCallbackListener<String>() {
			@Override
			public void callback(int resultCode, String filePath) {
				onComplete(resultCode, filePath);
			}

			// A resultCode of 0 means the file arrived and leads to the install prompt; any other
			// value reports CODE_FAILED.
			public void onComplete(int resultCode, final String filePath) {
				if (resultCode == 0) {
					try {
						if ((filePath != null)
								&& (!filePath.trim().equals("".trim()))) {
							String format = context.getString(ResourceIds.ResString.installPromptFormat);
							// The label fills the placeholder in the prompt's format string.
							String message = String.format(format, appLabel);

							AlertDialog.Builder confirmDialog = new AlertDialog.Builder(context)
									.setTitle(ResourceIds.ResString.installPromptTitle)
									.setMessage(message)
									.setPositiveButton(ResourceIds.ResString.installButton,
											new android.content.DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													try {
														Uri uri = Uri.fromFile(new File(
																filePath));
														Intent intent = new Intent(
																android.content.Intent.ACTION_VIEW);
														// Needed because context may not be an Activity, and
														// starting an activity from a non-Activity context
														// requires a new task.
														intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														intent.setDataAndType(
																uri,
																"application/vnd.android.package-archive");
														context.startActivity(intent);
													} catch (Exception e) {
														// Unlike the other reporting paths, this call does
														// not check callback for null first.
														callback.callback(
																0,
																CODE_INSTALL_FAILED);
													}

												}
											})
									.setNegativeButton(ResourceIds.ResString.cancelButton,
											new android.content.DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// 不安装 apk
													if(appName == null && fileName == null){
														File f = new File(filePath);
														if(f.exists()){
															f.delete();
														}
													}
													if (callback != null) {
														if (mandatory) {
															callback.callback(
																	0,
																	CODE_SKIPPED);
														} else {
															callback.callback(
																	0,
																	CODE_CANCELLED);
														}
													}
												}
											});
							AlertDialog dialog = confirmDialog.show();
							// Stops a tap outside the prompt from dismissing it without a button
							// choice.
							dialog.setCanceledOnTouchOutside(false);
						}
					} catch (Exception e) {
						// after catch, callback normally
					}
					// CODE_DONE is sent as soon as the prompt is shown, before the user answers,
					// so a skipped, cancelled or install-failed code may follow it later.
					if (callback != null) {
						callback.callback(0,
								CODE_DONE);
					}
				} else {
					if (callback != null) {
						callback.callback(
								0,
								CODE_FAILED);
					}
				}

				// Runs on both success and failure, and closes the dialog held in the static
				// field, which belongs to the latest call.
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				
			}
		};

		String initPath = Environment.getExternalStorageDirectory().getPath();
		String path = null;
		if (initPath == null || initPath.equals("")) {
			// Fallback root when external storage reports no path; files then go under
			// /sdcard/ndcommplatform/downapp/.
			initPath = "/sdcard";
		}

		path = initPath + "/ndcommplatform/downapp/";
		progressDialog = new DownloadProgressDialog(name,context);
		// Taken from the new dialog so that progress reported by the downloader drives this
		// dialog.
		listener = progressDialog.getProgressListener();
		int taskId = 0;
		if(fileName == null||fileName.trim().equals("".trim()) ){
			taskId = downloader.requestDownload(appId,
				url, path, context, downloadListener, listener);
		}else{
			taskId = downloader.requestDownload(appId,
					url, path+fileName, context, downloadListener, listener);
		}
		
		final int tId = taskId;
		progressDialog.setCancelCallback(new DownloadProgressDialog.CancelCallback() {
			@Override
			public void onCancel() {
				// When the user cancels from the progress dialog, the task id is bound to a new
				// RequestHandler in the shared RequestManager before the caller is told.
				RequestManager.getInstance().bindHandler(tId, new RequestHandler());
				if (callback != null) {
					if (mandatory) {
						callback.callback(0, 2);
					} else {
						callback.callback(0, 3);
					}
				}
			}
		});
		// Shown only after the cancel callback is set, so a cancel always has a handler.
		progressDialog.show();
		
	}
	

	/**
	 * These instance accessors work on the static field, so they read or replace the one listener
	 * shared by every instance and call.
	 */
	public DownloadProgressListener getListener() {
		return listener;
	}

	public void setListener(DownloadProgressListener listener) {
		DownloadTask.listener = listener;
	}
}
