/*
 * Runs the live-interaction screen for one device. It shows video from a shared App object in a
 * container layout and lets the user pick a camera mode (close, one-way or two-way). It also
 * changes the device volume and sends feed, whistle and video-play commands to the device-control
 * URL. Each command runs through StartAsyncTask: onExecute builds a DeviceParaInfo from the
 * session token and the device's OpenID, serializes it with Gson and posts it, and onFinish reads
 * the reply's error code and shows a toast. The portrait and landscape controls share one set of
 * fields, which portritInit or landInit rebinds, while changeSpace resizes the video area.
 * onCreate resets App and hands it this screen, the container and four callbacks; onDestroy
 * releases App only if this screen still owns it.
 */
package com.dalbetra.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.DeviceParaInfo;
import com.dalbetra.bean.DeviceStateInfo;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.bean.LoginInfo;
import com.dalbetra.bean.VideoPlayTypeAndName;
import com.dalbetra.bean.VideoSet;
import com.dalbetra.bean.WebRtcPara;
import com.dalbetra.cache.DeviceStateCache;
import com.dalbetra.cache.VideoListCache;
import com.dalbetra.gallery.CameraListPopupWindow;
import com.dalbetra.task.StartAsyncTask;
import com.dalbetra.task.StartAsyncTask.IStartAsyncTask;
import com.dalbetra.utils.DialogUtil;
import com.dalbetra.utils.HttpUtil;
import com.dalbetra.utils.SingleChoiceDoDialog;
import com.dalbetra.utils.ToastUtil;

import fm.SingleAction;
import fm.android.conference.webrtc.App;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements View.OnClickListener so that one onClick method can route taps from both the portrait
 * and the landscape controls by view id.
 */
public class InteractActivity extends BaseActivity implements View.OnClickListener{
	private final String TAG = "InternetActivity";
	/**
	 * Static, so every instance of this screen shares it. onCreate reassigns it and hands it to
	 * App, and when the camera state drops to 0 all of its child views are removed.
	 */
	private static LinearLayout container;
	private LinearLayout layout, radio, programe, landLayout, programe1, bottom;
	private RelativeLayout videoLayout, top;
	private Button btn_grid, btn_back;
	private ImageView lv_feed1, lv_photo1, lv_playVideo1, lv_whistle1, animal;
	private LinearLayout lv_feed, lv_photo, lv_playVideo, lv_whistle;
	private RadioButton radio_close, radio_single, radio_bothway;
	/**
	 * This instance supplies the command codes and the device-control URL used in every request;
	 * the gallery folder is read from the static AppParameter.GALLERY_FILE instead.
	 */
	private AppParameter appParameter = new AppParameter();
	private SeekBar sb_volume;
	private App app;
	private AnimationDrawable animation;
	/**
	 * -1 means no volume has been chosen yet. onProgressChanged keeps it current, portritInit and
	 * landInit copy it onto the newly bound bar, and the volume request posts it as a string.
	 */
	private int volume_set = -1;
	/**
	 * The bar's progress when a drag starts; if the volume request fails, the bar is put back to
	 * this value.
	 */
	private int volume_start;
	private SingleChoiceDoDialog mSingleChoiceDoDialog;
	private Context context;
	private HttpUtil httpUtil = new HttpUtil();
	private Gson gson = new Gson();
	/**
	 * Rebuilt on every request, just before it is serialized, and never read again afterwards.
	 */
	private DeviceParaInfo volumeInfo, paraInfo, ctrlInfo;
	private VideoPlayTypeAndName playContent;
	private String[] deviceNames = null, urlNames = null;
	private LoginInfo curDevice = null;
	/**
	 * Filled when the video list loads; playVideos uses it to map a chosen display name back to
	 * the video's own name.
	 */
	private List<VideoSet> videoList;
	private Handler handler = new Handler();
	private InteractCameraPopupWindow cameraPopupWindow;
	private CameraListPopupWindow cameraListPopupWindow;
	private boolean isShow = false;
	private IntentFilter filter;
	/**
	 * Created in onCreate if it is absent; mkdir creates only the last path level.
	 */
	File garelly = new File(Environment.getExternalStorageDirectory(),
			"/DalbeTra");
	/**
	 * Holds 0 when no first tap is pending. It is set by the first tap on the video layout and
	 * cleared either by the second tap or by a background thread after 500 ms.
	 */
	private long fist_click_time;// 双击事件判断
	// 2 表示竖屏, 1 表示横屏
	private int rotationFlag = -1;
	private int shortSide;
	/**
	 * Set on a double tap that switches orientation and cleared one second later by runnable, so a
	 * second toggle within that second only shows a toast.
	 */
	private boolean potritToLand = false;
	private long linkPassTime = 0;
	private boolean isLinkedVideo = true;
	private IntentFilter videoFilter;
	private int i = 0;
	WebRtcPara webRtcPara;
	DeviceStateInfo ds;

	private static boolean signallingStarted = false;
	private static boolean localMediaStarted = false;
	private static boolean conferenceStarted = false;

	/**
	 * Every step runs inside one try block. Any exception shows its message and closes the screen,
	 * so a failure part-way leaves no half-built screen open.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 控制屏幕不进入黑屏状态
			// A window feature must be requested before setContentView, which is why this comes
			// first.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.activity_interact);
			// The screen starts locked to portrait; only toLandspace and onBackPressed change the
			// requested orientation later.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
			DisplayMetrics dm = new DisplayMetrics();
	        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
	        int width = dm.widthPixels;
	        int height = dm.heightPixels;
	        // shortSide keeps the shorter screen side so the sizes in changeSpace use the same base in
	        // both orientations; on a 720x1280 screen shortSide is 720.
	        shortSide = height>width?width:height;
			
			if(!garelly.exists()){
				garelly.mkdir();
			}
			Intent intent = this.getIntent();
			// The chosen device arrives as JSON in the "curDevice" extra, and every later command
			// reads its OpenID or DeviceCode.
			curDevice = gson.fromJson(intent.getStringExtra("curDevice"),
					LoginInfo.class);

			// Lets other code close this screen by broadcasting this action. The receiver is
			// removed in onDestroy.
			filter = new IntentFilter("CloseVideoAndFinishActivity");
			registerReceiver(mReceiver, filter);
			animal = (ImageView) findViewById(R.id.inter_animation);
			// The cast requires the image's drawable to be an AnimationDrawable; any other type
			// throws, and the catch below then closes the screen.
			animation = (AnimationDrawable) animal.getDrawable();// 获得该动画
			context = this;
			layout = (LinearLayout) findViewById(R.id.layout);
			btn_back = (Button) findViewById(R.id.btn_reback);
			btn_grid = (Button) findViewById(R.id.btn_griaview);
			videoLayout = (RelativeLayout) findViewById(R.id.ll_inter_video);
			// Matches the portrait request above. portritInit must run here because the task below
			// writes to sb_volume.
			rotationFlag = 2;
			portritInit();
			bottom = (LinearLayout) findViewById(R.id.ll_inter_bottom);
			top = (RelativeLayout) findViewById(R.id.rl_inter_top);
			layout.setOnClickListener(this);
			btn_back.setOnClickListener(this);
			btn_grid.setOnClickListener(this);
			
			container = (LinearLayout)findViewById(R.id.container);
			
			// Reads the cached device state on the executor and seeds the volume bar when it
			// returns.
			new StartAsyncTask(new IStartAsyncTask() {

				@Override
				public void onFinish(Object result) {
					DeviceStateInfo deviceState = (DeviceStateInfo)result;
					if(deviceState!=null){
						// setProgress fires onProgressChanged, which records volume_set, but not
						// onStopTrackingTouch, so seeding the bar posts nothing to the server.
						sb_volume.setProgress(deviceState.getVolume());
					}
				}

				@Override
				public Object onExecute(Object... params) throws Exception {
					return DeviceStateCache.Instance.getDeviceState1(curDevice.getDeviceCode(),curDevice.getOpenID());
				}

				@Override
				public void onException(String msg) {
					ToastUtil.textToastBottom(context, msg, Toast.LENGTH_SHORT);
				}
				
			}).executeOnExecutor(StartAsyncTask.exec);
			
			app = App.getInstance();
			// App is a shared instance, so it is reset before this screen takes it over. runUI is
			// what onDestroy later checks to decide whether to release it.
			app.reset();
			app.runUI = this;
			app.curDev = curDevice;
			app.container = container;
			
			// App may call this off the UI thread, hence runOnUiThread. "netErr" and "waiting" are
			// mapped to localized text, any other message is shown as is, and null or empty
			// messages are ignored.
			app.errCaller = new SingleAction<String>() {

				@Override
				public void invoke(final String error) {
					if (error != null && !error.equals("")) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String rsString;
								if (error.equals("netErr")) {
									rsString = getResources().getString(
											R.string.netException);
								} else if(error.equals("waiting")){
									rsString = getResources().getString(
											R.string.click_quick);
								}else {
									rsString = error;
								}

								ToastUtil.textToastBottom(PtouchApplication
										.getInstance(), rsString, Toast.LENGTH_SHORT);
							}
						});
					}
				}
			};// 注册处理界面响应的方法
			// Maps "0", "1" and "2" to the camera modes and checks the matching radio button; any
			// other string becomes -1, which matches no case and changes nothing.
			app.stateChangeCaller = new SingleAction<String>() {// 注册处理界面响应的方法

				@Override
				public void invoke(final String sstate) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int state;
							switch (sstate) {
							case "0":
								state = 0;
								break;
							case "1":
								state = 1;
								break;
							case "2":
								state = 2;
								break;
							default:
								state = -1;
								break;
							}
							switch (state) {
							// State 0 hides the loading animation and clears the video views.
							// toLandspace toggles orientation, so in landscape it brings the
							// screen back to portrait.
							case 0:
								radio_close.setChecked(true);
								animal.setVisibility(View.GONE);
								animation.stop();
								if (container != null) {
									container.removeAllViews();
								}
								if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
									toLandspace();
								}
								break;

							case 1:
								radio_single.setChecked(true);
								break;
							case 2:
								radio_bothway.setChecked(true);
								break;
							}
						}
					});
				}
			};// 注册处理界面响应的方法

			// startCaller shows and starts the loading animation; completeCaller below hides and
			// stops it.
			app.startCaller = new SingleAction<String>() {// 注册处理界面响应的方法

				@Override
				public void invoke(String s) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							animal.setVisibility(View.VISIBLE);
							animation.start();
						}
					});
				}
			};// 注册处理界面响应的方法

			app.completeCaller = new SingleAction<String>() {

				@Override
				public void invoke(String s) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							animal.setVisibility(View.GONE);
							animation.stop();
						}
					});
				}
			};// 注册处理界面响应的方法

		} catch (Exception e) {
			ToastUtil.textToastBottom(context, e.getMessage(),Toast.LENGTH_SHORT);
			this.finish();
		}
	}

	/**
	 * 竖屏初始化
	 */
	public void portritInit() {
		// 控件引用
		sb_volume = (SeekBar) findViewById(R.id.sb_volume);
		// Binds the shared control fields to the portrait views, at startup and each time
		// changeSpace returns to portrait, so listeners are attached again each time. Close starts
		// checked, and changeSpace later corrects the check from App's state.
		radio_close = (RadioButton) findViewById(R.id.rbt_close);
		radio_close.setChecked(true);
		radio_single = (RadioButton) findViewById(R.id.rbt_single);
		radio_bothway = (RadioButton) findViewById(R.id.rbt_bothway);
		radio = (LinearLayout) findViewById(R.id.ll_inter_radio);
		programe = (LinearLayout) findViewById(R.id.ll_inter_programe);
		lv_feed = (LinearLayout) findViewById(R.id.lv_feed);
		lv_photo = (LinearLayout) findViewById(R.id.lv_photo);
		lv_playVideo = (LinearLayout) findViewById(R.id.lv_plan_vedio);
		lv_whistle = (LinearLayout) findViewById(R.id.lv_whistle);

		// 监听
		lv_whistle.setOnClickListener(this);
		lv_feed.setOnClickListener(this);
		lv_photo.setOnClickListener(this);
		lv_playVideo.setOnClickListener(this);
		radio_close.setOnClickListener(this);
		radio_single.setOnClickListener(this);
		radio_bothway.setOnClickListener(this);
		// 跟随增加setOnSeekBarChangeListener
		sb_volume.setMax(15);
		if (volume_set != -1) {
			sb_volume.setProgress(volume_set);

		}
		// Start of a drag records volume_start, each move records volume_set, and lifting the
		// finger posts volume_set. On failure the bar goes back to volume_start, which through
		// onProgressChanged also resets volume_set.
		SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
				// 当手指离开滑动条时, 获取这时的 progress 并提交给服务器修改设备音量

				new StartAsyncTask(InteractActivity.this,
						new IStartAsyncTask() {

							@Override
							public void onFinish(Object result) {

								ToastUtil.textToastBottom(context,
										(getResources()
												.getString(R.string.succedSetVolume)),Toast.LENGTH_SHORT);

							}

							@Override
							public Object onExecute(Object... params)
									throws Exception {
								// volume_set is read when the task runs in the background and sent
								// as text, so a progress of 7 goes out as "7" with the GETVOLUME
								// command code.
								volumeInfo = new DeviceParaInfo(
										PtouchApplication.Token,
										curDevice.getOpenID(),
										appParameter.GETVOLUME,
										volume_set + "");
								String vSet = gson.toJson(volumeInfo);// 将volumeInfo序列化为json

								String result = httpUtil.safetySendPost(
										appParameter.DEVCTRL_URL, vSet);
								ErrCodeInfo er = HttpUtil.errAnalysis(result);
								// A nonzero error code is thrown as an exception so that
								// onException restores the bar instead of onFinish reporting
								// success.
								if (er.getErrCode() != 0) {
									throw new Exception(er.toString());
								}
								DeviceStateInfo deviceState;
								// Updates the cached state so later reads show the new volume. A
								// failure here is swallowed, because the device has already
								// accepted the change.
								try {
									deviceState = DeviceStateCache.Instance.getDeviceState1(curDevice.getDeviceCode(), curDevice.getOpenID());
									deviceState.setVolume(volume_set);
								} catch (Exception e) {
									
								}
								return null;
							}

							@Override
							public void onException(String msg) {
								// 当没有设置好时把当前的进度返回

								seekBar.setProgress(volume_start);
								ToastUtil
										.textToastBottom(context, msg + "",Toast.LENGTH_SHORT);
							}

						}).executeOnExecutor(StartAsyncTask.exec);

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				volume_start = seekBar.getProgress();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				volume_set = progress;

			}
		};
		sb_volume.setOnSeekBarChangeListener(mSeekBarChangeListener);

	}

	/**
	 * Mirrors portritInit for the landscape views. In this layout the command buttons are
	 * ImageViews, and no radio button is checked here; changeSpace sets the check afterwards.
	 */
	public void landInit() {
		// 控件引用

		sb_volume = (SeekBar) findViewById(R.id.sb_volume1);
		radio_close = (RadioButton) findViewById(R.id.rbt_close1);
		radio_single = (RadioButton) findViewById(R.id.rbt_single1);
		radio_bothway = (RadioButton) findViewById(R.id.rbt_bothway1);
		landLayout = (LinearLayout) findViewById(R.id.radio_group1);
		programe1 = (LinearLayout) findViewById(R.id.ll_inter_programe1);

		lv_feed1 = (ImageView) findViewById(R.id.lv_feed1);
		lv_photo1 = (ImageView) findViewById(R.id.lv_photo1);
		lv_playVideo1 = (ImageView) findViewById(R.id.lv_plan_vedio1);
		lv_whistle1 = (ImageView) findViewById(R.id.lv_whistle1);

		// 监听
		lv_whistle1.setOnClickListener(this);
		lv_feed1.setOnClickListener(this);
		lv_photo1.setOnClickListener(this);
		lv_playVideo1.setOnClickListener(this);
		radio_close.setOnClickListener(this);
		radio_single.setOnClickListener(this);
		radio_bothway.setOnClickListener(this);

		// 跟随增加setOnSeekBarChangeListener
		sb_volume.setMax(15);
		if (volume_set != -1) {
			sb_volume.setProgress(volume_set);

		}
		// Same drag-then-post flow as the portrait bar, writing to the same volume_set and
		// volume_start fields.
		SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
				// 当手指离开滑动条时, 获取这时的 progress 并提交给服务器修改设备音量
				new StartAsyncTask(InteractActivity.this,
						new IStartAsyncTask() {

							@Override
							public void onFinish(Object result) {

								ToastUtil.textToastBottom(context,
										(getResources()
												.getString(R.string.succedSetVolume)),Toast.LENGTH_SHORT);

							}

							@Override
							public Object onExecute(Object... params)
									throws Exception {
								volumeInfo = new DeviceParaInfo(
										PtouchApplication.Token,
										curDevice.getOpenID(),
										appParameter.GETVOLUME,
										volume_set + "");
								String vSet = gson.toJson(volumeInfo);// 将volumeInfo序列化为json

								String result = httpUtil.safetySendPost(
										appParameter.DEVCTRL_URL, vSet);
								ErrCodeInfo er = HttpUtil.errAnalysis(result);
								if (er.getErrCode() != 0) {
									throw new Exception(er.toString());
								}
								DeviceStateInfo deviceState;
								try {
									deviceState = DeviceStateCache.Instance
											.getDeviceState1(
													curDevice.getDeviceCode(),
													curDevice.getOpenID());
									deviceState.setVolume(volume_set);
								} catch (Exception e) {
								}
								return null;
							}

							@Override
							public void onException(String msg) {
								// 当没有设置好时把当前的进度返回

								seekBar.setProgress(volume_start);
								ToastUtil
										.textToastBottom(context, msg + "",Toast.LENGTH_SHORT);
							}

						}).executeOnExecutor(StartAsyncTask.exec);

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				volume_start = seekBar.getProgress();

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				volume_set = progress;

			}
		};
		sb_volume.setOnSeekBarChangeListener(mSeekBarChangeListener);

	}

	/**
	 * 统计目标文件夹内.jpg文件的个数
	 * 
	 * @param folder
	 *            目标文件夹
	 * @return .jpg文件数量减一, 文件夹无法读取时为-1
	 */
	private int getJpgCount(File folder) {
		// An empty folder also gives -1, the same as an unreadable one. The name test is
		// case-sensitive, so a.jpg, b.JPG and c.png give a count of one and a return of 0.
		int results = -1;
		File[] files = folder.listFiles();
		if (files != null) {
			boolean judge;
			for (int i = 0; i < files.length; i++) {
				String filename = files[i].getName();

				judge = files[i].isFile();
				judge = (filename.endsWith(".jpg") & judge);
				if (judge)
					results++;
			}
		}
		return results;
	}

	/**
	 * 当且仅当版本大于42时，供纸判断返回错误码后实行弹框判断，选择是否强制供纸
	 */
	public void forceFeed() {
		// Asks for confirmation. On OK it posts IMFEED with the value "1", where the normal feed
		// sends an empty value; Cancel only closes the dialog.
		DialogUtil.ShowDialog(InteractActivity.this,
				getResources().getString(R.string.forceFeedNotice),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new StartAsyncTask(InteractActivity.this,
								new IStartAsyncTask() {

									@Override
									public void onFinish(Object result) {
										// The reply is parsed here rather than in onExecute, so a
										// server error shows as a toast instead of reaching
										// onException.
										ErrCodeInfo er = HttpUtil
												.errAnalysis((String) result);
										if (er.getErrCode() != 0) {
											ToastUtil.textToastBottom(context,
													er.toString(),Toast.LENGTH_SHORT);
										} else {
											ToastUtil
													.textToastBottom(
															context,
															(getResources()
																	.getString(R.string.succedFeed)),Toast.LENGTH_SHORT);
										}
									}

									@Override
									public Object onExecute(Object... params)
											throws Exception {
										ctrlInfo = new DeviceParaInfo(
												PtouchApplication.Token,
												curDevice.getOpenID(),
												appParameter.IMFEED, "1");
										String vSet = gson.toJson(ctrlInfo);// 将ctrlInfo序列化为json

										String result = httpUtil.safetySendPost(
												appParameter.DEVCTRL_URL, vSet);
										return result;
									}

									@Override
									public void onException(String msg) {
										ToastUtil
												.textToastBottom(context, msg+"",Toast.LENGTH_SHORT);
									}

								}).executeOnExecutor(StartAsyncTask.exec);
					}

				}, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
	}

	// 点击事件处理
	public void onClick(View v) {
		switch (v.getId()) {
		// Posts IMFEED with an empty value. The reply is then checked in onFinish.
		case R.id.lv_feed:
		case R.id.lv_feed1:
			// 送料
			new StartAsyncTask(this, new IStartAsyncTask() {

				@Override
				public void onFinish(Object result) {
					ErrCodeInfo er = HttpUtil.errAnalysis((String) result);
					// Error 2006 from a device whose version is above 42 offers a forced feed; any
					// other nonzero code is shown as an error, and 0 means success.
					if (curDevice.getVersion() > 42
							&& er.getErrCode() == 2006) {
						forceFeed();// 提示是否要强制弹出显示框
					} else if (er.getErrCode() != 0) {
						ToastUtil.textToastBottom(context, er.toString(),Toast.LENGTH_SHORT);
					}else{
						ToastUtil
						.textToastBottom(
								context,
								(getResources().getString(R.string.succedFeed)),Toast.LENGTH_SHORT);
					}
				}

				@Override
				public Object onExecute(Object... params) throws Exception {
					ctrlInfo = new DeviceParaInfo(PtouchApplication.Token,
							curDevice.getOpenID(), appParameter.IMFEED,
							"");
					String vSet = gson.toJson(ctrlInfo);// 将ctrlInfo序列化为json

					String result = httpUtil.safetySendPost(
							appParameter.DEVCTRL_URL, vSet);
					return result;
				}

				@Override
				public void onException(String msg) {
					ToastUtil.textToastBottom(context, msg+"",Toast.LENGTH_SHORT);
				}

			}).executeOnExecutor(StartAsyncTask.exec);

			break;
		case R.id.lv_photo:
		case R.id.lv_photo1:
			// 快照
			try {
				// getJpgCount returns the .jpg count minus one, so shooting is refused once the gallery
				// folder holds 202 or more .jpg files.
				if (getJpgCount(AppParameter.GALLERY_FILE) > 200) {
					ToastUtil.textToastBottom(context, getResources().getString(
							R.string.gallery_empty),Toast.LENGTH_SHORT);
				} else {
					// isShow stays true while the 300 ms preview popup is up, so a second tap in
					// that time is refused.
					if (!isShow) {
						takePhoto();
					} else {
						ToastUtil.textToastBottom(context, 
								getResources().getString(R.string.click_quick),Toast.LENGTH_SHORT);
					}
				}
			} catch (Exception e) {
				ToastUtil.textToastBottom(context, e.getMessage(),Toast.LENGTH_SHORT);
			}

			break;

		case R.id.lv_plan_vedio:
		case R.id.lv_plan_vedio1:
			// 播放视频列表
			new StartAsyncTask(this, new IStartAsyncTask() {

				@Override
				public Object onExecute(Object... params) throws Exception {
					List<VideoSet> videoList = VideoListCache.Instance
							.getVideoList(curDevice.getDeviceCode(),
									curDevice.getOpenID());
					if (videoList == null) {
						videoList = new ArrayList<VideoSet>();
					}
					return videoList;
				}

				@Override
				public void onFinish(Object result) {
					// Stored in the field because playVideos needs the list later to turn a chosen
					// display name back into a video name.
					videoList = (List<VideoSet>) result;
					if (videoList != null) {
						deviceNames = new String[videoList.size() + 2];
						for (int i = 0; i < videoList.size(); i++) {
							// Names of type "N" get the webSuffix appended, and playVideos spots
							// them by a trailing ']'. With videos A of type N and B of type V, the
							// items are A plus the suffix, B, close all and cancel.
							if (videoList.get(i).getType().equals("N")) {
								deviceNames[i] = videoList.get(i).getName()
										+ getResources().getString(
												R.string.webSuffix);
								String content = videoList.get(i).getContent();
								Log.i("我的测试",
										"name: " + videoList.get(i).getName()
												+ "content：" + content
												+ "type：" + videoList.get(i).getType());
							} else {
								deviceNames[i] = videoList.get(i).getName();
							}
						}
						deviceNames[videoList.size()] = getResources()
								.getString(R.string.CloseAllVideos);
						deviceNames[videoList.size() + 1] = getResources()
								.getString(R.string.Cancel);

						playVideos(deviceNames);
					}
				}

				@Override
				public void onException(String msg) {
					ToastUtil.textToastBottom(context, msg+"",Toast.LENGTH_SHORT);
				}

			}).executeOnExecutor(StartAsyncTask.exec);
			break;
		case R.id.lv_whistle:
		case R.id.lv_whistle1:
			// 鸣笛
			new StartAsyncTask(this, new IStartAsyncTask() {

				@Override
				public void onFinish(Object result) {
					// Same reply handling as feed, except there is no forced-feed case.
					ErrCodeInfo er = HttpUtil.errAnalysis((String) result);
					if (er.getErrCode() != 0) {
						ToastUtil.textToastBottom(context, er.toString(),Toast.LENGTH_SHORT);
					} else {
						ToastUtil.textToastBottom(context, 
								(getResources().getString(R.string.succedPlay)),Toast.LENGTH_SHORT);
					}
				}

				@Override
				public Object onExecute(Object... params) throws Exception {
					ctrlInfo = new DeviceParaInfo(PtouchApplication.Token,
							curDevice.getOpenID(), appParameter.WHISTLE,
							"");
					String vSet = gson.toJson(ctrlInfo);// 将ctrlInfo序列化为json

					String result = httpUtil.safetySendPost(
							appParameter.DEVCTRL_URL, vSet);
					return result;
				}

				@Override
				public void onException(String msg) {
					ToastUtil.textToastBottom(context, msg+"",Toast.LENGTH_SHORT);
				}

			}).executeOnExecutor(StartAsyncTask.exec);
			break;
		case R.id.rbt_close:
		case R.id.rbt_close1:
			// The three radio buttons pass modes 0, 1 and 2 to App. The checked state is updated
			// later, when App calls stateChangeCaller.
			app.setCamState(0);
			break;
		case R.id.rbt_single:
		case R.id.rbt_single1:
			app.setCamState(1);
			break;
		case R.id.rbt_bothway:
		case R.id.rbt_bothway1:
			app.setCamState(2);
			break;
		case R.id.layout:
			// A second tap within 500 ms of the first switches orientation. For example, taps at
			// 1000 ms and 1300 ms are 300 ms apart, so toLandspace runs; the return stops the
			// second tap from starting a new timing.
			if (fist_click_time > 0) {
				if (SystemClock.uptimeMillis() - fist_click_time < 500) {// 两次点击间隔小于500毫秒，执行双击
					if (!potritToLand) {// 防止短时间内连续切换
						potritToLand = true;
						toLandspace();
						handler.postDelayed(runnable, 1000);
					} else {
						ToastUtil.textToastBottom(context,
								getResources().getString(R.string.click_quick),Toast.LENGTH_SHORT);
					}
				} else {
					fist_click_time = 0;
				}
				return;
			}
			fist_click_time = SystemClock.uptimeMillis();// 判断是否是双击事件
			// The first tap starts this thread, which clears the pending tap after 500 ms if no
			// second tap has come.
			new Thread() {
				public void run() {
					try {
						sleep(500);// 500毫秒后重置首次点击时间
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					fist_click_time = 0;
				}
			}.start();
			break;
		case R.id.btn_reback:
			onBackPressed();
			break;
		case R.id.btn_griaview:
			// A new popup is created on each tap and anchored to the bottom of the screen; onStop
			// dismisses the latest one.
			cameraListPopupWindow = new CameraListPopupWindow(this);
			
			cameraListPopupWindow.showAtLocation((View) this.findViewById(R.id.btn_griaview),
					Gravity.BOTTOM, 0, 0);
			break;

		default:
			break;
		}
	}

	private void takePhoto() throws Exception {
		// A snapshot needs a camera state above 0. StartCut returns null when it cannot capture a
		// frame, and that case shows the failure toast.
		if( app.getCurState() > 0 ){
			Bitmap photo = app.StartCut();
			if (photo != null) {	
				cameraPopupWindow = new InteractCameraPopupWindow(this, photo);
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					cameraPopupWindow
							.setAnimationStyle(R.style.mypopwindow_anim_end_style_portrit);
				} else {
					cameraPopupWindow
							.setAnimationStyle(R.style.mypopwindow_anim_end_style);
				}
				isShow = true;
				WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				int w = windowManager.getDefaultDisplay().getWidth();// 获取屏幕的宽度
				int h = windowManager.getDefaultDisplay().getHeight();// 获取屏幕的高度
				// The popup is lifted by 9.375% of the screen width; on a 720 px wide screen that
				// is 67.5, truncated to 67 px upward.
				cameraPopupWindow.showAtLocation((View) findViewById(R.id.lv_photo),
						Gravity.CENTER, 0,
						-(int) (w * 0.09375));
				// The file is written after the popup is shown. A write failure propagates to
				// onClick's catch, which shows the message.
				saveImageToGallery(context, photo);
				
				// 300毫秒后关闭窗口
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// After 300 ms the preview closes and isShow is cleared, which allows the
						// next snapshot.
						cameraPopupWindow.dismiss();
						isShow = false;
					}
				}, 300);
			} else {
				
				ToastUtil.textToastBottom(context,
						(getResources().getString(R.string.cutFailure)),Toast.LENGTH_SHORT);
			
			}
		}else{
			
			ToastUtil.textToastBottom(context,
					(getResources().getString(R.string.media_not_init)),Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Static and shared with other callers. The gallery folder is created if absent, and the file
	 * is named after the current time in milliseconds, so two saves in the same millisecond would
	 * use the same name.
	 */
	public static void saveImageToGallery(Context context, Bitmap bmp)
			throws Exception {
		// 首先保存图片
		File PtouchGarelly = AppParameter.GALLERY_FILE;
		if (!PtouchGarelly.exists()) {
			PtouchGarelly.mkdir();
		}
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(PtouchGarelly, fileName);
		FileOutputStream fos = new FileOutputStream(file);
		// Written as JPEG at quality 100. The media-scan broadcast then asks the system to index
		// the new file.
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		fos.flush();
		fos.close();
		// 最后通知图库更新
		context.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
						+ file.getAbsolutePath())));
	}

	/**
	 * The dialog lists the deviceNames field, which is the same array onClick passes in. The last
	 * item is cancel, the second to last is close all, and any other item plays that video.
	 */
	private void playVideos(String[] videoDeviceName) {
		if (videoDeviceName == null) {
			return;
		}
		mSingleChoiceDoDialog = DialogUtil.ShowListDoDialog(
				InteractActivity.this,
				getResources().getString(R.string.videoList), deviceNames,
				new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						SharedPreferences sp = getSharedPreferences(
								"URLinfo.txt", MODE_PRIVATE);
						// 存取Json数据
						String json = sp.getString("listGson", "");
						if (json != null) {
							Gson gson = new Gson();
							List<HashMap<String, String>> list = gson.fromJson(
									json,
									new TypeToken<List<HashMap<String, String>>>() {
									}.getType());
							Log.i("我的测试55", "list: " + list);
						}
						// With four items, position 3 is cancel and only closes the dialog; every
						// other position sends a request and closes the dialog when it finishes.
						if (position == deviceNames.length - 1) {
							mSingleChoiceDoDialog.dismiss();
						} else {
							new StartAsyncTask(InteractActivity.this,
									new IStartAsyncTask() {

										@Override
										public void onFinish(Object result) {
											ErrCodeInfo er = HttpUtil
													.errAnalysis((String) result);
											Log.i("我的测试55", "er.toString()="
													+ er.toString()
													+ "\ner.getErrCode()="
													+ er.getErrCode()
													+ "er.getErrInfo="
													+ er.getErrInfo());
											if (er.getErrCode() != 0) {
												ToastUtil
														.textToastBottom(
																context,
																er.toString(),Toast.LENGTH_SHORT);
												Log.i("我的测试1", "er.getErrCode() != 0 ");
											} else {
												ToastUtil
														.textToastBottom(
																context,
																(getResources()
																		.getString(R.string.succedPlay)),Toast.LENGTH_SHORT);
												Log.i("我的测试55", "er.getErrCode() == 0 ");

											}
											// 请求结束后关闭对话框
											mSingleChoiceDoDialog
													.dismiss();
										}

										@Override
										public Object onExecute(
												Object... params)
												throws Exception {
											// 点击不同按钮返回不同String串
											if (position == deviceNames.length - 2) {
												playContent = new VideoPlayTypeAndName(
														"V", "CloseAllVideos");
											} else {
												// A name ending in ']' is taken as a suffixed item.
												// It is cut back by the suffix length and matched
												// against videoList by either the stripped or the
												// full name, then sent as type "N".
												if (deviceNames[position]
														.endsWith("]")) {// 名称带有webSuffix后缀时先截去后缀
													String strippedName = deviceNames[position].substring(
															0,
															deviceNames[position].length()
					  						 	 - getResources().getString(R.string.webSuffix).length());
													for (int i = 0; i < videoList.size(); i++) {

														if (videoList.get(i).getName().equals(strippedName)||
																videoList.get(i).getName().equals(deviceNames[position])
																) {
															playContent = new VideoPlayTypeAndName(
																	"N",
																	videoList
																			.get(i)
																			.getName());
															Log.i("我的测试55",
																	"网址视频测试: "
																			+ videoList
																					.get(i)
																					.getName() + "--" + deviceNames[position]);
														}
													}

												} else {
													playContent = new VideoPlayTypeAndName(
															"V",
															deviceNames[position]);
												}
											}
											// playContent is serialized to JSON first and then
											// embedded as a string value inside paraInfo, which is
											// serialized again.
											paraInfo = new DeviceParaInfo(
													PtouchApplication.Token,
													curDevice
															.getOpenID(),
													appParameter.VIDEOPLAY,
													new Gson()
															.toJson(playContent));

											String paraJson = gson.toJson(paraInfo);
											String result = httpUtil
													.safetySendPost(
															appParameter.DEVCTRL_URL,
															paraJson);
											return result;

										}

										@Override
										public void onException(String msg) {

											ToastUtil
													.textToastBottom(
															context,
															msg + "",Toast.LENGTH_SHORT);
										}
									}).executeOnExecutor(
									StartAsyncTask.exec);
						}

					}
				}, false);

		mSingleChoiceDoDialog.show();

	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Only the close action is acted on. Going through onBackPressed means a landscape
			// screen first returns to portrait instead of closing.
			if (!action.equals("CloseVideoAndFinishActivity"))
				return;
			onBackPressed();

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Camera state 0 turns the camera off when the screen goes away. The shared App then lets
		// go of this screen, unless a newer one has taken it over.
		app.setCamState(0);
		if (app.runUI == this)
			app.reset();
		// The receiver is nulled after it is unregistered, so it is never unregistered twice.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		if (filter != null)
			filter = null;
		if (videoFilter != null)
			videoFilter = null;

	}

	/**
	 * Dismisses any open popups and finishes the screen, so leaving it always closes it and
	 * onDestroy then turns the camera off.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (null != cameraListPopupWindow) {
			cameraListPopupWindow.dismiss();
		}
		if (null != cameraPopupWindow) {
			cameraPopupWindow.dismiss();
		}
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	/**
	 * 2 applies the portrait layout and 1 the landscape one. Any other value skips the layout step
	 * but still syncs the radio buttons.
	 */
	public void changeSpace(int oritation) {

		if (oritation == 2) {// 竖屏
			portritInit();
			programe.setVisibility(View.VISIBLE);
			top.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.VISIBLE);
			radio.setVisibility(View.VISIBLE);
			landLayout.setVisibility(View.GONE);
			programe1.setVisibility(View.GONE);

			RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
			// With shortSide = 720 the left, top and right margins are (int)20.016 = 20 px, with no
			// bottom margin.
			videoParams.setMargins((int)(shortSide * 0.0278),(int)(shortSide * 0.0278), (int)(shortSide * 0.0278), 0);
			videoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			videoLayout.setLayoutParams(videoParams);
			// With shortSide = 720 the padding is (int)9.936 = 9 px on every side.
			videoLayout.setPadding((int)(shortSide * 0.0138),(int)(shortSide * 0.0138), (int)(shortSide * 0.0138), (int)(shortSide * 0.0138));
			// The video height is 80.5% of the short side, so 720 gives 579.6, truncated to 579
			// px.
			LinearLayout.LayoutParams containParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(shortSide * 0.805));
			
			if(container != null){
				container.setLayoutParams(containParams);
			}
		} else if (oritation == 1) {// 横屏
			landInit();
			programe.setVisibility(View.GONE);
			top.setVisibility(View.GONE);
			bottom.setVisibility(View.GONE);
			radio.setVisibility(View.GONE);
			landLayout.setVisibility(View.VISIBLE);
			programe1.setVisibility(View.GONE);

			RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
			videoParams.leftMargin = 0;
			videoParams.rightMargin = 0;
			videoParams.topMargin = 0;
			videoLayout.setLayoutParams(videoParams);
			videoLayout.setPadding(0, 0, 0, 0);
			// In landscape the video fills the short side, 720 px on a 720x1280 screen, with no
			// margin or padding.
			LinearLayout.LayoutParams containParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, shortSide);
			
			if(container != null){
				container.setLayoutParams(containParams);
			}

		}
		// The init call rebound the radio fields to the other layout, so their checks are set
		// again from App's current state.
		if (app.getCurState()==1) {
			radio_single.setChecked(true);
		} else if (app.getCurState()==2) {
			radio_bothway.setChecked(true);
		}else{
			radio_close.setChecked(true);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Toggles between portrait and landscape. Going to landscape is refused while the camera state
	 * is 0, but returning to portrait is always allowed.
	 */
	public void toLandspace() {
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && app.getCurState()==0) {

			ToastUtil
			.textToastBottom(
					context,
					(getResources().getString(R.string.media_not_init)),Toast.LENGTH_SHORT);
		} else {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				rotationFlag = 1;
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				rotationFlag = 2;
			}
			changeSpace(rotationFlag);
		}
	}

	Runnable runnable = new Runnable() {
		public void run() {
			// Posted one second after a double-tap toggle, so that further toggles are accepted
			// again.
			potritToLand = false;
		}
	};

	@Override
	public void onBackPressed() {
		// In landscape, back returns to portrait and re-applies the portrait layout; in portrait
		// it closes the screen.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			rotationFlag = 2;
			changeSpace(rotationFlag);
		} else {
			finish();
		}
	}

}
