/*
 * Downloads a new package on a background thread while a custom notification shows the percentage,
 * then hands the file to the system installer through a content URI. onStartCommand builds the
 * notification state that the worker thread and showProgress share, so it must run before any
 * progress call. On failure the notification keeps a failure title and can be dismissed; either
 * way the service stops itself. isNewer compares dotted version strings.
 */
package com.brasadex.activity.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import com.brasadex.R;
import com.brasadex.utils.DownloadManager;

import java.io.File;
import java.io.IOException;

/**
 * 后台下载新版本（extras: app_name 应用名称, down_url 下载地址），
 * 通知栏显示进度（布局 notification_item），下载完成后交给系统安装
 */
public class UpdateService extends Service {

	private static final int NOTIFICATION_ID = 0x100;
	private static final String CHANNEL_ID = "update";
	private NotificationManager notificationManager;
	private Notification.Builder builder;
	private RemoteViews contentView;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String appName = intent.getStringExtra("app_name");
		final String downUrl = intent.getStringExtra("down_url");
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Android 8 and later show no notification without a channel, so one is created there; low
		// importance keeps the frequent progress updates silent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					appName, NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		contentView = new RemoteViews(getPackageName(), R.layout.notification_item);
		contentView.setTextViewText(R.id.notificationTitle, appName + " 正在下载");
		builder.setSmallIcon(android.R.drawable.stat_sys_download).setContent(contentView).setOngoing(true);
		showProgress(0);
		new Thread() {
			@Override
			public void run() {
				try {
					File file = DownloadManager.getFileFromServer(downUrl,
							new DownloadManager.ProgressListener() {
								int lastPercent = -1;

								@Override
								public void onProgress(int downloaded, int total) {
									// Multiplying in long avoids int overflow, since 30,000,000
									// bytes times 100 exceeds the int range. A notification is
									// posted only when the whole percent changes, so the listener
									// posts at most 101; an unknown total (0 or less) shows 0%.
									int percent = total > 0 ? (int) (downloaded * 100L / total) : 0;
									if (percent != lastPercent) {
										lastPercent = percent;
										showProgress(percent);
									}
								}
							});
					notificationManager.cancel(NOTIFICATION_ID);
					Intent install = new Intent(Intent.ACTION_VIEW);
					// From Android 7 a file:// address handed to another app throws, so the
					// installer gets a content:// one that it may read.
					install.setDataAndType(FileProvider.getUriForFile(UpdateService.this,
							getPackageName() + ".fileprovider", file), "application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(install);
				} catch (IOException e) {
					e.printStackTrace();
					contentView.setTextViewText(R.id.notificationTitle, appName + " 下载失败");
					// No longer ongoing, so the failure notice can be swiped away.
					builder.setOngoing(false);
					notificationManager.notify(NOTIFICATION_ID, builder.build());
				}
				stopSelf();
			}
		}.start();
		// Not sticky: if the process is killed the service is not recreated, so an interrupted
		// download is dropped.
		return START_NOT_STICKY;
	}

	/** Whether latest is a newer version than installed, compared number by number: 1.10 is newer than 1.9. */
	public static boolean isNewer(String installed, String latest) {
		// Missing parts count as 0 and the first differing part decides: 2.0 against 1.9.9 gives
		// false, 1.2 against 1.2.0 is equal and gives false; a non-numeric part makes parseInt
		// throw NumberFormatException.
		String[] a = installed.split("\\."), b = latest.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x < y;
			}
		}
		return false;
	}

	private void showProgress(int percent) {
		contentView.setTextViewText(R.id.notificationPercent, percent + "%");
		contentView.setProgressBar(R.id.notificationProgress, 100, percent, false);
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}
}
