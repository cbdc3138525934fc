/*
 * Shows a splash animation while a background task asks the server for the newest app version and
 * compares its version code with the installed one. If a newer version exists, an update dialog
 * offers a download through NotificationUpdateActivity or a skip; otherwise, or when the check
 * fails, startup goes straight to autoLogin. autoLogin logs in with the account saved in the
 * "remember" preferences, warms several caches, then opens SectionActivity and starts two
 * services, or opens LoginActivity. isAlive, updateDialog and the static
 * PtouchApplication.isCancledUpdate flag let onPause and onResume hide the offer and show it
 * again.
 */
package com.dalbetra.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.ApkVersionInfo;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.bean.LogParas;
import com.dalbetra.cache.BaseCahche;
import com.dalbetra.cache.DevicesCache;
import com.dalbetra.cache.PetBreedListCache;
import com.dalbetra.cache.UserCahche;
import com.dalbetra.notification.PushService;
import com.dalbetra.service.RegisterService;
import com.dalbetra.task.StartAsyncTask;
import com.dalbetra.utils.DialogUtil;
import com.dalbetra.utils.HttpUtil;
import com.dalbetra.utils.MPermission;
import com.dalbetra.utils.NetworkUtil;
import com.dalbetra.utils.NotificationUtil;
import com.dalbetra.utils.TwoButtonClickDialog;

public class WelcomeActivity extends BaseActivity {
	/**
	 * Request code for the update screen; onActivityResult acts only on a result that carries it.
	 */
	private static final int REQUSET = 1;
	private PtouchApplication app = PtouchApplication.getInstance();
	private HttpUtil httpUtil = new HttpUtil();
	private ApkVersionInfo serviceVersionInfo;
	/**
	 * Built only when the server reports a newer version and no download is running, and null
	 * otherwise, which onPause and onResume test before touching it.
	 */
	private TwoButtonClickDialog updateDialog = null;
	/**
	 * True from onResume until onPause, so it decides whether the update offer can show now or
	 * must wait for the next onResume.
	 */
	private boolean isAlive = false;
	private Context context;
	private ImageView animationView;
	private AnimationDrawable animationDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		NotificationUtil.clearAllNotification(PtouchApplication.getInstance());
		setContentView(R.layout.activity_welcome);
		context = this;
		animationView = (ImageView) findViewById(R.id.animationIV);
		// The cast assumes the image view's drawable is a frame animation; each stop site below
		// also nulls the field, so a later stop site skips it.
		animationDrawable = (AnimationDrawable) animationView.getDrawable();
		animationDrawable.start();
		new StartAsyncTask(new StartAsyncTask.IStartAsyncTask() {
			@Override
			public void onFinish(Object obj) {
				// A null result means no newer version, or no version data on one side, so startup
				// skips the offer and logs in.
				if (obj == null)
					autoLogin();
				else {
					if (animationDrawable != null) {
						animationDrawable.stop();
						animationDrawable = null;
					}
					serviceVersionInfo = (ApkVersionInfo) obj;
					// If a download was already marked in this process, a notice appears instead
					// of a second offer, and its OK continues into auto login.
					if (!app.isDownload()) {
						String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
						MPermission.requestPermission(WelcomeActivity.this,
								permissions);
						String remark = serviceVersionInfo.getRemark();
						StringBuilder sb = new StringBuilder();
						// "&#160" separates the lines of the release notes
						if (remark != null && remark.length() > 0) {
							sb.append("\n");
							for (String line : remark.split("&#160"))
								sb.append(line).append("\n");
						}
						remark = sb.toString();
						// When remark is null or empty the builder stays empty, so the default
						// text from resources fills the dialog; for "Fix A&#160Fix B" the loop
						// gives "\nFix A\nFix B\n".
						if (remark.equals(""))
							remark = context.getResources().getString(
									R.string.updateRead);
						updateDialog = new TwoButtonClickDialog(context);
						updateDialog.setTitle(getString(R.string.system_down_title));
						updateDialog.setContent(remark);
						updateDialog.setCancelable(false);
						updateDialog.setButtonTitle(
								getString(R.string.downLoadVersion),
								getString(R.string.nextDownload));
						updateDialog.setTitleTextSize(20);
						// The first listener starts the download and the second dismisses the
						// offer and goes on to auto login.
						updateDialog.setButtonClick(
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// Without a network the download cannot start, and the
										// notice's OK closes this activity rather than logging in.
										if (!NetworkUtil.isNetworkConnected()) {
											DialogUtil
													.showDialog(
															context,
															getString(R.string.netLinkException),
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																	finish();
																}
															});
											return;
										}
										// These static fields carry title, source URL and target
										// file name to NotificationUpdateActivity; a version name
										// of 2.3 gives the file name "2.3.apk".
										PtouchApplication.downTitle = getResources()
												.getString(
														R.string.system_down_title);
										PtouchApplication.downUrl = serviceVersionInfo
												.getUrl();
										PtouchApplication.downSaveFileName = serviceVersionInfo
												.getVersionName() + ".apk";
										Intent intent = new Intent(
												WelcomeActivity.this,
												NotificationUpdateActivity.class);
										intent.setFlags(AppParameter.FLAG_STARTJUMPFROMWELCOME);
										// The result returns to onActivityResult, which continues
										// into auto login on success.
										startActivityForResult(intent,
												WelcomeActivity.REQUSET);
										// Marking the download sends a later version check in this
										// process to the notice branch at the isDownload test.
										app.setDownload(true);
									}
								}, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										autoLogin();
									}
								});
						if (isAlive) {
							updateDialog.show();
						} else {
							// Away from the screen: onResume shows the offer.
							PtouchApplication.isCancledUpdate = true;
						}
					} else {
						DialogUtil
								.showDialog(
										context,
										getResources()
												.getString(
														R.string.updatingVersion),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												autoLogin();
											}
										});
					}
				}
			}

			@Override
			public Object onExecute(Object... args) throws Exception {
				AppParameter parameter = new AppParameter();
				String clientInfo = httpUtil.sendPost(
						parameter.CLIENTUPDATECHECK_URL, "");
				ErrCodeInfo errCodeInfo = HttpUtil.errAnalysis(clientInfo);
				// A nonzero error code throws, and onException then skips the update check and
				// starts auto login.
				if (errCodeInfo.getErrCode() != 0)
					throw new Exception(errCodeInfo.toString());
				Gson gson = new Gson();
				ApkVersionInfo apkVersionInfo = gson.fromJson(clientInfo,
						ApkVersionInfo.class);
				ApkVersionInfo local = PtouchApplication.apkVersionInfo;
				// With a local version code of 12 and a server code of 13 the server info is
				// returned; with 13 and 13, or when either object is null, the result is null.
				if (apkVersionInfo != null && local != null)
					if (apkVersionInfo.getVersionCode() > local
							.getVersionCode())
						return apkVersionInfo;
					else
						return null;
				else
					return null;
			}

			@Override
			public void onException(String e) {
				autoLogin();
			}
		}).executeOnExecutor(StartAsyncTask.exec);
	}

	private void autoLogin() {
		new StartAsyncTask(new StartAsyncTask.IStartAsyncTask() {
			@Override
			public void onFinish(Object obj) {
				// The cast unboxes the Boolean from onExecute, true only after a login with error
				// code 0; both branches call finish, so this screen leaves the back stack.
				if ((boolean) obj) {
					startService(new Intent(WelcomeActivity.this,
							PushService.class));
					startService(new Intent(WelcomeActivity.this,
							RegisterService.class));
					startActivity(new Intent(WelcomeActivity.this,
							SectionActivity.class));
				} else {
					startActivity(new Intent(WelcomeActivity.this,
							LoginActivity.class).putExtra("AutoLogin", false));
					overridePendingTransition(R.anim.welcome_slide_in_right,
							R.anim.welcome_slide_in_right);
				}
				finish();
			}

			@Override
			public Object onExecute(Object... args) throws Exception {
				Boolean result = false;
				// The three reads take the saved name, password and user type, defaulting to empty
				// strings and type 0.
				String user = getSharedPreferences("remember", Context.MODE_PRIVATE).getString(
						"userName", "");
				String pwd = getSharedPreferences("remember", Context.MODE_PRIVATE).getString(
						"passWord", "");
				int userType = getSharedPreferences("remember", Context.MODE_PRIVATE).getInt(
						"userType", 0);
				// Only when both saved values are empty is login skipped, after a one second wait;
				// if just one is empty the login attempt still runs.
				if (TextUtils.isEmpty(user) && TextUtils.isEmpty(pwd)) {
					Thread.sleep(1000);
				} else {
					PtouchApplication.CurUser = user;
					PtouchApplication.CurUserPsd = pwd;
					PtouchApplication.CurUserType = userType;

					/**
					 * 清除Cache
					 */
					BaseCahche.clear();
					ErrCodeInfo errCodeInfo = null;
					String response;
					// Type 0 logs in with name and password; any other type sends the name and
					// type only.
					if (userType == 0) {
						response = httpUtil.toLogin(new LogParas(
								PtouchApplication.CurUser,
								PtouchApplication.CurUserPsd,
								PtouchApplication.CurUserType));
					} else {
						response = httpUtil.toLogin(new LogParas(
								PtouchApplication.CurUser,
								PtouchApplication.CurUserType));
					}
					errCodeInfo = HttpUtil.errAnalysis(response);
					// A rejected login returns false, which onFinish turns into the login screen.
					if (errCodeInfo.getErrCode() != 0)
						return false;
					// Each cache load has its own try, so one failure neither blocks the others
					// nor turns a successful login into false.
					try {
						DevicesCache.Instance.getDeviceList();
					} catch (Exception e) {
					}
					try {
						UserCahche.Instance.getInfo();
					} catch (Exception e) {
					}
					try {
						UserCahche.Instance.getAvator();
					} catch (Exception e) {
					}
					try {
						PetBreedListCache.Instance
								.getPetBreedList(PtouchApplication.Token);
					} catch (Exception e) {
					}
					Thread.sleep(500);
					result = true;
				}
				return result;
			}

			@Override
			public void onException(String e) {
				// Any exception from the login work ends here: after a one second wait the
				// animation stops and the login screen opens, as for a false result.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
				}
				if (animationDrawable != null) {
					animationDrawable.stop();
					animationDrawable = null;
				}
				startActivity(new Intent(WelcomeActivity.this,
						LoginActivity.class).putExtra("AutoLogin", false));
				overridePendingTransition(R.anim.welcome_slide_in_right,
						R.anim.welcome_slide_in_right);
				finish();
			}
		}).executeOnExecutor(StartAsyncTask.exec);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isAlive = true;
		// An update offer that a pause took down, or that came while away, shows again.
		if (PtouchApplication.isCancledUpdate && updateDialog != null) {
			// The flag is cleared before the dialog is shown, so each deferral leads to one show.
			PtouchApplication.isCancledUpdate = false;
			updateDialog.show();
		}
	}

	@Override
	public void onBackPressed() {
		// Back is handed to PtouchApplication.bpExit in place of the default closing of this
		// screen.
		PtouchApplication.bpExit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for REQUSET continues into auto login; any other result leaves this
		// screen as it is.
		if (requestCode == REQUSET && resultCode == RESULT_OK)
			autoLogin();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isAlive = false;
		if (updateDialog == null)
			return;
		// A dialog that is showing is dismissed and flagged so onResume opens it again; a dialog
		// that was never shown is left alone.
		if (updateDialog.isShowing()) {
			updateDialog.dismiss();
			PtouchApplication.isCancledUpdate = true;
		}
	}
}
