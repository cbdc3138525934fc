/*
 * Downloads an APK in a Service on a worker thread, shows its progress in a notification and
 * broadcasts progress and completion. onStartCommand starts at most one thread at a time, and that
 * thread runs download. download calls showNotification first because it creates nm, views and
 * notification, which onProgress then updates and onFinish replaces or cancels. The volatile
 * canceled flag is set by onDestroy on the main thread and read by the copy loop, so stopping the
 * service ends the download after the current read. installIntent is public and static, so it can
 * build the install intent without a service instance.
 */
package com.dalbetra.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载APK：从PtouchApplication.downUrl下载到AppParameter.APK_DIR下的downSaveFileName，
 * 在通知栏显示进度，并广播进度（ACTION_PROGRESS，"progress"为0~100）
 * 和结束（ACTION_FINISH，"success"是否成功，"path"文件路径）
 */
public class DownloadService extends Service {
	public static final String ACTION_PROGRESS = "com.dalbetra.download.progress";
	public static final String ACTION_FINISH = "com.dalbetra.download.finish";
	/**
	 * The progress and finished notifications share this one id, so the finished notification
	 * replaces the progress one in place.
	 */
	private static final int NOTIFICATION_DOWNLOAD_ID = 100;

	/**
	 * Non-null while a download runs. download sets it back to null when it ends, which lets a
	 * later onStartCommand start a new thread.
	 */
	private Thread downThread;
	/** stopService（取消下载、退出程序）时置true，下载线程随之停止 */
	private volatile boolean canceled = false;
	private NotificationManager nm;
	private RemoteViews views;
	private Notification notification;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 已在下载时不重复下载
		if (downThread == null) {
			// The flag is cleared before each new thread, so a value left from an earlier stop
			// cannot end this download at once.
			canceled = false;
			downThread = new Thread() {
				@Override
				public void run() {
					download(PtouchApplication.downUrl, new File(AppParameter.APK_DIR, PtouchApplication.downSaveFileName));
				}
			};
			downThread.start();
		}
		// With START_NOT_STICKY, the system does not recreate the service after its process is
		// killed, so an interrupted download does not restart by itself.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The copy loop sees this before its next read and exits with success false. The partial
		// file is then deleted and the failure path runs.
		canceled = true;
	}

	private void download(String url, File file) {
		showNotification();
		boolean success = false;
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			// mkdirs returns false when the directory already exists; that result is ignored and
			// the download goes on.
			AppParameter.APK_DIR.mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// getContentLength returns -1 when the server sends no length, and then the progress
			// below stays at 0 until the end.
			int total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			// count is a long so count * 100 cannot overflow; with an int, a 30,000,000-byte file
			// would pass the int range at 3,000,000,000.
			long count = 0;
			// Starting at -1 means the first chunk always reports progress, even when it rounds to
			// 0%.
			int last = -1;
			int len;
			// read returns -1 at end of stream, which ends the loop. canceled is checked before
			// every read.
			while (!canceled && (len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
				count += len;
				// Integer percent of bytes written: with total 2,000,000 and count 1,000,000 this
				// gives 100,000,000 / 2,000,000 = 50.
				int progress = total > 0 ? (int) (count * 100 / total) : 0;
				// Only a change in percent updates the notification and sends a broadcast, so
				// there are at most 101 updates instead of one per 8 KB chunk.
				if (progress != last) {
					last = progress;
					onProgress(progress);
				}
			}
			// True only when the loop ended at end of stream. A cancel makes it false, and an
			// exception skips this line, leaving it false.
			success = !canceled;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) out.close();
				if (in != null) in.close();
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		// A failed or cancelled download removes its file, so no truncated APK stays at the target
		// path.
		if (!success) {
			file.delete();
		}
		// The application-wide download flag is cleared before the finish broadcast, so receivers
		// of ACTION_FINISH already see it as false.
		PtouchApplication.isDownload = false;
		onFinish(success, file);
		downThread = null;
		// stopSelf leads to onDestroy, which sets canceled; by now the loop has already ended.
		stopSelf();
	}

	private void showNotification() {
		// These three fields are kept for onProgress and onFinish, which use them without null
		// checks.
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		views = new RemoteViews(getPackageName(), R.layout.download_notification_layout);
		views.setTextViewText(R.id.name, PtouchApplication.downTitle);
		views.setProgressBar(R.id.progressbar, 100, 0, false);
		views.setTextViewText(R.id.tv_progress, getString(R.string.isDownloading));
		notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.applogo)
				.setTicker(PtouchApplication.downTitle)
				.setContent(views)
				.setOngoing(true)
				.build();
		nm.notify(NOTIFICATION_DOWNLOAD_ID, notification);
	}

	private void onProgress(int progress) {
		views.setProgressBar(R.id.progressbar, 100, progress, false);
		views.setTextViewText(R.id.tv_progress, progress + "%");
		// The same Notification, whose RemoteViews were just changed, is posted again under the
		// same id to refresh the progress bar.
		nm.notify(NOTIFICATION_DOWNLOAD_ID, notification);
		sendBroadcast(new Intent(ACTION_PROGRESS).putExtra("progress", progress));
	}

	private void onFinish(boolean success, File file) {
		if (success) {
			// 下载完成：点击通知安装
			PendingIntent pi = PendingIntent.getActivity(this, 0, installIntent(this, file), PendingIntent.FLAG_UPDATE_CURRENT);
			Notification done = new Notification.Builder(this)
					.setSmallIcon(R.drawable.applogo)
					.setContentTitle(PtouchApplication.downTitle)
					.setContentText(getString(R.string.downloadComplete))
					.setContentIntent(pi)
					.setAutoCancel(true)
					.build();
			nm.notify(NOTIFICATION_DOWNLOAD_ID, done);
		} else {
			// After a failure or cancel, the ongoing progress notification is removed and nothing
			// replaces it.
			nm.cancel(NOTIFICATION_DOWNLOAD_ID);
		}
		// The path is sent even when success is false, although the file at that path has already
		// been deleted.
		sendBroadcast(new Intent(ACTION_FINISH).putExtra("success", success).putExtra("path", file.getAbsolutePath()));
	}

	/**
	 * 安装APK的Intent，7.0以上通过FileProvider授权读取
	 */
	public static Intent installIntent(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the context here can be a Service rather than an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(context, "com.dalbetra.file", apk);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(apk);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		return intent;
	}
}
