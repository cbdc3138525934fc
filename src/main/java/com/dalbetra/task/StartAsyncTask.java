/*
 * Runs a caller-supplied job on a background thread while a shared loading dialog is shown, then
 * hands the outcome back on the UI thread. A constructor stores the activity and handler, makes
 * itself the static current task and creates the static dialog if none exists. onPreExecute shows
 * that dialog only when the activity's screen is on top. doInBackground wraps the handler's value
 * or exception message in a TaskErrModle, and onPostExecute dismisses and clears the dialog before
 * calling onFinish or onException. The back key or the home-key receiver dismisses the dialog and
 * cancels a task, and onCancelled clears the dialog so the next task builds a new one.
 */
package com.dalbetra.task;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.dalbetra.application.PtouchApplication;
import com.dalbetra.utils.LoadingDialog;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StartAsyncTask extends AsyncTask<Object, Integer, Object> {

	/**
	 * One dialog is shared by all instances and is created only when null. A task built while
	 * another task's dialog is still open reuses it, and that dialog's key listener still cancels
	 * the task that created it.
	 */
	public static LoadingDialog loadDialog = null;

	public IStartAsyncTask taskHandler = null;

	public Activity activity = null;

	/**
	 * Holds the last task built by an activity-taking constructor; the home-key receiver cancels
	 * only this one.
	 */
	public static StartAsyncTask task = null;

	public static ExecutorService exec = Executors.newFixedThreadPool(10);

	/**
	 * Compares the class name of the top activity in the most recent running task with
	 * activityName. An empty list or a different name gives false.
	 */
	public boolean isActivityRunning(Context context, String activityName) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if (list != null && list.size() > 0) {
			ComponentName cpn = list.get(0).topActivity;
			if (activityName.equals(cpn.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Acts only on ACTION_CLOSE_SYSTEM_DIALOGS broadcasts whose "reason" extra is "homekey". It
	 * then cancels the current task and dismisses and clears the shared dialog.
	 */
	public static BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_HOME_KEY_LONG = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				// TextUtils.equals accepts a null reason, so a broadcast without the extra is
				// ignored.
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					if (task != null) {
						task.cancel(true);
					}
					if (loadDialog != null) {
						loadDialog.dismiss();
						loadDialog = null;
					}
					// 表示按了home键,程序到了后台
				}
			}
		}
	};

	public StartAsyncTask() {
	}

	/**
	 * The dialog can be cancelled by a touch outside it. The back key dismisses it, cancels this
	 * task and consumes the event.
	 */
	public StartAsyncTask(Activity activity, final IStartAsyncTask taskHandler) {
		this.activity = activity;
		// Registering as the current task lets the home-key receiver cancel this instance.
		task = this;
		this.taskHandler = taskHandler;
		if (loadDialog == null) {
			loadDialog = new LoadingDialog(activity);
			loadDialog.setCancelable(true);
			loadDialog.setCanceledOnTouchOutside(true);
			loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
						StartAsyncTask.this.cancel(true);
						return true;
					}
					return false;
				}
			});
		}
	}

	/**
	 * isCancel sets only the cancelable and touch-outside flags. The key listener checks the back
	 * and home keys without consulting it.
	 */
	public StartAsyncTask(Activity activity, final IStartAsyncTask taskHandler,
			boolean isCancel) {
		this.activity = activity;
		task = this;
		this.taskHandler = taskHandler;
		if (loadDialog == null) {
			loadDialog = new LoadingDialog(activity);
			loadDialog.setCancelable(isCancel);
			loadDialog.setCanceledOnTouchOutside(isCancel);
			loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							|| keyCode == KeyEvent.KEYCODE_HOME) {
						dialog.dismiss();
						StartAsyncTask.this.cancel(true);
						return true;
					}
					return false;
				}
			});
		}
	}

	/**
	 * Sets up the dialog exactly like the isCancel constructor called with true.
	 */
	public StartAsyncTask(Activity activity, String order, String model,
			final IStartAsyncTask taskHandler) {
		this.activity = activity;
		task = this;
		this.taskHandler = taskHandler;
		if (loadDialog == null) {
			loadDialog = new LoadingDialog(activity);
			loadDialog.setCancelable(true);
			loadDialog.setCanceledOnTouchOutside(true);
			loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							|| keyCode == KeyEvent.KEYCODE_HOME) {
						dialog.dismiss();
						StartAsyncTask.this.cancel(true);
						return true;
					}
					return false;
				}
			});
		}
	}

	/**
	 * 无模式对话框
	 * 
	 * @param taskHandler
	 */
	public StartAsyncTask(IStartAsyncTask taskHandler) {
		// Leaves activity null and neither sets task nor creates a dialog, so onPreExecute shows
		// nothing. onPostExecute still dismisses and clears any shared dialog left by another
		// task.
		this.taskHandler = taskHandler;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// After cancel, AsyncTask calls this instead of onPostExecute, so no handler callback
		// runs. Nulling the dialog lets the next constructor build one for its own activity.
		if (loadDialog != null) {
			loadDialog.dismiss();
			loadDialog = null;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Nothing is shown when there is no dialog or activity, or when the activity is finishing.
		if (loadDialog != null && activity != null && !activity.isFinishing()) {
			String act = activity.getClass().getSimpleName();
			String currentAct = activity.getLocalClassName();
			// The simple names FunctionActivity and MyActivity are checked against a fixed
			// SectionActivity class name. Any other activity is checked under its
			// getLocalClassName value.
			if (act.equals("FunctionActivity") || act.equals("MyActivity")) {
				currentAct = "com.dalbetra.activity.SectionActivity";
			}
			boolean isRunning = isActivityRunning(
					PtouchApplication.getInstance(), "" + currentAct);

			// A task started while another screen is in front runs without a visible dialog.
			if (isRunning) {
				loadDialog.show();
			}
		}
	}

	@Override
	protected Object doInBackground(Object... params) {

		// Catching here turns any exception into a message for the UI thread. With no handler, the
		// result keeps IsException false and a null Value.
		TaskErrModle errModle = new TaskErrModle();
		errModle.IsException = false;
		if (taskHandler != null) {
			try {
				errModle.Value = taskHandler.onExecute(params);
			} catch (Exception e) {
				errModle.IsException = true;
				errModle.ExceptionMsg = e.getMessage();
			}
		}

		return errModle;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (loadDialog != null) {
			loadDialog.dismiss();
			loadDialog = null;
		}
		// doInBackground always returns a TaskErrModle, so this cast holds.
		TaskErrModle errModle = (TaskErrModle) result;
		if (errModle.IsException) {
			if (taskHandler != null) {
				taskHandler.onException(errModle.ExceptionMsg);
			}
		} else {
			if (taskHandler != null) {
				taskHandler.onFinish(errModle.Value);
			}
		}
	}

	/**
	 * onExecute runs on the background thread, and onFinish or onException runs on the UI thread
	 * after the dialog is dismissed. Neither runs if the task is cancelled.
	 */
	public interface IStartAsyncTask {
		Object onExecute(Object... params) throws Exception;

		void onFinish(Object result);

		void onException(String errMsg);
	}
}
