/*
 * Shows one pending consultation registration (pet and doctor details, queue position, reply and
 * cancel buttons) and tracks it until it is answered, cancelled or times out. onCreate reads
 * intent extras; when no registFlag extra is given, initData posts the registration itself, and
 * when the response extra is "OK" the screen opens straight in reply state. onStart starts a
 * thread that calls waitNumber every 1.5 s until it sees refreshNum false. Three broadcast
 * receivers switch the screen to reply state, going through getRegistState first when no record is
 * cached under curDeviceCode + "deviceCode". Reply state runs a 30-second TimeThread countdown
 * through the handler, and the outcome is broadcast as wait, overtime, cancle or sure.
 */
package com.dalbetra.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.DeviceCheckInfo;
import com.dalbetra.bean.DoctorInfoPost;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.bean.MedicalHistory;
import com.dalbetra.bean.MedicalListInfo;
import com.dalbetra.bean.WaitNumber;
import com.dalbetra.cache.BaseCahche;
import com.dalbetra.cache.DevicesCache;
import com.dalbetra.task.StartAsyncTask;
import com.dalbetra.utils.DialogUtil;
import com.dalbetra.utils.FileUtil;
import com.dalbetra.utils.GetAvator;
import com.dalbetra.utils.HttpUtil;
import com.dalbetra.utils.ImgUtil;
import com.dalbetra.utils.PlayMusicUtil;
import com.dalbetra.utils.Time2TimeUtils;
import com.dalbetra.utils.ToastUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Hashtable;

/**
 * 三种入口
 * 
 */
public class WaitingActivity extends BaseActivity implements View.OnClickListener{

	final String TAG = "WaitingActivity";
	/**
	 * Copy of the registFlag extra: -1 makes onCreate call initData, and 1 (also set after a
	 * successful initData) relabels the sure button with the response text.
	 */
	private int flag = -1;
	private Gson gson = new Gson();
	private Activity context;
	private HttpUtil httpUtil = new HttpUtil();
	private Button back;
	private Handler handler;
	private PlayMusicUtil musicUtil;
	private Button cancleRegist;
	private Button sureRegist;
	private TextView waitDate;
	private LinearLayout waitNumber;
	private TextView waitText;
	private TextView number;
	private TextView petAge;
	private TextView petName;
	private TextView petSex;
	private TextView petWeight;
	private TextView petCondition;
	private TextView docName;
	private TextView docSex;
	private TextView docBrief;
	private LinearLayout docInfo;
	private RelativeLayout petInfo;
	private ImageView docAvator;
	private ImageView petAvator;
	private int deviceId = -1;
	/**
	 * 2 marks reply state (set by showDoctorRequest, switchToReply and the single-login receiver).
	 * 1 is set after a successful cancel and -1 after the countdown ends; onStop, onKeyUp and the
	 * back button branch on it.
	 */
	private int refreshFlag = -1;
	private MedicalHistory history = new MedicalHistory();
	private String curDeviceCode;
	private String bdResult = null;
	private int petDays = -1;
	/**
	 * regState extra; 1 makes initView and waitNumber show the doctorRegist text in place of the
	 * queue number.
	 */
	private int regState = -1;
	private TimeThread timeThread;
	private RelativeLayout waitAll;
	/**
	 * Stays true until onBackPressed; while true, onStop replaces this screen with
	 * SectionActivity.
	 */
	private boolean numberFlag = true;
	private int tisId;
	private int sex;
	private String brief;
	/**
	 * Picks the cancel-button dialog: 1 when regState is 1, 2 in reply state, -1 at start and
	 * again after a timeout.
	 */
	private int btRegist = -1;
	/**
	 * Tells getRegistState's onFinish what to do next: 1 (opened with "OK") and 3 (second
	 * receiver) call showDoctorRequest, 2 (first receiver) calls switchToReply, and -1 does
	 * nothing.
	 */
	private int broadService = -1;
	/**
	 * Set to 1 when the screen opens with response "OK", so each onResume restarts the looping
	 * ringtone; the timeout resets it to -1.
	 */
	private int homePressed = -1;
	private MedicalListInfo medicalListInfo = new MedicalListInfo();
	/**
	 * Set together with refreshFlag 2 by the single-login receiver, so that the next onStop skips
	 * leaving the screen once.
	 */
	private boolean sigleLogin = false;
	/**
	 * 服务器请求参数
	 */
	private AppParameter appParameter =new AppParameter();
	private String condition;

	/**
	 * The intent must carry an extras bundle, because devCode and response are read through
	 * getExtras() with no null check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wait_doctor);
		context = this;
		// All three receivers are registered here and unregistered in onDestroy, so they are only
		// active while the activity exists.
		IntentFilter intentFilter = new IntentFilter("com.galronia");
		registerReceiver(BootBroadcastReceiver, intentFilter);
		IntentFilter otherFilter = new IntentFilter("com.galronia.other");
		registerReceiver(OtherBroadcastReceiver, otherFilter);
		IntentFilter sigleLoginFilter = new IntentFilter("com.galronia.sigleLogin");
		registerReceiver(SigleBroadcastReceiver, sigleLoginFilter);
		medicalListInfo = (MedicalListInfo) getIntent().getSerializableExtra("medicalInfo");
		history = (MedicalHistory) this.getIntent().getSerializableExtra("ls");
		curDeviceCode = this.getIntent().getExtras().getString("devCode");
		regState = getIntent().getIntExtra("regState", -1);
		this.tisId = getIntent().getIntExtra("id", -1);
		this.condition = getIntent().getStringExtra("condition");
		this.deviceId = getIntent().getIntExtra("deviceId", -1);
		// Doctor sex and brief come from the record cached for the current device. Without one,
		// sex keeps the int default 0, which passes the sex != -1 check in initView and shows the
		// Woman text.
		MedicalHistory medicalHistory = (MedicalHistory) BaseCahche.get(DevicesCache.Instance.getCurDevice().getDeviceCode() + "deviceCode");

		if(medicalHistory != null){
			sex = medicalHistory.getSex();
			brief = medicalHistory.getBrief();
		}

		// initView runs after these fields are read, because it uses flag, sex, brief, history and
		// regState to fill the views.
		bdResult = this.getIntent().getExtras().getString("response");
		this.flag = getIntent().getIntExtra("registFlag", -1);
		initView();
    	// Only an intent without registFlag posts a new registration. Screens opened with
    	// registFlag show the passed history and do no request.
    	if(this.flag == -1){
    		initData();
    	}
		if(history!=null){
			waitAll.setVisibility(View.VISIBLE);
		}
		setFlag(true);
		
		// Created before the OK branch below runs, because that branch can reach
		// showDoctorRequest, whose TimeThread posts to this handler.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0://等待时间的读秒
					// Countdown tick from TimeThread: msg.obj holds the remaining seconds (30 down
					// to 1), shown in a themed circle, and each tick broadcasts "wait".
					int seconds = (Integer) msg.obj;
					waitText.setVisibility(View.VISIBLE);
					waitText.setWidth(200);
					waitText.setText(""+seconds);
					getCircleStyle(true);
					waitNumber.setVisibility(View.GONE);
					Intent intent = new Intent();
					intent.setAction("com.regist.result");
					intent.putExtra("result", "wait");
					context.sendBroadcast(intent);
					break;
				// Hides both the queue number and the wait text.
				case 11: 
					// 正在点评
					waitNumber.setVisibility(View.GONE);
					// 文案
					waitText.setVisibility(View.GONE);
					break;
				// Sent once after TimeThread's 30 ticks: it stops the ringtone, disables the sure
				// button, resets btRegist and homePressed, and broadcasts "overtime".
				case 1://请求超时
					if(musicUtil != null){
						musicUtil.stopWaitMusic();
					}
					waitText.setVisibility(View.VISIBLE);
					getCircleStyle(false);
					waitText.setText(getResources().getString(R.string.waitDoctorRequest));
					waitNumber.setVisibility(View.GONE);
					waitText.setWidth(800);
					sureRegist.setEnabled(false);
					cancleRegist.setText(getResources().getString(R.string.cancleRegist));
					sureRegist.setBackgroundResource(R.drawable.regist_cancle_button_style);
					btRegist = -1;
					homePressed = -1;
					Intent overtimeIntent = new Intent();
					overtimeIntent.setAction("com.regist.result");
					overtimeIntent.putExtra("result", "overtime");
					context.sendBroadcast(overtimeIntent);
					break;
				}
			}
		};
		
		
		// Opened as an incoming reply: homePressed 1 makes onResume play the ringtone. A cached
		// record goes straight to showDoctorRequest, otherwise getRegistState fetches it with
		// broadService 1.
		if(bdResult!=null && bdResult.equals("OK")){
			//一开机就展示等待状态:
		    homePressed = 1;
			waitAll.setVisibility(View.VISIBLE);
			waitText.setText("");
			this.code2name(this.getIntent().getExtras().getString("devCode"));
			if(BaseCahche.get(curDeviceCode + "deviceCode") == null){
				broadService = 1;
				getRegistState();
			}else{
				showDoctorRequest();
			}
		}
		
	}
	/**
	 * Writes refreshNum, the flag read by the polling loop started in onStart. waitNumber,
	 * TimeThread, onBackPressed and onDestroy all write it from their own threads or callbacks.
	 */
	public void setFlag(boolean refresh) {
		refreshNum = refresh;
	}
	//刷新挂号状态
	private boolean refreshNum;
	/**
	 * Each onStart starts a new polling thread. It calls waitNumber, which does nothing while
	 * deviceId is -1, and sleeps 1500 ms between calls.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		new Thread(){
			public void run() {
				// The loop ends the first time it reads refreshNum as false. waitNumber's own
				// request clears the flag in onExecute, and the flag is set back only in onFinish.
				while(refreshNum){
					try {
						waitNumber();
						sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
		this.setFlag(true);
	}
	/**
	 * Going to the background usually ends this screen, except in the cases below.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// A single-login broadcast put the screen in reply state: the flags are cleared and the
		// screen stays, once.
		if(sigleLogin && refreshFlag ==2){
			refreshFlag = -1;
			sigleLogin = false;
			return;
		}
		// Outside reply state, if the user did not leave through onBackPressed (numberFlag still
		// true), SectionActivity is opened and this activity is finished.
		if(refreshFlag != 2){
			if(numberFlag){
				startActivity(new Intent(this,SectionActivity.class));
				finish();
			}
		}
	}
	/**
	 * Only a screen opened with response "OK" restarts the ringtone on resume. Any exception from
	 * the player is printed and ignored.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(homePressed == 1){
			try{
				if(musicUtil == null){
					musicUtil = new PlayMusicUtil();
				}
				musicUtil.playWaitMusic(this,R.raw.video_incoming,true);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * Unregisters the receivers, clears refreshNum so the polling loop stops at its next check,
	 * and interrupts the countdown so no timeout message is posted.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(BootBroadcastReceiver != null){
			unregisterReceiver(BootBroadcastReceiver);
		}
		if(OtherBroadcastReceiver != null){
			unregisterReceiver(OtherBroadcastReceiver);
		}
		if(SigleBroadcastReceiver!=null){
			unregisterReceiver(SigleBroadcastReceiver);
		}
		if(refreshNum){
			setFlag(false);
		}
		if(timeThread != null){
			timeThread.interrupt();
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	/**
	 * 初始化挂号页面的控件
	 */
	public void initView() {
		// The whole block starts invisible. onCreate, initData, the OK path and the receivers make
		// it visible once there is a record to show.
		waitAll = (RelativeLayout) findViewById(R.id.ll_waitting_all);
		waitAll.setVisibility(View.INVISIBLE);
		back = (Button) findViewById(R.id.btWaitInfoBack);
		back.setOnClickListener(this);
		docInfo = (LinearLayout) findViewById(R.id.ll_doc_info);
		// Doctor and pet panels are drawn at 40% opacity.
		docInfo.setAlpha(0.4f);
		petInfo = (RelativeLayout) findViewById(R.id.ll_pet_info);
		petInfo.setAlpha(0.4f);
		docAvator = (ImageView) findViewById(R.id.im_waitDoc);
		petAvator = (ImageView) findViewById(R.id.im_waitPet);
		cancleRegist = (Button) findViewById(R.id.bt_cancle_regist);
		cancleRegist.setOnClickListener(this);
		sureRegist = (Button) findViewById(R.id.bt_sure_regist);
		sureRegist.setOnClickListener(this);
		waitDate = (TextView) findViewById(R.id.wait_date);
		waitNumber = (LinearLayout) findViewById(R.id.ll_wait_number);
		waitText = (TextView) findViewById(R.id.tv_wait_text);
		docName = (TextView) findViewById(R.id.tv_rg_doctor_name);
		docSex = (TextView) findViewById(R.id.tv_rg_doctor_sex);
		docBrief = (TextView) findViewById(R.id.tv_rg_doctor_brief);
		petName = (TextView) findViewById(R.id.tv_rg_pet_name);
		petAge = (TextView) findViewById(R.id.tv_rg_pet_age);
		petWeight = (TextView) findViewById(R.id.tv_rg_pet_weight);
		petSex = (TextView) findViewById(R.id.tv_rg_pet_sex);
		petCondition = (TextView) findViewById(R.id.tv_rg_pet_condition);
		number = (TextView) findViewById(R.id.tv_rg_number);
		// The sure (reply) button starts disabled. Only showDoctorRequest and switchToReply enable
		// it.
		sureRegist.setEnabled(false);
		if(flag ==1){
			sureRegist.setText(getResources().getString(R.string.response));
			sureRegist.setBackgroundColor(getResources().getColor(R.color.black_overlay));
		}
		// Sex 0 shows Woman and any other value shows Man, unless sex is -1.
		if(sex != -1){
			if(sex == 0){
				docSex.setText(getResources().getString(R.string.Woman));
			}else{
				docSex.setText(getResources().getString(R.string.Man));
			}
		}
		docBrief.setText(brief);
		if(history!=null){
			docName.setText(history.getTISUserName());
			petName.setText(history.getPetName());
			waitDate.setText(Time2TimeUtils.cutDateString(history.getRegTime()));
			if(history.getPetWeight() == 0){
				petWeight.setText(getResources().getString(R.string.notEdit));
			}else{
				petWeight.setText(history.getPetWeight()+"kg");
			}
			if(history.getPetSex() == 0){
				petSex.setText(getResources().getString(R.string.PetWoman));
			}else{
				petSex.setText(getResources().getString(R.string.PetMan));
			}
			petCondition.setText(history.getCondition());
			// Pet age from the birthday: over 365 days shows whole years, under 30 shows days,
			// otherwise whole months. For example, 400 days shows 1 year, 100 days shows 3 months,
			// and exactly 365 days shows 12 months.
			petDays = Time2TimeUtils.daysBetween(Time2TimeUtils.cutDateString(history.getPetBirthday()));
			if(petDays>365){
				petAge.setText((petDays/365)+getResources().getString(R.string.years));
			}else if(petDays<30){
				petAge.setText(petDays+getResources().getString(R.string.days));
			}else{
				petAge.setText((petDays/30)+getResources().getString(R.string.month));
			}
			// Avatars come from BaseCahche under curDeviceCode plus docAvator or petAvator when
			// present, and are rounded. Otherwise GetAvator loads them into the image views.
			if(BaseCahche.get(curDeviceCode + "docAvator") == null){
				GetAvator.getDocAvator(this,history.getTISUserName(),true,docAvator);
			}else{
				docAvator.setImageBitmap(ImgUtil.toRoundBitmap((Bitmap) BaseCahche.get(curDeviceCode + "docAvator")));
			}
		}
		// The pet avatar is set whether or not a history was passed, because it depends only on
		// the device code.
		if(BaseCahche.get(curDeviceCode + "petAvator") == null){
			GetAvator.getPetAvator(this,curDeviceCode,true,petAvator);
		}else {
			petAvator.setImageBitmap(ImgUtil.toRoundBitmap((Bitmap) BaseCahche.get(curDeviceCode + "petAvator")));
		}
        // regState 1 shows the doctorRegist text, relabels cancel as cancleDiagnose, and sets
        // btRegist 1 so the cancel click asks with sureCancleDiagnose.
        if(regState == 1){
        	btRegist = 1;
        	waitText.setVisibility(View.VISIBLE);
        	waitText.setText(getResources().getString(R.string.doctorRegist));
			cancleRegist.setText(getResources().getString(R.string.cancleDiagnose));
			getCancleButtonStyle();
			sureRegist.setBackgroundResource(R.drawable.regist_cancle_button_style);
        	sureRegist.setEnabled(false);
        }
	}
	/**
	 * 网络请求挂号数据，并且展示信息
	 */
	public void initData(){
		// Without a TISID (-1) nothing is posted and the screen stays hidden.
		if(tisId!=-1){
			new StartAsyncTask(this, new StartAsyncTask.IStartAsyncTask() {

				@Override
				public Object onExecute(Object... params) throws Exception {
					// Request body: the app token, the OpenID of the device found for
					// curDeviceCode, the TISID and the condition text, sent as JSON to
					// REGIST_SURE_URL.
					Hashtable<String,Object> ht = new Hashtable<String,Object>();
					ht.put("Token", PtouchApplication.Token);
					String openID = DevicesCache.Instance.fund(curDeviceCode).getOpenID();
					ht.put("OpenID", openID);
					ht.put("TISID", tisId);
					ht.put("Condition", condition);
					return httpUtil.safetySendPost(appParameter.REGIST_SURE_URL,gson.toJson(ht));
				}

				@Override
				public void onFinish(Object result) {
					// A null result ends the callback with no change to the views.
					if (result==null) {
						return;
					}
					String readString = (String) result;
					ErrCodeInfo analysis = HttpUtil.errAnalysis(readString);
					// On a server error the screen is hidden, the doctor fields are cleared, and a
					// dialog shows the error. Dismissing it finishes every activity in
					// PtouchApplication.tempList, newest first, then leaves this screen.
					if (analysis.getErrCode()!=0) {
						waitAll.setVisibility(View.INVISIBLE);
						docSex.setText("");
						docBrief.setText("");
						DialogUtil.showDialog(context, analysis.toString(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// 遍历临时存放的list
								for (int i = PtouchApplication.tempList.size()-1; i>-1; i--) {
									if (PtouchApplication.tempList.get(i)!=null) {
										PtouchApplication.tempList.get(i).finish();
									}
								}
								onBackPressed();
							}
						});

					}	else {
						//挂号成功的时候，销毁临时存放的activity
						for (int i = PtouchApplication.tempList.size()-1; i>-1; i--) {
							// On success the same activities in tempList are finished before this
							// screen fills in the registration.
							if (PtouchApplication.tempList.get(i)!=null) {
								PtouchApplication.tempList.get(i).finish();
							}
						}
						waitAll.setVisibility(View.VISIBLE);
						// flag 1 here matches the relabelled sure button, the same state initView
						// sets for a registFlag of 1.
						flag = 1;
						sureRegist.setText(getResources().getString(R.string.response));
						sureRegist.setBackgroundColor(getResources().getColor(R.color.black_overlay));
						@SuppressWarnings("serial")
						Type type = new TypeToken<MedicalHistory>(){} .getType();
						MedicalHistory data = new Gson().fromJson(readString,type);
						// 显示头像
						if(BaseCahche.get(curDeviceCode + "docAvator") == null){
							GetAvator.getDocAvator(WaitingActivity.this,data.getTISUserName(),true,docAvator);
						}else {
							docAvator.setImageBitmap(ImgUtil.toRoundBitmap((Bitmap) BaseCahche.get(curDeviceCode + "docAvator")));
						}
						
						//当前模块有信息的情况下取得指定的字段
						if (medicalListInfo != null) {
							// Brief and sex come from the medicalListInfo extra, if given, and
							// replace the values in the response before it is cached.
							data.setBrief(medicalListInfo.getBrief());
							data.setSex(medicalListInfo.getSex());
						}
						//将数据存放到缓存当中,等待请求的Key为当前的DeviceCode + "deviceCode"
						BaseCahche.set(curDeviceCode + "deviceCode",data);
						// The record is cached before this check. A DeviceID of 0 leaves deviceId
						// at -1, so the views are not filled and waitNumber stays inactive.
						if(data.getDeviceID() == 0){
							return;
						}
						deviceId = data.getDeviceID();
						docName.setText(data.getTISUserName());
						docBrief.setText(data.getBrief());
						if(data.getSex() == 0){
							docSex.setText(getResources().getString(R.string.Woman));
						}
						if(data.getSex() == 1){
							docSex.setText(getResources().getString(R.string.Man));
						}
						petName.setText(data.getPetName());
						waitDate.setText(Time2TimeUtils.cutDateString(data.getRegTime()));
						if(data.getPetWeight() == 0){
							petWeight.setText(getResources().getString(R.string.notEdit));
						}else{
							petWeight.setText(data.getPetWeight()+"kg");
						}
						if(data.getPetSex() == 0){
							petSex.setText(getResources().getString(R.string.PetWoman));
						}else{
							petSex.setText(getResources().getString(R.string.PetMan));
						}

						petCondition.setText(data.getCondition());
						int days = Time2TimeUtils.daysBetween(Time2TimeUtils.cutDateString(data.getPetBirthday()));
						if(days>365){
							petAge.setText((days/365)+getResources().getString(R.string.years));
						}else if(days<30){
							petAge.setText(days+getResources().getString(R.string.days));
						}else{
							petAge.setText((days/30)+getResources().getString(R.string.month));
						}
						// One immediate status request, so the queue state shows without waiting
						// for the polling thread.
						waitNumber();
					}
				}

				@Override
				public void onException(String message) {
					// A failed request shows the message, and dismissing it finishes the screen.
					DialogUtil.showDialog(context, message, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
				}
			}).executeOnExecutor(StartAsyncTask.exec);
		}
	}
	
	/**
	 * 用户取消挂号
	 */
	public void cancleData(){
		// Posts the token, deviceId and TISID to REGIST_CANCLE_URL. Nothing is sent while tisId is
		// -1.
		if(tisId !=-1){
			new StartAsyncTask(new StartAsyncTask.IStartAsyncTask() {

				@Override
				public Object onExecute(Object... params) throws Exception {
					Hashtable<String,Object> ht = new Hashtable<String,Object>();
					ht.put("Token", PtouchApplication.Token);
					ht.put("DeviceID", deviceId);
					ht.put("TISID", tisId);
					return httpUtil.safetySendPost(appParameter.REGIST_CANCLE_URL,gson.toJson(ht));
				}

				@Override
				public void onFinish(Object result) {
					if (result==null) {
						return;
					}
					String readString = (String) result;
					ErrCodeInfo analysis = HttpUtil.errAnalysis(readString);
					// On error the message is shown as a toast and the screen stays open.
					if (analysis.getErrCode()!=0) {
						ToastUtil.textToastBottom(context, analysis.toString(), Toast.LENGTH_SHORT);
					}
					// On success the doctor avatar cache for this device is dropped, refreshFlag
					// becomes 1, and onBackPressed finishes the screen without opening
					// SectionActivity.
					if(analysis.getErrCode() == 0){
						BaseCahche.remove(curDeviceCode + "docAvator");
						refreshFlag = 1;
						onBackPressed();
					}
				}

				@Override
				public void onException(String message) {
					DialogUtil.showDialog(context, message, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
				}
			}).executeOnExecutor(StartAsyncTask.exec);
		}
	}
	// 取回挂号的状态
	public void waitNumber(){
		// Needs a deviceId, which comes from initData, showDoctorRequest or switchToReply, or from
		// the deviceId extra.
		if(deviceId != -1){
			new StartAsyncTask(new StartAsyncTask.IStartAsyncTask() {
				
				@Override
				public Object onExecute(Object... params) throws Exception {
					Hashtable<String,Object> ht = new Hashtable<String,Object>();
					// Clears refreshNum for the length of the request. The result sets it again,
					// except on a server error or a null result.
					setFlag(false);
					ht.put("Token", PtouchApplication.Token);
					ht.put("DeviceID",deviceId);
					ht.put("TISID",tisId);
					return httpUtil.safetySendPost(appParameter.LIST_STATE_URL,gson.toJson(ht));
				}
				
				@Override
				public void onFinish(Object result) {
					if (result==null) {
						return;
					}
					String readString = (String) result;
					ErrCodeInfo analysis = HttpUtil.errAnalysis(readString);
					// On error the flag is not set back, so the polling thread stops at its next
					// check.
					if (analysis.getErrCode()!=0) {
						ToastUtil.textToastBottom(context, analysis.toString(), Toast.LENGTH_SHORT);
						return;
					}
					@SuppressWarnings("serial")
					Type type = new TypeToken<WaitNumber>(){} .getType();
					WaitNumber data = new Gson().fromJson(readString,type);
					//未开始
					if(data.getIndex() == 0){
						// Index 0 means the queue has not started: the text shows doctorRegist
						// when regState is 1, otherwise waitDoctorRequest.
						if(regState == 1){
							setFlag(true);
							waitNumber.setVisibility(View.GONE);
							waitText.setVisibility(View.VISIBLE);
							waitText.setText(getResources().getString(R.string.doctorRegist));
							return;
						}else{
							setFlag(true);
							waitNumber.setVisibility(View.GONE);
							waitText.setVisibility(View.VISIBLE);
							waitText.setText(getResources().getString(R.string.waitDoctorRequest));
							return;
						}

					}else if(data.getIndex() == -1){//已结束
						// Index -1 means the registration is over: the end text shows, cancel is
						// greyed and disabled, and polling stays off.
						waitNumber.setVisibility(View.GONE);
						waitText.setVisibility(View.VISIBLE);
						waitText.setText(getResources().getString(R.string.endRegist));
						cancleRegist.setBackgroundResource(R.drawable.regist_cancle_button_style);
						cancleRegist.setEnabled(false);
						setFlag(false);
					}else{
						// Any other index is the queue position, shown in the number view unless
						// regState is 1. For example, index 3 shows "3".
						if(regState == 1){
							setFlag(true);
							waitNumber.setVisibility(View.GONE);
							waitText.setVisibility(View.VISIBLE);
							waitText.setText(getResources().getString(R.string.doctorRegist));
							return;
						}else{
							// Hides the text and shows the number row; the flag is set again for
							// the next poll.
							waitText.setVisibility(View.GONE);
							waitNumber.setVisibility(View.VISIBLE);
							number.setText(""+data.getIndex());
							setFlag(true);
						}
					}
				}
				
				@Override
				public void onException(String message) {
					DialogUtil.showDialog(context, message, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
				}
			}).executeOnExecutor(StartAsyncTask.exec);
		}
	}
	
	/**
	 * Handles the back, cancel and sure buttons; the cancel and back dialogs call cancleData,
	 * which closes the screen only if the server accepts.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btWaitInfoBack:
			// In reply state the back button asks whether to refuse. Confirming stops polling,
			// cancels the registration, stops the ringtone and broadcasts "cancle".
			if(refreshFlag == 2){
				DialogUtil.ShowDialog(context, getResources().getString(R.string.refuseDoctorRequest), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setFlag(false);
						dialog.dismiss();
						cancleData();
						if(musicUtil!=null){
							musicUtil.stopWaitMusic();
						}
						Intent cancelIntent = new Intent();
						cancelIntent.setAction("com.regist.result");
						cancelIntent.putExtra("result", "cancle");
						context.sendBroadcast(cancelIntent);
					}
				}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}else{
				onBackPressed();
			}
			break;
		case R.id.bt_cancle_regist:
			// btRegist 1 (registration in progress) asks with sureCancleDiagnose, then stops the
			// ringtone, cancels and broadcasts "cancle".
			if(btRegist == 1){
				DialogUtil.ShowDialog(context, getResources().getString(R.string.sureCancleDiagnose), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(musicUtil!=null){
							musicUtil.stopWaitMusic();
						}
						cancleData();
						Intent cancelIntent = new Intent();
						cancelIntent.setAction("com.regist.result");
						cancelIntent.putExtra("result", "cancle");
						context.sendBroadcast(cancelIntent);
					}
				}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}else if(btRegist == 2){
				// btRegist 2 (reply state) asks with cancleRequest and does the same steps.
				DialogUtil.ShowDialog(context, getResources().getString(R.string.cancleRequest), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(musicUtil!=null){
							musicUtil.stopWaitMusic();
						}
						cancleData();
						Intent cancelIntent = new Intent();
						cancelIntent.setAction("com.regist.result");
						cancelIntent.putExtra("result", "cancle");
						context.sendBroadcast(cancelIntent);
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}else if(btRegist == -1){
				// btRegist -1 asks with cancleDoctorRequest and always cancels. The ringtone is
				// stopped and "cancle" broadcast only when refreshFlag is 2, as after a
				// single-login broadcast.
				DialogUtil.ShowDialog(context, getResources().getString(R.string.cancleDoctorRequest), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// refreshFlag is read when the dialog is confirmed, not when it opens, so
						// a timeout in between (which sets -1) skips the broadcast.
						if(refreshFlag ==2){
							if(musicUtil!=null){
								musicUtil.stopWaitMusic();
							}
							Intent cancelIntent = new Intent();
							cancelIntent.setAction("com.regist.result");
							cancelIntent.putExtra("result", "cancle");
							context.sendBroadcast(cancelIntent);
						}
						cancleData();
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}
			break;
		// Reply: stops the ringtone, broadcasts "sure" and leaves through onBackPressed, with no
		// server request here.
		case R.id.bt_sure_regist:
			if(musicUtil!=null){
				musicUtil.stopWaitMusic();
			}
			Intent intent = new Intent();
			intent.setAction("com.regist.result");
			intent.putExtra("result", "sure");
			context.sendBroadcast(intent);
			onBackPressed();
			break;
		}
	}
	/**
	 * Reply-window countdown, started only by showDoctorRequest and switchToReply, which first
	 * interrupt any running one.
	 */
	public class TimeThread extends Thread {
		@Override
		public void run() {
			// 30 ticks, one per second. Each tick clears refreshNum and posts what 0 with the
			// remaining count (30, 29 … 1).
			int i = 30;
			try {
				while (i != 0) {
					setFlag(false);
					Message msg = new Message();
					msg.what = 0;
					msg.obj =i;
					handler.sendMessage(msg);
					sleep(1000);
					i--;
				}
				// After the last tick the flag is set again, reply state ends (refreshFlag -1),
				// and what 1 shows the timeout. An interrupt during sleep skips all of this.
				setFlag(true);
				refreshFlag = -1;
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Chooses the countdown circle from the themeStyle preference: 1 is red, and 0, -1 or any
	 * other number is blue. A non-numeric stored value makes parseInt throw.
	 */
	public void getCircleStyle(boolean counting){
		// The preference defaults to "-1", which falls through to the blue default.
		int themeStyle = Integer.parseInt(FileUtil.getPreferencesString("themeStyle", "theme", "-1"));
		if(counting){
			switch (themeStyle) {
			case -1:
			default:
				waitText.setBackgroundResource(R.drawable.number_blue_bg);
				break;
			case 0:
				waitText.setBackgroundResource(R.drawable.number_blue_bg);
				break;
			case 1:
				waitText.setBackgroundResource(R.drawable.number_red_bg);
				break;
			}
		}else {
			waitText.setBackgroundResource(R.drawable.trans);
		}
	}
	/**
	 * Theme 1 uses regist_button_style0; 0, -1 and any other value use regist_button_style1.
	 */
	public void getSureButtonStyle(){
		int themeStyle = Integer.parseInt(FileUtil.getPreferencesString("themeStyle", "theme", "-1"));
		switch (themeStyle) {
		case -1:
		default:
			sureRegist.setBackgroundResource(R.drawable.regist_button_style1);
			break;
		case 0:
			sureRegist.setBackgroundResource(R.drawable.regist_button_style1);
			break;
		case 1:
			sureRegist.setBackgroundResource(R.drawable.regist_button_style0);
			break;
		}
	}
	/**
	 * Applies the same theme rule to the cancel button.
	 */
	public void getCancleButtonStyle(){
		int themeStyle = Integer.parseInt(FileUtil.getPreferencesString("themeStyle", "theme", "-1"));
		switch (themeStyle) {
		case -1:
		default:
			cancleRegist.setBackgroundResource(R.drawable.regist_button_style1);
			break;
		case 0:
			cancleRegist.setBackgroundResource(R.drawable.regist_button_style1);
			break;
		case 1:
			cancleRegist.setBackgroundResource(R.drawable.regist_button_style0);
			break;
		}
	}
	/**
	 * 返回键
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The hardware back key mirrors the back button. In reply state it shows the refuse dialog
		// and returns true, so the default back handling does not run.
		if(keyCode ==KeyEvent.KEYCODE_BACK){
			if(refreshFlag == 2){
				DialogUtil.ShowDialog(context, getResources().getString(R.string.refuseDoctorRequest), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setFlag(false);
						dialog.dismiss();
						cancleData();
						if(musicUtil!=null){
							musicUtil.stopWaitMusic();
						}
						Intent cancelIntent = new Intent();
						cancelIntent.setAction("com.regist.result");
						cancelIntent.putExtra("result", "cancle");
						context.sendBroadcast(cancelIntent);
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				return true;
			}else{
				return super.onKeyUp(keyCode, event);
			}
		}
		return super.onKeyUp(keyCode, event);
	}
	/**
	 * 监听返回键
	 */
	@Override
	public void onBackPressed() {
		// Stops polling and clears numberFlag before finishing, so onStop does not open
		// SectionActivity.
		setFlag(false);
		numberFlag = false;
		finish();
	}
	/**
	 * Replaces curDeviceCode with the code of the device that DevicesCache finds for the given
	 * code. If the lookup throws, curDeviceCode keeps its value.
	 */
	public void code2name(String deviceCode){
		try {
			// All cache keys below are built from curDeviceCode, so this must run before the cache
			// lookups in the receivers and the OK path.
			curDeviceCode = DevicesCache.Instance.fund(deviceCode).getDeviceCode();
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	/**
	 * Fills both avatars from the cache or through GetAvator. The doctor lookup needs a cached
	 * record, and it uses that record's getUserName.
	 */
	public void getAvator(){
		//头像存在采取赋值
		if(BaseCahche.get(curDeviceCode + "docAvator") == null){
			// Casts the cached record without a null check, so a missing record throws here when
			// the doctor avatar is not cached.
			GetAvator.getDocAvator(this,((MedicalHistory)BaseCahche.get(curDeviceCode + "deviceCode")).getUserName(),true,docAvator);
		}else {
			docAvator.setImageBitmap(ImgUtil.toRoundBitmap((Bitmap) BaseCahche.get(curDeviceCode + "docAvator")));
		}
		if (BaseCahche.get(curDeviceCode + "petAvator") == null) {
			GetAvator.getPetAvator(this, curDeviceCode, true, petAvator);
		} else {
			petAvator.setImageBitmap(ImgUtil.toRoundBitmap((Bitmap) BaseCahche.get(curDeviceCode + "petAvator")));
		}
	}
	//点评请求
	public void showDoctorRequest(){
		// Requires the record cached by initData or getRegistState; a missing record throws on the
		// first getter.
		MedicalHistory data = (MedicalHistory)BaseCahche.get(curDeviceCode + "deviceCode");
		sureRegist.setText(getResources().getString(R.string.response));
		getSureButtonStyle();
		// 当前处于回复状态, 回复和取消均为可点击的
		sureRegist.setEnabled(true);
		sureRegist.setTextColor(getResources().getColor(R.color.white));
		cancleRegist.setText(getResources().getString(R.string.cancleAccredit));
		cancleRegist.setTextColor(getResources().getColor(R.color.white));
		docName.setText(data.getTISUserName());
		petName.setText(data.getPetName());
		waitDate.setText(Time2TimeUtils.cutDateString(data.getRegTime()));
		if(data.getPetWeight() == 0){
			petWeight.setText(getResources().getString(R.string.notEdit));
		}else{
			petWeight.setText(data.getPetWeight()+"kg");
		}
		if(data.getPetSex() == 0){
			petSex.setText(getResources().getString(R.string.PetWoman));
		}else{
			petSex.setText(getResources().getString(R.string.PetMan));
		}

		petCondition.setText(data.getCondition());
		docBrief.setText(data.getBrief());
		int days = Time2TimeUtils.daysBetween(Time2TimeUtils.cutDateString(data.getPetBirthday()));
		if(days>365){
			petAge.setText((days/365)+getResources().getString(R.string.years));
		}else if(days<30){
			petAge.setText(days+getResources().getString(R.string.days));
		}else{
			petAge.setText((days/30)+getResources().getString(R.string.month));
		}
		if(data.getSex() == 0){
			docSex.setText(getResources().getString(R.string.Woman));
		}
		if(data.getSex() == 1){
			docSex.setText(getResources().getString(R.string.Man));
		}
		// tisId and deviceId are taken from the record so that cancleData and waitNumber address
		// this registration.
		tisId = data.getTISID();
		deviceId = data.getDeviceID();
		getAvator();
		btRegist = 2;
		refreshFlag = 2;
		getCancleButtonStyle();
		// Any earlier countdown is interrupted, so only one TimeThread posts ticks at a time.
		if(timeThread != null){
			timeThread.interrupt();
		}
		timeThread = new TimeThread();
		timeThread.start();
	}
	//只切换到回复状态并开始倒计时
	public void switchToReply(){
		// Like showDoctorRequest but leaves the displayed details as they are. It only takes the
		// ids, enables reply, relabels cancel and restarts the countdown.
		MedicalHistory data = (MedicalHistory)BaseCahche.get(curDeviceCode + "deviceCode");
		deviceId = data.getDeviceID();
		tisId = data.getTISID();
		getSureButtonStyle();
		sureRegist.setEnabled(true);
		sureRegist.setTextColor(getResources().getColor(R.color.white));
		btRegist = 2;
		refreshFlag = 2;
		cancleRegist.setText(getResources().getString(R.string.cancleAccredit));
		cancleRegist.setTextColor(getResources().getColor(R.color.white));
		getCancleButtonStyle();
		if(timeThread != null){
			timeThread.interrupt();
		}
		timeThread = new TimeThread();
		timeThread.start();
	}
	//一打开页面获取当前的挂号状态为状态1或者状态2做出响应
	public void getRegistState(){
		// Runs two requests in order in the background. The first gets the device's current
		// registration and caches it, and the second uses its TISID to fetch doctor info.
		new StartAsyncTask(this,new StartAsyncTask.IStartAsyncTask() {

			@Override
			public Object onExecute(Object... params) throws Exception {
				// The device state request sends the token and the OpenID of the device found for
				// curDeviceCode.
				DeviceCheckInfo info = new DeviceCheckInfo(PtouchApplication.Token,DevicesCache.Instance.fund(curDeviceCode).getOpenID());
				String json = httpUtil.safetySendPost(appParameter.MECHINE_STATE_URL,new Gson().toJson(info));
				// A server error or an unparsable record returns null, so the doctor request is
				// skipped.
				if (HttpUtil.errAnalysis(json).getErrCode()!=0) {
					return null;
				}
				@SuppressWarnings("serial")
				Type type = new TypeToken<MedicalHistory>(){}.getType();
				MedicalHistory data = new Gson().fromJson(json, type);
				if (data == null) {
					return null;
				}
				// Cached before the second request, which reads the TISID back from the cache.
				BaseCahche.set(curDeviceCode + "deviceCode",data);
				DoctorInfoPost doctorInfoPost = new DoctorInfoPost();
				doctorInfoPost.setTISID(((MedicalHistory)BaseCahche.get(curDeviceCode + "deviceCode")).getTISID());
				doctorInfoPost.setToken(PtouchApplication.Token);
				return httpUtil.safetySendPost(appParameter.DOCTOR_INFO_URL, gson.toJson(doctorInfoPost));
			}
			
			@Override
			public void onFinish(Object result) {
				// Only a success merges the doctor's brief and sex into the cached record and then
				// runs the step chosen by broadService.
				if (HttpUtil.errAnalysis((String)result).getErrCode()!=0) {
					// 请求失败时不做处理
				}else {
					@SuppressWarnings("serial")
					Type type = new TypeToken<MedicalListInfo>(){} .getType();
					MedicalListInfo data = new Gson().fromJson((String)result, type);
					if (data == null) {
						return;
					}
					MedicalHistory medicalHistory = (MedicalHistory) BaseCahche.get(curDeviceCode + "deviceCode");
					medicalHistory.setBrief(data.getBrief());
					medicalHistory.setSex(data.getSex());
					BaseCahche.set(curDeviceCode + "deviceCode", medicalHistory);
					// broadService 1 or 3 rebuilds the whole view, while 2 only switches to reply.
					if(broadService == 1){
						showDoctorRequest();
					}else if(broadService == 2){
						switchToReply();
					}else if(broadService == 3){
						showDoctorRequest();
					}
				}
			}
			
			@Override
			public void onException(String message) {
				ToastUtil.textToastBottom(context, ""+message, Toast.LENGTH_SHORT);
			}
		}).executeOnExecutor(StartAsyncTask.exec);
	}
	//工作站接收到医生出现的响应
	private BroadcastReceiver BootBroadcastReceiver = new BroadcastReceiver() {
		
		// Called on the first registered action: the screen is shown, the ringtone loops, and the
		// screen enters reply state.
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ringtone errors (illegal player state or I/O) are printed and do not stop the switch
			// to reply state.
			waitAll.setVisibility(View.VISIBLE);
			try{
				if(musicUtil == null){
					musicUtil = new PlayMusicUtil();
				}
				musicUtil.playWaitMusic(context,R.raw.video_incoming,true);
			}catch(IllegalStateException e){
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}
			waitText.setText("");
			String deviceCode = intent.getExtras().getString("devCode");
			WaitingActivity.this.code2name(deviceCode);
			
			// With no cached record it fetches one first (broadService 2). Otherwise it only
			// switches to reply mode, keeping the displayed details.
			if(BaseCahche.get(curDeviceCode + "deviceCode") == null){
				broadService = 2;
				getRegistState();
			}else{
				switchToReply();
			}
		}
	};
	//工作站接收到医生同意的响应
	private BroadcastReceiver OtherBroadcastReceiver = new BroadcastReceiver() {
		
		// Same steps as the first receiver, except the reply state rebuilds all details through
		// showDoctorRequest, after a fetch with broadService 3 when needed.
		@Override
		public void onReceive(Context context, Intent intent) {
			waitAll.setVisibility(View.VISIBLE);
			try{
				if(musicUtil == null){
					musicUtil = new PlayMusicUtil();
				}
				musicUtil.playWaitMusic(context,R.raw.video_incoming,true);
			}catch(IllegalStateException e){
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}
			waitText.setText("");
			String deviceCode = intent.getExtras().getString("devCode");
			code2name(deviceCode);
			
			// broadService 3 makes getRegistState's onFinish call showDoctorRequest once the
			// record is cached.
			if(BaseCahche.get(curDeviceCode + "deviceCode") == null){
				broadService = 3;
				getRegistState();
			}else{
				showDoctorRequest();
			}
		}
	};
	/**
	 * Only sets flags: refreshFlag 2 changes how back, cancel and onStop behave, and sigleLogin
	 * lets the next onStop skip leaving once.
	 */
	private BroadcastReceiver SigleBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshFlag = 2;
			sigleLogin = true;
		}
		
	};
}
