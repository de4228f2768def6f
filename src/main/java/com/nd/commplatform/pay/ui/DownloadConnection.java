/*
 * Declares the callbacks through which download size, percentage and completion reach a listener,
 * each tagged with the download's task id.
 */
package com.nd.commplatform.pay.ui;

/**
 * What AppDownloader tells the one waiting for a download; DownloadTask's progress listener is
 * one.
 */
public class DownloadConnection {
	public interface Callback {
		void onDownloadSize(int taskId, long cur, long max);

		void onDownloadProgress(int taskId, int percent);

		void onDownloadFinish(int taskId, int appId);
	}
}
