/*
 * Runs a download for a service and mirrors its state in a status-bar notification built from
 * RemoteViews. startUpdate stores the request details, cancels any old notification with the same
 * id, builds the views, creates a main-looper handler and binds RequestHandler listeners before
 * sending the request. That order matters because the listeners and startDownload post to the
 * handler, and the handler draws into the views. Every download event becomes a handler message,
 * so all notification updates run on the main thread. On completion the notification's broadcast
 * to ND2VersionUpdateNotify carries the saved file path.
 */
package com.nd.commplatform.pay.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.nd.commplatform.versionupdate.ND2VersionUpdateNotify;

import java.util.Date;

public class VersionUpdateNotifier {
	private final String TAG = "ND2VersionUpdateAct";
	private Context context;
	private final short errorCode = -2099;
	private RequestHandler downloader;
	private String url = null;
	private int downloadId;
	private RemoteViews remoteViews;
	private int notifyId;
	private String savePath = null;
	private String appName;
	/**
	 * Expected size as passed to startUpdate. A negative value means the size is unknown.
	 */
	private int totalSize;
	/**
	 * Derived from totalSize and the latest percentage, not counted from received data.
	 */
	private int downloadedSize;
	private NotificationManager notificationManager;
	private int serviceId;
	private Intent intent;
	private Notification notification = new Notification();
	private Handler handler;
	private Service service;

	private RemoteViews buildRemoteViews(Context context) {
		// Built once. Later calls return the same views, which prepareNotification attaches to the
		// notification.
		if (remoteViews == null) {
			remoteViews = new RemoteViews(context.getPackageName(),
					ResourceIds.LayoutIds.versionUpdateNotification);
			remoteViews.setTextViewText(ResourceIds.IdRes.notificationTitle,
					context.getString(ResourceIds.ResString.downloadingTitle,
					appName == null ? "" : appName));
			// The progress text stays hidden until the first progress message fills it in.
			remoteViews.setViewVisibility(ResourceIds.IdRes.notificationProgressText, View.GONE);
			remoteViews.setProgressBar(ResourceIds.IdRes.notificationProgressBar, 100, 0, false);
			long time = System.currentTimeMillis();
			Date date = new Date(time);
			// Shows the time of day when the timestamp is today, otherwise the date.
			String timeStr = DateUtils.isToday(time) ? DateFormat.getTimeFormat(
					context).format(date) : DateFormat.getDateFormat(context)
					.format(date);
			remoteViews.setTextViewText(ResourceIds.IdRes.notificationTime, timeStr);
		}
		return remoteViews;
	}

	private void bindDownloadListeners() {
		downloader = new RequestHandler();
		downloader.setFinishListener(new RequestHandler.OnFinishListener() {
			@Override
			public void onFinish(int sessionId, int result) {
				if (sessionId == downloadId) {
					sendProgressMessage(2, 100);
					onDownloadComplete(sessionId);
				}
			}
		});

		downloader.setStartListener(new RequestHandler.OnStartListener() {
			@Override
			public void onStart(int sessionId, int result) {
				if (result == 0)
					return;
				
				if (sessionId == downloadId) {
					sendProgressMessage( -1, 0);
					
				}
			}
		});

		downloader.setErrorListener(new RequestHandler.OnErrorListener() {
			@Override
			public void onError(int sessionId, int result, Exception e) {
				if (sessionId == downloadId && result != 0) {
					sendProgressMessage( -1, 0);
				}
			}
		});

		downloader.setResultListener(new RequestHandler.OnResultListener() {
			@Override
			public void onResult(int sessionId, int result) {
				if (sessionId == downloadId) {
					// The result value is used directly as the percentage the handler draws.
					sendProgressMessage(1, result);

				}
			}
		});

	}
	
	/**
	 * Completion only rebinds the handler to downloadId. The finished notification comes from the
	 * message posted just before.
	 */
	private void onDownloadComplete(int downId) {
		registerListener();
	}

	private void sendProgressMessage(int what , int result) {
		Message msg = handler.obtainMessage();
		msg.arg1 = what;
		msg.arg2 = result;
		handler.sendMessage(msg);
	}

	private void registerListener() {
		try {
			RequestManager.getInstance().bindHandler(downloadId, downloader);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	
	private void updateProgressText(Context context) {
		String progress;
		// With no known total, only the downloaded amount is formatted. Otherwise both amounts use
		// the downloadedOfTotal string.
		if (totalSize < 0) {
			progress = String.format(context
					.getString(ResourceIds.ResString.downloadedSize), InputValidator
					.formatSize(downloadedSize));
		} else {
			progress = String
					.format(context.getString(ResourceIds.ResString.downloadedOfTotal),
							InputValidator.formatSize(downloadedSize), InputValidator
									.formatSize(totalSize));
		}

		remoteViews.setViewVisibility(ResourceIds.IdRes.notificationProgressText, View.VISIBLE);
		remoteViews.setTextViewText(ResourceIds.IdRes.notificationProgressText, progress);
	}

	private int startDownload() {
		downloadId = RequestManager.getInstance().sendRequest(url, savePath, false, null, downloader, context);
        // Posts 0% right away so the notification appears before any data arrives.
        sendProgressMessage(1, 0);
		return downloadId;
	}

	private Handler createHandler() {
		handler = new Handler(Looper.getMainLooper()) {
			// arg1: 1 = progress, -1 = failed, 2 = finished
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.arg1) {
				case 1:
					// The value is widened to long before multiplying. A totalSize of 50,000,000
					// at 60% needs 3,000,000,000, which overflows int, while the long path gives
					// 30,000,000.
					downloadedSize = (int) ((long) totalSize * msg.arg2 / 100);
					updateProgressText(context);
					remoteViews.setProgressBar(ResourceIds.IdRes.notificationProgressBar, 100,
							msg.arg2, false);
					prepareNotification();
					// When RequestManager has no connection for downloadId, the notification is
					// removed instead of redrawn.
					if (RequestManager.getInstance().getConnection(downloadId) == null) {
						notificationManager.cancel(notifyId);
					} else {
						notificationManager.notify(notifyId, notification);
					}

					break;
				case -1:
					notificationManager.cancel(notifyId);
					Log.d(TAG, "stop service" );
					break;
				case 2:

					String title = context.getString(
							ResourceIds.ResString.downloadFinishedTitle,
							(appName == null ? "" : appName));
					remoteViews.setTextViewText(ResourceIds.IdRes.notificationTitle, title);
					remoteViews.setProgressBar(ResourceIds.IdRes.notificationProgressBar, 100,
							100, false);
					remoteViews.setViewVisibility(ResourceIds.IdRes.notificationProgressText,
							View.GONE);
					prepareNotification();
					// The extras on the shared intent are overwritten. FLAG_UPDATE_CURRENT with
					// the same request code notifyId makes the broadcast carry the finish flag and
					// the file path taken from the response text.
					intent.putExtra("nd2snsNotifyId", notifyId);
					intent.putExtra("nd2snsSessionid", downloadId);
					intent.putExtra("nd2downfinishFlag", true);
					intent.putExtra("nd2startId", serviceId);
					intent.putExtra("nd2appFilePath", RequestManager.getInstance().getResponseText(downloadId));
					PendingIntent contentIntent = PendingIntent
							.getBroadcast(
									context,
									notifyId, intent,
									PendingIntent.FLAG_UPDATE_CURRENT);
					notification.contentIntent = contentIntent;
					// Switches to the finished-download icon, and the notification cancels itself
					// when tapped.
					notification.icon = android.R.drawable.stat_sys_download_done;
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notificationManager.notify(notifyId, notification);



				default:
					break;
				}

			}
		};
		return handler;

	}

	private void prepareNotification() {
		// Only the first call builds the intent and pending intent, with the finish flag false.
		// Later progress updates reuse them.
		if (intent == null) {
			intent = new Intent(context, ND2VersionUpdateNotify.class);
			intent.setAction("android.intent.nd.sns.commplatform.versionupdate.notify");
			intent.putExtra("nd2snsNotifyId", notifyId);
			intent.putExtra("nd2snsSessionid", downloadId);
			intent.putExtra("nd2downfinishFlag", false);
			intent.putExtra("nd2startId", serviceId);
			PendingIntent contentIntent = PendingIntent
					.getBroadcast(
							context,
							notifyId, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = contentIntent;
			notification.contentView = remoteViews;
			notification.icon = android.R.drawable.stat_sys_download;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
		}
	}

	public int startUpdate(String url, String spath, String appName, int appSize, int notifyId, int serviceId, Service service) {

		// A null URL returns -1 before any state changes or any request is sent.
		if (url == null)
			return -1;

		this.url = url;
		this.savePath = spath;
		this.appName = appName;
		this.totalSize = appSize;
		this.context = service.getApplicationContext();
		this.notifyId = notifyId;
		this.serviceId = serviceId;
		Log.d("ND2VersionUpdateAct's serviceId", String.valueOf(serviceId));
		this.service = service;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels any notification left under this id before drawing a new one.
		notificationManager.cancel(notifyId);
		buildRemoteViews(context);
		createHandler();
		bindDownloadListeners();
		Log.d(TAG, "begins request data!");
		return startDownload();
	}

}
