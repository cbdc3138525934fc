/*
 * Screen that starts and tracks an APK download carried out by DownloadService. onCreate registers
 * a receiver for the service's progress and finish broadcasts, then starts the service. The
 * receiver moves the progress bar; when the download ends, it clears the application's download
 * flag and shows either an error dialog or an install prompt. The background button only closes
 * the screen and leaves the service running, while cancel stops the service and clears the flag.
 */
package com.dalbetra.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.notification.DownloadService;
import com.dalbetra.utils.DialogUtil;
import com.dalbetra.utils.ThemeUtil;
import com.dalbetra.utils.ToastUtil;

import java.io.File;

/**
 * 下载更新：启动DownloadService下载PtouchApplication.downUrl，显示进度，下载完成后提示安装。
 * 可转入后台下载（进度留在通知栏）或取消下载。
 * 欢迎界面启动时（FLAG_STARTJUMPFROMWELCOME）离开本界面返回RESULT_OK，欢迎界面继续登录。
 * 登录前也会打开，所以不继承BaseActivity（它在没有Token时关闭界面）。
 */
public class NotificationUpdateActivity extends Activity implements View.OnClickListener {
	private Context mContext;
	private ProgressBar pbLoad;
	private TextView tvProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.changeToTheme(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notification_update);
		mContext = this;

		((TextView) findViewById(R.id.downdigaotitle)).setText(PtouchApplication.downTitle);
		pbLoad = (ProgressBar) findViewById(R.id.pb_updateLoad);
		tvProgress = (TextView) findViewById(R.id.currentPos);
		tvProgress.setText(getString(R.string.isDownloading));
		Button btnBackground = (Button) findViewById(R.id.btn_down);
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnBackground.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		// A bitmask test: the flag counts when all its bits are set in the intent's flags. The
		// result is set once here, so every way of leaving reports RESULT_OK to the welcome
		// screen.
		if ((getIntent().getFlags() & AppParameter.FLAG_STARTJUMPFROMWELCOME) == AppParameter.FLAG_STARTJUMPFROMWELCOME) {
			setResult(RESULT_OK);
		}

		IntentFilter filter = new IntentFilter(DownloadService.ACTION_PROGRESS);
		filter.addAction(DownloadService.ACTION_FINISH);
		// Registered before the service starts, so its first broadcasts are not missed.
		registerReceiver(downloadReceiver, filter);
		startService(new Intent(this, DownloadService.class));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate; later broadcasts no longer reach the closed
		// screen.
		unregisterReceiver(downloadReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_down: // 后台下载
			finish();
			break;
		case R.id.btnCancel: // 取消下载
			stopService(new Intent(this, DownloadService.class));
			PtouchApplication.getInstance().setDownload(false);
			finish();
			break;
		}
	}

	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (DownloadService.ACTION_PROGRESS.equals(intent.getAction())) {
				// The value is shown with a percent sign, e.g. 42 ends the text as 42%; a missing
				// extra reads as 0.
				int progress = intent.getIntExtra("progress", 0);
				pbLoad.setProgress(progress);
				tvProgress.setText(getString(R.string.currentProgress) + progress + "%");
				return;
			}
			// Any broadcast other than progress is treated as the finish message, so the download
			// flag is cleared whether or not the download succeeded.
			PtouchApplication.getInstance().setDownload(false);
			// A missing success extra counts as a failure.
			if (!intent.getBooleanExtra("success", false)) {
				DialogUtil.showDialog(mContext, getString(R.string.netLinkException), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
				return;
			}
			pbLoad.setProgress(100);
			tvProgress.setText(getString(R.string.downloadComplete));
			// The path extra names the downloaded APK. The first dialog button tries to install
			// it, and the second only closes the screen.
			final File apk = new File(intent.getStringExtra("path"));
			DialogUtil.ShowDialog(mContext, getString(R.string.downloadComplete), false, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					try {
						startActivity(DownloadService.installIntent(mContext, apk));
					} catch (ActivityNotFoundException e) {
						ToastUtil.textToastBottom(mContext, getString(R.string.installFileManager), Toast.LENGTH_SHORT);
					}
					finish();
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
		}
	};
}
