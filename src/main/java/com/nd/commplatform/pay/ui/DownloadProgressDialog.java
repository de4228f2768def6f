/*
 * Shows a progress dialog for downloading a named item. The constructor inflates the layout, fills
 * in the title and a placeholder size line, and builds one progress listener that the download
 * side gets through getProgressListener. Progress reports update a size text and a bar that runs
 * from 0 to 100. A failing status, the Cancel button and the Back key all end in the optional
 * CancelCallback followed by cancel().
 */
package com.nd.commplatform.pay.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.commplatform.pay.ui.DownloadTask.DownloadProgressListener;

import java.text.DecimalFormat;

public class DownloadProgressDialog extends AlertDialog {
	private Context context;
	private LayoutInflater inflater;
	private LinearLayout rootLayout;
	private TextView titleView;
	private ProgressBar progressBar;
	private TextView sizeText;
	private Button confirmButton;
	private Button cancelButton;
	private CancelCallback cancelCallback;
	private DownloadProgressListener progressListener;
	private String contentName;

	public interface CancelCallback{
		public void onCancel();
	}
	
	public DownloadProgressDialog(String content, Context context) {
		super(context);
		
		this.context = context;
		this.contentName = content;
		this.inflater = (LayoutInflater)context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		// Each view is looked up from the inflated layout before the helper that uses it, so
		// initSizeText finds sizeText already set and updateTitle finds titleView.
		LinearLayout layout = (LinearLayout) inflater.inflate(ResourceIds.LayoutIds.downloadProgressDialog, null);
		progressBar = (ProgressBar) layout.findViewById(ResourceIds.IdRes.downloadProgress);
		// A maximum of 100 matches the percentage that onProgress computes.
		progressBar.setMax(100);
		titleView = (TextView) layout.findViewById(ResourceIds.IdRes.downloadTitle);
		sizeText = (TextView) layout.findViewById(ResourceIds.IdRes.downloadSize);
		initSizeText();
		createProgressListener();
		cancelButton = (Button) layout.findViewById(ResourceIds.IdRes.downloadCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != cancelCallback) {
				    cancelCallback.onCancel();
				}
				cancel();
			}
		});
		updateTitle();
		setView(layout);
	}
	
	private void initSizeText() {
		Resources resources = context.getResources();
		// Both size placeholders show "--" until the first progress report with a nonzero total.
		String sizeStr = String.format(resources.getString(ResourceIds.ResString.downloadSizeKbKb), "--", "--");
		sizeText.setText(sizeStr);
	}
	
	private void updateTitle() {
		if (null != titleView) {
			Resources res = context.getResources();
			String str = res.getString(ResourceIds.ResString.downloadTitle);
			titleView.setText(String.format(str, contentName));
		}
	}
	
	private void createProgressListener() {
		progressListener = new DownloadProgressListener() {
			
			@Override
			public void onStateChanged(int arg0, int completeStatus) {
				// anything other than 2xx or a 301/302 redirect cancels the download
				if (completeStatus < 200
						|| completeStatus > 299) {
					if (completeStatus != 301
							&& completeStatus != 302) {
						Toast.makeText(context, ResourceIds.ResString.downloadFailed, Toast.LENGTH_SHORT).show();
						if (null != cancelButton) {
							cancelButton.performClick();
						}
					}
				}
			}
			
			@Override
			public void onProgress(int arg0, long currentProcessedSize, long totalSize) {
				// A total of zero skips the whole update, which also keeps the division below from
				// dividing by zero.
				if (0 != totalSize) {
					String sizeStr = null;
					DecimalFormat df = new DecimalFormat("##.##");
					Resources resources = context.getResources();
					// Units switch at 1048576 bytes, so 512000 of 2097152 bytes reads as 500 KB of
					// 2 MB; when the current size has reached that mark but the total has not, no
					// branch matches and the previous text stays.
					if (currentProcessedSize < 1024 * 1024 && totalSize < 1024 * 1024) {
						// KB / KB
						sizeStr = String.format(resources.getString(ResourceIds.ResString.downloadSizeKbKb), 
								df.format((double) currentProcessedSize / 1024), df.format((double) totalSize / 1024));
					} else if (currentProcessedSize < 1024 * 1024 && totalSize >= 1024 * 1024) {
						// KB / M
						sizeStr = String.format(resources.getString(ResourceIds.ResString.downloadSizeKbMb), 
								df.format((double) currentProcessedSize / 1024), df.format((double) totalSize / (1024 * 1024)));
					} else if (currentProcessedSize >= 1024 * 1024 && totalSize >= 1024 * 1024) {
						// M / M
						sizeStr = String.format(resources.getString(ResourceIds.ResString.downloadSizeMbMb), 
								df.format((double) currentProcessedSize / (1024 * 1024)), df.format((double) totalSize / (1024 * 1024)));
					}
					if (null != sizeStr) {
					    sizeText.setText(sizeStr);
					}
					// Multiplying before dividing keeps integer precision: 100 * 512000 / 2097152
					// gives 24.
					long progress = (long)((100 * currentProcessedSize) / totalSize);
					progressBar.setProgress((int) progress);
				}
			}
			
			@Override
			public void onFailed(int id, int reason) {
			}
		};
	}
	
	/**
	 * Returns the single listener built in the constructor, not a new one per call.
	 */
	public DownloadProgressListener getProgressListener() {
		return progressListener;
	}
	
	public void setCancelCallback(CancelCallback callback) {
		cancelCallback = callback;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		// Back runs the cancel callback and then cancel() and returns false; every other key goes
		// to the default dialog handling.
		case KeyEvent.KEYCODE_BACK:
			if (cancelCallback != null) {
				cancelCallback.onCancel();
			}
			cancel();
			break;

		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
}
