/*
 * Shows the current device from DevicesCache (name, pet avatar, planned and next feeding amounts,
 * food stock, online state) and routes taps to the pages and popup menus that act on it.
 * refDeviceState is the central path: a StartAsyncTask loads the avatar bytes and online state
 * into fields and returns a DeviceStateInfo, then onFinish or onException writes the views from
 * those fields. It runs from onCreate with "getting" placeholders, and again without them on
 * pull-to-refresh, on each later onResume, and after the plan page reports a change. The
 * device-list popup and the settings popup share the pw field, and onClick serves the buttons of
 * both. Medical entry, unbinding and device switching also run through StartAsyncTask and end in a
 * new activity or another refresh.
 */
package com.dalbetra.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.DeviceCheckInfo;
import com.dalbetra.bean.DeviceNameNumPsd;
import com.dalbetra.bean.DeviceStateInfo;
import com.dalbetra.bean.DoctorInfoPost;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.bean.LoginInfo;
import com.dalbetra.bean.MedicalHistory;
import com.dalbetra.bean.MedicalListInfo;
import com.dalbetra.cache.BaseCahche;
import com.dalbetra.cache.DeviceStateCache;
import com.dalbetra.cache.DevicesCache;
import com.dalbetra.cache.PetAvatorCahche;
import com.dalbetra.task.StartAsyncTask;
import com.dalbetra.utils.DialogUtil;
import com.dalbetra.utils.HttpUtil;
import com.dalbetra.utils.ImgUtil;
import com.dalbetra.utils.SingleChoiceDialog;
import com.dalbetra.utils.ToastUtil;
import com.dalbetra.utils.ptr.PtrClassicFrameLayout;
import com.dalbetra.utils.ptr.PtrDefaultHandler;
import com.dalbetra.utils.ptr.PtrFrameLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class FunctionActivity extends BaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener{
    private LinearLayout layout ;
    private Button btn_setting,btn_meunBack,btn_setingBack,btn_ShareDevice;
    private ListView listView ;
	private DisplayMetrics dm;  
	/**
	 * Holds whichever popup was shown last, either the device list from PopupMenu or the settings
	 * page from PopupMenuSetting; the popup item cases in onClick dismiss it through this field.
	 */
	private PopupWindow pw;
	private ImageView devIV;
	private LinearLayout line_interact,line_health,line_plan,line_medical,line_set;
	private LinearLayout line_devNet,line_devManage,line_devData,line_devUnbind,line_devShare,ll_deviceTimeZone,ll_devBg ;
	private MyAdapter myAdapter;
	private HttpUtil httpUtil;
	private Context context;
	/**
	 * Last DeviceStateInfo returned by the refresh task; null when neither the state cache nor the
	 * online query produced one.
	 */
	DeviceStateInfo devStateInfo ;
	private TextView deviceNameTV;
	private TextView todayFeedTV ;//今日计划喂食量
	private TextView nextFeedTV ;//下次喂食时间及份量
	private TextView foodStockTV ;//食物存量提示
	private ProgressBar foodStockPB ;//食物存量进度条
	private TextView offLineBar ; //断网提示
	private View anchorView;
	private Gson gson;
	PtrClassicFrameLayout funFL;
	private SingleChoiceDialog mSingleChoiceDialog;
	int sex = -1;
	String brief = null;
	/**
	 * Lets onResume skip the refresh that follows onCreate, since onCreate has already started
	 * one.
	 */
	boolean isFristLoad = true ;
	private AppParameter appParameter = new AppParameter();
	int  OnlineState = 0 ; //0 表示不在线，1表示在线，2表示网络不稳定
	/**
	 * Avatar bytes written by the refresh task's onExecute and decoded into devIV by onFinish or
	 * onException; null means no avatar is shown.
	 */
	byte[] petBuf = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function);
		// Registers this screen in the application's shared activity list.
		PtouchApplication.activityList.add(this);
        layout = (LinearLayout) findViewById(R.id.function_all);
        
        funFL = (PtrClassicFrameLayout) findViewById(R.id.pfl_fun);
		funFL.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
				// Pull-to-refresh first calls reSetDeviceState for the current device, then
				// refreshes without placeholders, so the header's own indicator is the only
				// progress shown until onFinish or onException calls refreshComplete.
				DeviceStateCache.Instance.reSetDeviceState(DevicesCache.Instance.getCurDevice().getDeviceCode());
				refDeviceState(false);
			}
		});
        try {
			this.getLayoutInflater();
			// Inflates a separate, detached copy of this layout; it is later used as the anchor
			// for the settings popup.
			anchorView = LayoutInflater.from(this).inflate(R.layout.activity_function, null);
			dm = new DisplayMetrics(); 
			getWindowManager().getDefaultDisplay().getMetrics(dm); 	
			// initView must run before refDeviceState, because the refresh reads httpUtil, gson
			// and the TextViews that initView assigns.
			initView();
			refDeviceState(true);
		} catch (Exception e) {
			ToastUtil.textToastBottom(context, e.getMessage(), ToastUtil.LENGTH_SHORT);
		}
    }
    @Override
	protected void onResume() {
		super.onResume();
		// Any onResume after the first one, such as returning from a child page, refreshes quietly
		// and keeps the current texts until the result arrives.
		if (true == isFristLoad) {//初次加载此函数会自动执行，不用重新刷新设备状态
			isFristLoad = false;
		}else{
			refDeviceState(false);
		}
	}
    /**
	 * 查询医疗状态
	 * 必须在获取了当前设备后执行
	 */
	public void getRegistState(){
		//查询宠物当前的状态,并查询宠物的相关信息
		StartAsyncTask.IStartAsyncTask startAsyncTask = new StartAsyncTask.IStartAsyncTask() {
			// A null result means the state query returned no history, so the medical page opens
			// directly; otherwise the waiting page opens with the history's fields and the history
			// is also cached under the device code plus "deviceCode".
			@Override
			public void onFinish(Object result) {
				if(result==null){//无记录，直接进入医疗页面
					Intent intent = new Intent(context, MedicalActivity.class);
					startActivity(intent);
				}else{
					MedicalHistory history = (MedicalHistory) result;
					Intent intent = new Intent(context, WaitingActivity.class);
					intent.putExtra("devCode", DevicesCache.Instance.getCurDevice().getDeviceCode());
					intent.putExtra("id", history.getTISID());
					intent.putExtra("condition", history.getCondition());
					intent.putExtra("deviceId", history.getDeviceID());
					intent.putExtra("registFlag", 1);
					intent.putExtra("regState", history.getRegState());
					BaseCahche.set(DevicesCache.Instance.getCurDevice().getDeviceCode()+"deviceCode", history);
					intent.putExtra("ls",history);
					startActivity(intent);
				}
			}

			@Override
			public Object onExecute(Object... objects) throws Exception {
				// Sends the token and the current device's OpenID; a non-zero error code is thrown
				// as an Exception and reaches onException as a toast, so no page opens.
				DeviceCheckInfo check = new DeviceCheckInfo(PtouchApplication.Token, 
						DevicesCache.Instance.getCurDevice().getOpenID()); 
				String res = httpUtil.safetySendPost(appParameter.MECHINE_STATE_URL, new Gson().toJson(check));
				ErrCodeInfo err = HttpUtil.errAnalysis(res);
				if (err.getErrCode() != 0) {//查询出错
					throw new Exception(err.toString());
				}
				Type historyType = new TypeToken<MedicalHistory>() {
				}.getType();
				MedicalHistory history = new Gson().fromJson(res, historyType);
				if(history==null){
					return null;
				}else{
					// With a history present, a second request fetches doctor details by the
					// history's TISID, and their brief and sex are copied onto the history before
					// it is returned; if that parse yields null, the history is returned without
					// them.
					DoctorInfoPost doctorPost = new DoctorInfoPost();
					doctorPost.setTISID(history.getTISID());
					doctorPost.setToken(PtouchApplication.Token);
					// Uses the gson field, which exists only after initView, while the other
					// parses here create a new Gson.
					res = httpUtil.safetySendPost(appParameter.DOCTOR_INFO_URL, gson.toJson(doctorPost));
					err = HttpUtil.errAnalysis(res);
					if (err.getErrCode() != 0)
					{
						throw new Exception(err.toString());
					}
					Type doctorType = new TypeToken<MedicalListInfo>() {
					}.getType();
					MedicalListInfo listInfo = new Gson().fromJson(res, doctorType);
					if(listInfo!=null){
						history.setBrief(listInfo.getBrief());
						history.setSex(listInfo.getSex());
					}
					return history;
				}
			}

			@Override
			public void onException(String error) {
				ToastUtil.textToastBottom(context, error, ToastUtil.LENGTH_SHORT);
			}
		};
		StartAsyncTask asyncTask = new StartAsyncTask(this, startAsyncTask);
		asyncTask.executeOnExecutor(StartAsyncTask.exec);
	}
	/**
	 * 初始化
	 */
	private void initView() {
		// Sets the context, httpUtil and gson fields that the async callbacks and click handlers
		// use later.
		this.httpUtil = new HttpUtil();
		this.context = this ;
		this.gson = new Gson();
    	btn_setting = (Button) this.findViewById(R.id.btn_setting);
		devIV = (ImageView) findViewById(R.id.iv_device);
		deviceNameTV = (TextView) findViewById(R.id.tv_pet_name);
		nextFeedTV = (TextView) findViewById(R.id.tv_next_feed);
		foodStockPB = (ProgressBar) findViewById(R.id.pb_food_stock);
		todayFeedTV = (TextView) findViewById(R.id.tv_today_plan);
		foodStockTV = (TextView) findViewById(R.id.tv_food_stock);
		offLineBar = (TextView) this.findViewById(R.id.offline_bar);

		line_interact = (LinearLayout) this.findViewById(R.id.lly_interact_item);
		line_health = (LinearLayout) this.findViewById(R.id.lly_health_item);
		line_plan = (LinearLayout) this.findViewById(R.id.lly_plan_item);
		line_medical = (LinearLayout) this.findViewById(R.id.lly_medical_item);
		line_set = (LinearLayout) this.findViewById(R.id.lly_set_item);
	    
	    devIV.setOnClickListener(this);
	    line_interact.setOnClickListener(this);
	    line_health.setOnClickListener(this);
	    line_plan.setOnClickListener(this);
	    line_medical.setOnClickListener(this);
	    line_set.setOnClickListener(this);
    	btn_setting.setOnClickListener(this);
	}
	/**
	 * 刷新设备状态
	 */
	private void refDeviceState(boolean isRef) {
		//isRef为true时先显示“正在获取”，并以带界面提示的方式执行任务
		if (isRef) {
			// The placeholder path also hides the progress bar and offline bar, so the screen
			// shows only text until onFinish decides what to show.
			todayFeedTV.setText(getResources().getString(R.string.getting)); //getting表示正在获取状态
			nextFeedTV.setText(getResources().getString(R.string.getting));
			foodStockTV.setText(getResources().getString(R.string.getting));
			foodStockTV.setVisibility(View.VISIBLE);
			foodStockPB.setVisibility(View.GONE);
			offLineBar.setVisibility(View.GONE);
		}

		StartAsyncTask.IStartAsyncTask startAsyncTask = new StartAsyncTask.IStartAsyncTask() {
			@Override
			public void onFinish(Object result) {
				// The callbacks below read fields, not the result alone: OnlineState and petBuf
				// were set by onExecute of this same task.
				devStateInfo = (DeviceStateInfo) result;
				
				deviceNameTV.setText(DevicesCache.Instance.getCurDevice().getDeviceName());
				funFL.refreshComplete();
				// OnlineState 0 (the server answered 1003, or the refresh stopped before the query
				// finished) shows the offline bar; states 1 and 2 both hide it.
				if (0 == OnlineState)
				{
					offLineBar.setVisibility(View.VISIBLE);
				}else
				{
					offLineBar.setVisibility(View.GONE);
				}
				try
				{
					if (null != petBuf) {
						// The avatar bytes are decoded and cropped round with ImgUtil; a decoding
						// failure falls back to no image instead of failing the whole update.
						devIV.setImageBitmap(ImgUtil.toRoundBitmap(BitmapFactory.decodeByteArray(petBuf, 0, petBuf.length)));
					}else
					{
						devIV.setImageBitmap(null);
					}
				}catch(Exception e){
					devIV.setImageBitmap(null);
				}
				// A null state fills all three fields with the "cannot get" text and leaves the
				// food stock views as they were.
				if(devStateInfo == null){
					todayFeedTV.setText(getResources().getString(R.string.cannotGet));//无法获取此信息
					nextFeedTV.setText(getResources().getString(R.string.cannotGet));
					foodStockTV.setText(getResources().getString(R.string.cannotGet));
					return;
				}else{
					if(devStateInfo.getPlanFeed() > 0) 
					{
						// Both amounts are divided by 18 and multiplied by 15 before the "g"
						// suffix; for example, 36 displays as 30g. The next-feeding text puts the
						// time first, then three spaces, then the amount.
						nextFeedTV.setText(devStateInfo.getNextFeedTime()+ "   "+ (devStateInfo.getNextFeeding()/18*15) +"g");
						todayFeedTV.setText(devStateInfo.getPlanFeed()/18*15+"g");
					}else
					{
						nextFeedTV.setText(getResources().getString(R.string.notSet));//未设置
						todayFeedTV.setText(getResources().getString(R.string.notSet));//未设置
					}
					int foodStock = devStateInfo.getFoodState();
					// A food state of -1 shows the failure text in place of the bar.
					if (-1 == foodStock)
					{
						foodStockTV.setText(getResources().getString(R.string.getException));//获取失败
						foodStockTV.setVisibility(View.VISIBLE);
						foodStockPB.setVisibility(View.GONE);
					}else
					{
						// Any other state maps linearly onto the bar: 0 gives 20, 2 gives 60, 4
						// gives 100.
						foodStockPB.setProgress(20+foodStock*20);
						foodStockTV.setVisibility(View.GONE);
						foodStockPB.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public Object onExecute(Object... objects) throws Exception {
				try{
					// Avatar loading failures only clear petBuf, so a missing avatar never stops
					// the status query.
					petBuf = null;
					petBuf = PetAvatorCahche.Instance.getAvator();
				}catch(Exception e)
				{
					petBuf = null;
				}
				//获取在线状态
				OnlineState = 0;
				// The online query posts Token and OpenID as a JSON object built from this table.
				Hashtable<String, String> params = new Hashtable<>();
				params.put("Token", PtouchApplication.Token);
				params.put("OpenID", DevicesCache.Instance.getCurDevice().getOpenID());
				String onlineRes = httpUtil.safetySendPost(appParameter.DEVICEONLINE_URL, gson.toJson(params));
				ErrCodeInfo errorCodeInfo = HttpUtil.errAnalysis(onlineRes);
				//返回0表示在线，返回1003表示离线，其他表示不稳定
				String deviceCode = DevicesCache.Instance.getCurDevice().getDeviceCode();
				// The cached state is looked up first; it is fetched with getDeviceState1 only
				// when the device answers online and nothing is cached. An offline or unstable
				// device still returns any cached state.
				DeviceStateInfo deviceStateInfo = DeviceStateCache.Instance.getDeviceStateInCachePool(deviceCode);
				if (errorCodeInfo.getErrCode() == 0) {
					OnlineState = 1;
					if(null == deviceStateInfo){
						deviceStateInfo = DeviceStateCache.Instance.getDeviceState1(deviceCode,DevicesCache.Instance.getCurDevice().getOpenID());
					}
				}
				// Error codes other than 0 and 1003 mark the link as unstable, which hides the
				// offline bar just as online does.
				if(errorCodeInfo.getErrCode() != 0 && errorCodeInfo.getErrCode() != 1003)
				{
					OnlineState = 2;
				}
				return deviceStateInfo;
			}

			@Override
			public void onException(String error) {
				// On failure the pull header is closed and the avatar is still drawn; the offline
				// bar is left in its current state.
				funFL.refreshComplete();
				try
				{
					if (null != petBuf) {
						devIV.setImageBitmap(ImgUtil.toRoundBitmap(BitmapFactory.decodeByteArray(petBuf, 0, petBuf.length)));
					}else
					{
						devIV.setImageBitmap(null);
					}
				}catch(Exception e){
				}
				ToastUtil.textToastBottom(context,error,ToastUtil.LENGTH_SHORT);
				deviceNameTV.setText(DevicesCache.Instance.getCurDevice().getDeviceName());
				nextFeedTV.setText(getResources().getString(R.string.cannotGet));//无法获取此信息
				todayFeedTV.setText(getResources().getString(R.string.cannotGet));
				foodStockTV.setText(getResources().getString(R.string.cannotGet));
				foodStockPB.setVisibility(View.GONE);
				foodStockTV.setVisibility(View.VISIBLE);
			}
		};
		StartAsyncTask asyncTask;
		// Passing the activity uses the StartAsyncTask constructor that takes one, as the isRef
		// path does; quiet refreshes use the constructor without it.
		if(isRef){
			asyncTask = new StartAsyncTask(this, startAsyncTask);
		}else{
			asyncTask = new StartAsyncTask(startAsyncTask);
		}
		asyncTask.executeOnExecutor(StartAsyncTask.exec);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setting:
			try{
				PopupMenu();
			}catch(Exception e){
				ToastUtil.textToastBottom(context, e.getMessage(), ToastUtil.LENGTH_SHORT);
			}
			break;
		case R.id.lly_interact_item:
			//跳转到和宠物交互页面
			Intent interactIntent = new Intent(context,InteractActivity.class);
			// Interact, plan, time zone and video pages receive the current device as a JSON
			// string, while health, pet info and device data receive the LoginInfo object itself
			// under the same "curDevice" key.
			interactIntent.putExtra("curDevice", gson.toJson(DevicesCache.Instance.getCurDevice()));
			startActivity(interactIntent);
			break;
		case R.id.lly_health_item:
			//跳转到健康页面
			Intent healthIntent=new Intent(context,HealthActivity.class);
			healthIntent.putExtra("curDevice", DevicesCache.Instance.getCurDevice());
			
			startActivity(healthIntent);
			break;
		case R.id.lly_plan_item:
			//跳转到喂食计划
			Intent planIntent = new Intent(context,PlanActivity.class);
			planIntent.putExtra("curDevice", gson.toJson(DevicesCache.Instance.getCurDevice()));
			planIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 100 is matched in onActivityResult to refresh after the plan changes.
			startActivityForResult(planIntent, 100);
			break;
		case R.id.lly_medical_item:
			// pw may still be null here if no popup has been opened yet, hence the check before
			// dismissing.
			if(pw != null){
				pw.dismiss();
			}
			getRegistState();
			break;
		case R.id.lly_set_item:
			//弹出设置菜单
			PopupMenuSetting(anchorView);
			break;
		case R.id.iv_device:
			//跳转到宠物信息展示
			Intent petIntent = new Intent(context,PetInfoActivity.class);
			petIntent.putExtra("curDevice", DevicesCache.Instance.getCurDevice());
			startActivity(petIntent);
			break;
		// Both back buttons only close the current popup; this handler serves both popups.
		case R.id.btnMeunBack:
		case R.id.btnSetingBack:
			pw.dismiss();
			
			break;
			
		case R.id.ll_deviceZone:
			pw.dismiss();
			//时区调整
			Intent zoneIntent = new Intent().setClass(context, TimeZoneChoiceActivity.class);
			zoneIntent.putExtra("curDevice", gson.toJson(DevicesCache.Instance.getCurDevice()));
			startActivity(zoneIntent);
			break;
		case R.id.ll_deviceNetWorking://配置网络

			if (pw != null) {
				pw.dismiss();
			}

			// The network setup page opens from finally only if the device's name, code and
			// password were read; otherwise the toast is shown and nothing opens.
			DeviceNameNumPsd nameNumPsd = null;
			try {
				Thread.sleep(50);
				LoginInfo curDevice = DevicesCache.Instance.getCurDevice();
				nameNumPsd = new DeviceNameNumPsd(curDevice.getDeviceName(),
						curDevice.getDeviceCode(), curDevice.getDevicePsd());
			} catch (Exception e) {
				ToastUtil.showToast(
						context,
						getResources().getString(
								R.string.failureGetDeviceInformation),
						ToastUtil.LENGTH_SHORT);
			} finally {
				if (nameNumPsd != null) {
					Intent intent = new Intent(context, NetLinkSetActivity.class);
					intent.putExtra(AppParameter.DEVICECODE, nameNumPsd.getDeviceCode());
					intent.putExtra(AppParameter.DEVICEPSD, nameNumPsd.getDevicePsd());
					intent.putExtra(AppParameter.CurDEVICENAME, nameNumPsd.getDeviceName());
					startActivity(intent);
				}
			}
			break;
		case R.id.ll_deviceUnBind://解绑设备
			pw.dismiss();
			unboundDevise();
			break;
		case R.id.ll_deviceVideoManage://视频管理
			pw.dismiss();
			Intent intent = new Intent(context, VideoListActivity.class);
			intent.putExtra("curDevice", gson.toJson(DevicesCache.Instance.getCurDevice()));
			startActivity(intent);
			break;
		case R.id.ll_deviceShare://设备分享
			pw.dismiss();
			startActivity(new Intent(context, ShareListActivity.class));
			break;
		case R.id.ll_deviceData:
			pw.dismiss();
			Intent idata = new Intent(context, PetInfoActivity.class);
			idata.putExtra("curDevice", DevicesCache.Instance.getCurDevice());
			Log.i("TAG", DevicesCache.Instance.getCurDevice()+"");
			startActivity(idata);
			break;
			case R.id.ll_devBg:
				pw.dismiss();
				Intent ibg = new Intent(context, BackgroundActivity.class);
				startActivity(ibg);
				break;
		}
	}

	/**
	 * Removes the current device after confirmation. If DevicesCache then has no current device,
	 * the app moves to SectionActivity and closes this screen; otherwise it refreshes with
	 * placeholders for whichever device is now current.
	 */
	private void unboundDevise(){
		DialogUtil.ShowDialog(context, getResources().getString(R.string.sureToUnbindDevice), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				StartAsyncTask.IStartAsyncTask task = new StartAsyncTask.IStartAsyncTask() {

					@Override
					public void onFinish(Object obj) {
						if (null == DevicesCache.Instance.getCurDevice())
						{
							Intent intent = new Intent(FunctionActivity.this, SectionActivity.class);
							startActivity(intent);
							FunctionActivity.this.finish();
						}else
						{
							refDeviceState(true);
						}
						
					}

					@Override
					public Object onExecute(Object... obj) throws Exception {
						DevicesCache.Instance.reMoveDevice(DevicesCache.Instance.getCurDevice());
						return null;
					}

					@Override
					public void onException(String msg) {
						ToastUtil.textToastBottom(context, msg, ToastUtil.LENGTH_SHORT);
					}
				};
				StartAsyncTask asyncTask = new StartAsyncTask(FunctionActivity.this, task);
				asyncTask.executeOnExecutor(StartAsyncTask.exec);
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

	}

	
    public void PopupMenu() throws Exception{
        View popView = this.getLayoutInflater().inflate(R.layout.popup_setting_layout, null);
        btn_meunBack= (Button) popView.findViewById(R.id.btnMeunBack);
        btn_ShareDevice = (Button) popView.findViewById(R.id.btnShareDevice);
		btn_meunBack.setOnClickListener(this);
		btn_ShareDevice.setOnClickListener(this);
        listView = (ListView) popView.findViewById(R.id.lv_pop);
        
        myAdapter = new MyAdapter(this, DevicesCache.Instance.getDeviceList());
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(this);
        
        //PopupWindow宽度为屏幕宽度的一半
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);  
		int popupWidth = wm.getDefaultDisplay().getWidth()/2;  
        pw=new PopupWindow(popView,popupWidth,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);  
        // The empty background drawable goes with setOutsideTouchable so that a touch outside the
        // popup closes it.
        pw.setBackgroundDrawable(new BitmapDrawable());  
        pw.setOutsideTouchable(true); // 设置可允许点击PopupWindow之外关闭了popupWindow  
        pw.showAsDropDown(findViewById(R.id.btn_setting), 0, 15);
        
        // The main layout is dimmed to 0.7 alpha while the list popup is shown, and the dismiss
        // listener restores it to full opacity.
        layout.setAlpha((float) 0.7);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				layout.setAlpha((float) 1.0);
				
			}
		});
        
    }
    
    public void PopupMenuSetting(View anchorView){ //参数为弹出位置的锚点View
    	View popView = this.getLayoutInflater().inflate(R.layout.popup_setting, null);
    	btn_setingBack = (Button) popView.findViewById(R.id.btnSetingBack);
    	
    	line_devData = (LinearLayout) popView.findViewById(R.id.ll_deviceData);
    	line_devManage = (LinearLayout) popView.findViewById(R.id.ll_deviceVideoManage);
    	line_devNet = (LinearLayout) popView.findViewById(R.id.ll_deviceNetWorking);
    	line_devUnbind = (LinearLayout) popView.findViewById(R.id.ll_deviceUnBind);
    	line_devShare = (LinearLayout) popView.findViewById(R.id.ll_deviceShare);
		ll_deviceTimeZone = (LinearLayout) popView.findViewById(R.id.ll_deviceZone);
		ll_devBg = (LinearLayout) popView.findViewById(R.id.ll_devBg);
    	btn_setingBack.setOnClickListener(this);
    	line_devData.setOnClickListener(this);
    	line_devManage.setOnClickListener(this);
    	line_devNet.setOnClickListener(this);
    	line_devUnbind.setOnClickListener(this);
    	line_devShare.setOnClickListener(this);
		ll_deviceTimeZone.setOnClickListener(this);
    	ll_devBg.setOnClickListener(this);
		// The settings popup fills the window below the anchor passed from onClick, the detached
		// layout copy made in onCreate, and has no dismiss listener because it does not dim the
		// screen.
		pw = new PopupWindow(popView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
		pw.setBackgroundDrawable(new BitmapDrawable());  
		pw.showAsDropDown(anchorView);
    }
    
    private void Scan() {
    	Intent intent = new Intent();
		intent.setClass(FunctionActivity.this, MipcaActivityCapture.class);
		// Opens the capture page, the scan choice of the add-device dialog.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Anything other than RESULT_OK is ignored; only request 100 with a true "isChange" extra
    	// resets the cached state and refreshes.
    	if(resultCode != RESULT_OK){
    		return;
    	}
    	if(requestCode == 100){
    		if(data.getBooleanExtra("isChange", false)){
				DeviceStateCache.Instance.reSetDeviceState(DevicesCache.Instance.getCurDevice().getDeviceCode());
				refDeviceState(false);
    		}
    	}
    }
    
    @Override  
    public void onBackPressed() {
    	 //在这里实现类似按Home键的效果  
        Intent intent = new Intent(Intent.ACTION_MAIN); 
        intent.addCategory(Intent.CATEGORY_HOME);  
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
	/**
	 * Row positions follow MyAdapter: indexes below devices.size() are devices, devices.size() is
	 * the shared-device row, and devices.size()+1 is the add-device row. With two devices, rows 0
	 * and 1 switch device, row 2 opens the share page and row 3 opens the bind dialog.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, final int position,
			long id) {
		try{
			List<LoginInfo> devices = DevicesCache.Instance.getDeviceList();
			if(position==(devices.size()+1)){
				pw.dismiss();
				String[] bindTypes = {
						getResources().getString(R.string.addByScan),
						getResources().getString(R.string.addBySearchDevice)
				};
				mSingleChoiceDialog  = 
						DialogUtil.ShowListDialog(this, getResources().getString(R.string.bindDeviceStyle), bindTypes, 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The choice is read from the dialog's selected item, not from which: 0
						// starts the scan page, 1 opens BindDevByBlueActivity, and any other value
						// does nothing.
						int position = mSingleChoiceDialog.getSelectItem();
						switch (position)
						{
						case 0:
							Scan();
							break;
						case 1:
							Intent intent = new Intent(FunctionActivity.this, BindDevByBlueActivity.class);
							startActivity(intent);
							break;
						default:
							break;
						}
					}
				});
				mSingleChoiceDialog.show();
			}else if(position == devices.size()){
						Intent intent = new Intent().setClass(FunctionActivity.this, ShareDeviceActivity.class);
						startActivity(intent);
			}else{
				StartAsyncTask.IStartAsyncTask task = new StartAsyncTask.IStartAsyncTask() {
		
					@Override
					public void onFinish(Object obj) {
						try{
							refDeviceState(true);
						}catch(Exception e){
							ToastUtil.textToastBottom(context, e.getMessage(), ToastUtil.LENGTH_SHORT);
						}
					}
		
					@Override
					public Object onExecute(Object... obj) throws Exception {
						// The current device is switched in onExecute and the refresh runs only in
						// onFinish, so the refresh queries the newly selected device.
						DevicesCache.Instance.setCurDevice(devices.get(position));//先切换当前设备，之后刷新宠物状态
						return null;
					}
		
					@Override
					public void onException(String msg) {
						ToastUtil.textToastBottom(context, msg, ToastUtil.LENGTH_SHORT);
					}
				};
				StartAsyncTask asyncTask = new StartAsyncTask(FunctionActivity.this, task);
				asyncTask.executeOnExecutor(StartAsyncTask.exec);
			}
		}catch(Exception e){
			ToastUtil.textToastBottom(context, e.getMessage(), ToastUtil.LENGTH_SHORT);
		}finally{
			// The popup is dismissed on every path, including when an exception was turned into a
			// toast.
			pw.dismiss();
		}
	}
	
	/**
	 * Builds the list rows from device names (each prefixed with spaces), then appends the
	 * shared-device row and the add-device row; this order is what onItemClick's position checks
	 * rely on.
	 */
	class MyAdapter extends BaseAdapter{  
		  
        private Context context;  
        private List<String> items;  
   
        public MyAdapter(Context context,List<LoginInfo> infos){  
            this.context = context;  
            items = new ArrayList<String>();   
            for(LoginInfo login : infos){
            	items.add("       "+login.getDeviceName());
            }
            items.add(getResources().getString(R.string.otherShareDevice));
            items.add(getResources().getString(R.string.addDevice));
        }  
          
        public int getCount() {  
            return items.size();  
        }  
   
        public Object getItem(int position) {  
            return items.get(position);  
        }  
   
        public long getItemId(int position) {  
            return position;  
        }  
   
        public View getView(int position, View convertView, ViewGroup parent) {  
            ViewHolder holder; 
              
            if(convertView == null) {  
                holder = new ViewHolder();  
                convertView = LayoutInflater.from(context).inflate(R.layout.lv_devices_item, null);  
                holder.tv_deveiceNum = (TextView) convertView.findViewById(R.id.tv_deviceNum);  
                holder.tv_deveiceImg = (ImageView) convertView.findViewById(R.id.tv_deviceImg);
                convertView.setTag(holder);  
            }else {  
                holder = (ViewHolder) convertView.getTag();  
            } 
            // Rows are reused, so visibility is reset to VISIBLE before each row decides its icon:
            // the last row shows the add icon, the second to last shows the share icon cropped to
            // fit, and device rows hide the image.
            holder.tv_deveiceImg.setVisibility(View.VISIBLE);
            if(position == items.size()-1){
            	holder.tv_deveiceImg.setBackgroundResource(R.drawable.fun_add_dev);
			}else if(position == items.size()-2){
                holder.tv_deveiceImg.setBackgroundResource(R.drawable.sharedev);
                holder.tv_deveiceImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }else{
            	holder.tv_deveiceImg.setVisibility(View.GONE);
            }
            holder.tv_deveiceNum.setText(items.get(position));
            return convertView;  
        }  
        
        class ViewHolder{  
            TextView tv_deveiceNum; 
            ImageView tv_deveiceImg;
        }
    }  
}
