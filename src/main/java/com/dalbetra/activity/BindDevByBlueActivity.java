/*
 * Lets the user find nearby Bluetooth devices whose names start with a fixed seven-character
 * prefix, list them, and bind a chosen one to the logged-in account. onCreate registers a receiver
 * for discovery results and calls scanDevice. scanDevice runs a background task that switches the
 * adapter on, adds matching bonded devices, then runs discovery for twelve seconds while the
 * receiver adds newly found matches. Both paths go through addBlueDev, which posts AddWifiItem to
 * the UI thread so list additions and adapter refreshes happen there. Tapping a row asks for
 * confirmation, reads device info over a BlueSocket, posts it to the bind URL and, on success,
 * caches the returned login info and opens SectionActivity.
 */
package com.dalbetra.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.BindDevInfo;
import com.dalbetra.bean.DeviceInfoForQr;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.bean.LoginInfo;
import com.dalbetra.bluetoothset.BlueSocket;
import com.dalbetra.cache.DevicesCache;
import com.dalbetra.task.StartAsyncTask;
import com.dalbetra.utils.DialogUtil;
import com.dalbetra.utils.HttpUtil;
import com.dalbetra.utils.MPermission;
import com.dalbetra.utils.ToastUtil;
import com.dalbetra.utils.WifiapSearchAnimationFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Description：绑定设备
 */


public class BindDevByBlueActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	/**
	 * 日志记录类
	 */
	private static final String TAG = "BindDevByBlueActivity";

	
	/**
	 * Shared by the bind task to parse the device reply and the server reply and to serialize the
	 * bind request.
	 */
	private Gson gson = new Gson();
	
	private HttpUtil httpUtil=new HttpUtil();
    /**
     * Replaced on each bind attempt after the previous one is disposed, and disposed again in
     * onDestroy.
     */
    private BlueSocket bSocket = null; // 蓝牙套接字通信控制
    
	private Button btBack;// 返回

	private TextView txtScanDev;// 弹出搜索设备选择菜单

	private ListView lvUnbindDevList;// 未绑定设备列表

	private WifiapSearchAnimationFrameLayout m_FrameLWTSearchAnimation;// 搜索扫描动画

	
	/**
	 * The same list object is handed to deviceAdapter, so changing it and then calling
	 * notifyDataSetChanged redraws the ListView.
	 */
	private ArrayList<BluetoothDevice> unBindDevList;// 未绑定设备集合
	private DeviceAdapter deviceAdapter;// 自定义未绑定设备适配器

	private Context mContext;
	
	/**
	 * Assigned inside the scan task on a worker thread; onDestroy reads it to stop discovery and
	 * switch the adapter off.
	 */
	private BluetoothAdapter mBluetoothAdapter; // 蓝牙适配器
	Set<BluetoothDevice> pairedDevices=null;

	private Intent intent;// 记录上一个Intent携带的信息
	
	/**
	 * Kept so onDestroy can cancel a scan that is still running.
	 */
	StartAsyncTask scandevTask=null;//扫描设备任务
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 请求蓝牙权限
		MPermission.requestPermission(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.BLUETOOTH_ADMIN});

		
		// Any exception while building the screen or starting the scan shows its message in a
		// dialog whose button closes the activity.
		try {
			setContentView(R.layout.activity_blue_bind);
			btBack = (Button) findViewById(R.id.bt_blueBindBack);
			txtScanDev = (TextView) findViewById(R.id.txt_sandev);
			lvUnbindDevList = (ListView) findViewById(R.id.lv_unBindDevList);
			m_FrameLWTSearchAnimation = (WifiapSearchAnimationFrameLayout) findViewById(R.id.search_animation_wt_main);
			btBack.setOnClickListener(this);
			txtScanDev.setOnClickListener(this);

			mContext = this;

			intent = getIntent();

			// Must exist before the adapter is built, because DeviceAdapter keeps this exact list
			// rather than a copy.
			unBindDevList = new ArrayList<BluetoothDevice>();

			deviceAdapter = new DeviceAdapter(mContext, unBindDevList);

			lvUnbindDevList.setAdapter(deviceAdapter);

            //注册蓝牙广播接收对象
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            // Registered before scanDevice runs, so devices reported as soon as discovery starts
            // reach mReceiver.
            registerReceiver(mReceiver, filter);
			filter.setPriority(Integer.MAX_VALUE);
			
			// 开始设备搜索动画
			m_FrameLWTSearchAnimation.startAnimation();
            scanDevice();
		} catch (Exception e) {
			DialogUtil.showDialog(mContext, e.getMessage(), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					BindDevByBlueActivity.this.finish();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_blueBindBack:
			onBackPressed();
			break;
		// Restarts the animation and a fresh scan, which first empties the current list.
		case R.id.txt_sandev:
			m_FrameLWTSearchAnimation.startAnimation();
			scanDevice();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

    // 扫描蓝牙设备
    private void scanDevice() {
    	// The label is disabled so a second scan cannot start until onFinish or onException
    	// enables it again.
    	txtScanDev.setText(getResources().getString(R.string.serachingDevices));
    	txtScanDev.setEnabled(false);    	
        clearBlueDev();        
        // onExecute runs off the UI thread; onFinish and onException both restore the label and
        // stop the animation, and onException also shows the error text as a toast.
        scandevTask=new StartAsyncTask(new StartAsyncTask.IStartAsyncTask() {
			
			@Override
			public void onFinish(Object result) {
	    		txtScanDev.setText(getResources().getString(R.string.serachDevices));
	    		txtScanDev.setEnabled(true);    	
	    		m_FrameLWTSearchAnimation.stopAnimation();
			}
			
			@Override
			public void onException(String err) {
	    		txtScanDev.setText(getResources().getString(R.string.serachDevices));
	    		txtScanDev.setEnabled(true);    	
	    		m_FrameLWTSearchAnimation.stopAnimation();
	    		ToastUtil.textToastBottom(mContext, err,ToastUtil.LENGTH_SHORT);
			}
			
			@Override
			public Object onExecute(Object... params) throws Exception {

				Thread.sleep(1000);
				
        		// 获取蓝牙适配器
        		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        		// getDefaultAdapter returns null when the phone has no Bluetooth; the thrown
        		// message reaches onException and is shown as a toast.
        		if (mBluetoothAdapter == null) {
        			throw new Exception("Can't find the bluetooth adapter");
        		}

        		// enable() returns before the radio is on, so the loop polls every 500 ms until
        		// isEnabled is true; the loop has no timeout.
        		mBluetoothAdapter.enable();
        		while (!mBluetoothAdapter.isEnabled()) {
        			Thread.sleep(500);
        		}

        		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        		if (pairedDevices != null && pairedDevices.size() > 0) {// 如果有配对的设备
        			for (BluetoothDevice device : pairedDevices) {
        				String devName = device.getName();
        				// Names shorter than 8 characters are skipped before the prefix check, so
        				// substring(0, 7) cannot throw; a name of exactly 7 characters equal to
        				// the prefix is skipped as well.
        				if (devName.length() < 8)
        					continue;
        				if (!devName.substring(0, 7).equals("Ptouch_"))
        					continue;

            			//如果含有该设备，则不继续往设备列表中添加
            			if (unBindDevList.contains(device))
            				continue;
        				// The add is posted to the UI thread, while the contains check above reads
        				// the list from this worker thread.
        				addBlueDev(device); // 添加入蓝牙设备队列中
        			}
        		}

        		// Discovery runs for a fixed 12 seconds; found devices arrive through mReceiver,
        		// not here. After it is cancelled, returning null lets onFinish restore the label.
        		mBluetoothAdapter.startDiscovery();// 开始使用蓝牙扫描
        		Thread.sleep(12000);
				mBluetoothAdapter.cancelDiscovery();// 停止扫描
    			return null;
			}
		});
        scandevTask.executeOnExecutor(StartAsyncTask.exec);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	try
    	{
    		// cancel(true) interrupts the worker, which ends whichever sleep or poll it is in.
    		if(scandevTask!=null&&scandevTask.getStatus()==AsyncTask.Status.RUNNING)
    			scandevTask.cancel(true);
    		// Stops any running discovery and switches the Bluetooth adapter off when this screen
    		// is destroyed.
    		if (mBluetoothAdapter != null) {
    			if (mBluetoothAdapter.isDiscovering()) {
    				mBluetoothAdapter.cancelDiscovery();
    			}
        		//关闭蓝牙设备
        		mBluetoothAdapter.disable();
        		mBluetoothAdapter=null;
        	}

    		if(mReceiver!=null)
    		{
        		// The field is nulled after unregistering so a second pass through onDestroy does
        		// not unregister it again.
        		this.unregisterReceiver(mReceiver);
        		mReceiver=null;        		
    		}

    		if (bSocket != null) {
        		bSocket.disposable();
        		bSocket = null;
        	}
    	}catch(Exception e)
    	{
    		// Any failure during teardown is only shown as a toast.
    		ToastUtil.textToastBottom(mContext, e.getMessage(),ToastUtil.LENGTH_SHORT);
    	}
    }
    
	
	
	
	// 广播接收对象
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// For each ACTION_FOUND broadcast, the reported device is added when its name starts with
		// the prefix and it is not already listed; any exception while reading the name is printed
		// and that device is dropped.
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				// When discovery finds a device
				if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					// Get the BluetoothDevice object from the Intent
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					String devName = device.getName();

					if (!devName.substring(0, 7).equals("Ptouch_"))
						return;

					// 如果含有该设备，则不继续往设备列表中添加
					if (unBindDevList.contains(device))
						return;
					addBlueDev(device); // 添加入蓝牙设备队列中
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	void addBlueDev(BluetoothDevice device) {
		// Once the activity is finishing, no UI update is posted.
		if (BindDevByBlueActivity.this.isFinishing())
			return;
		runOnUiThread(new AddWifiItem(device));
	}

	/**
	 * Empties the list at once on the calling thread, then posts a null item whose run clears it
	 * again and notifies the adapter.
	 */
	void clearBlueDev() {
		unBindDevList.clear();
		runOnUiThread(new AddWifiItem(null));
	}

	/**
	 * Carries one device to add, or null to mean clear; either way the adapter is notified
	 * afterwards so the ListView redraws.
	 */
	class AddWifiItem implements Runnable {
		BluetoothDevice cur;

		public AddWifiItem(BluetoothDevice device) {
			cur = device;
		}

		public void run() {
			try {
				if (cur == null)
					unBindDevList.clear();
				else
					unBindDevList.add(cur);
				deviceAdapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
	}

	// -------------------------------------------------------------------------

	class DeviceAdapter extends BaseAdapter {
		private Context context;
		private List<BluetoothDevice> list;

		public DeviceAdapter(Context context, List<BluetoothDevice> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size() == 0 ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			// The row position serves as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// The row layout is inflated only when no recycled view is given; its views are cached
			// in a ViewHolder stored as the tag, so reused rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.lv_binddevice_set, null);
				holder.tv_DeviceName = (TextView) convertView
						.findViewById(R.id.tv_DeviceName);
				holder.tv_DeviceLinkState = (TextView) convertView
						.findViewById(R.id.tv_DeviceLinkState);
				holder.tr_Device = (TableRow) convertView
						.findViewById(R.id.tr_DeviceBind);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				String devName = list.get(position).getName();
				// Names longer than 18 characters are cut to their first 18 characters plus "...",
				// so a 22-character name shows 21 characters.
				if (devName.length() > 18) {
					String shortName = devName.substring(0, 18);
					shortName += "...";
					devName = shortName;
				}
				holder.tv_DeviceName.setText(devName);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The listener is set on every getView call, so a recycled row always binds the device
			// at its current position.
			holder.tr_Device.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DialogUtil.ShowDialog(BindDevByBlueActivity.this,getResources().getString(R.string.sureToBindDevices), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
				        	new StartAsyncTask(BindDevByBlueActivity.this,new StartAsyncTask.IStartAsyncTask() {
				        		
				        		@Override
				        		public void onFinish(Object re) {
				        			// Runs only when onExecute returned without throwing: it opens
				        			// SectionActivity and closes this screen.
				        			Intent intent = new Intent(BindDevByBlueActivity.this,SectionActivity.class);
				        			startActivity(intent);
				        			//结束当前界面activity
				        			BindDevByBlueActivity.this.finish();
				        		}
				        		
				        		@Override
				        		public Object onExecute(Object... params) throws Exception {
				        			LoginInfo loginInfo = null;
				        			// Any previous connection is disposed before a new socket is
				        			// opened to the tapped device, so at most one socket is held.
				        			if(bSocket!=null)
				        				bSocket.disposable();
				        			bSocket = new BlueSocket(list.get(position));
				            		// The device replies with JSON; errAnalysis reads its error
				            		// code, and a non-zero code throws so the text reaches
				            		// onException.
				            		String devInfoStr = (String) bSocket.sendCmdWaitReturn(null, AppParameter.BINDDEVICE, "DevInfo");
				            		
				            		ErrCodeInfo devErrInfo = HttpUtil.errAnalysis(devInfoStr);
				            		if(devErrInfo.getErrCode()!=0)
				            		{
				            			throw new Exception(devErrInfo.toString());
				            		}
				            		
				            		DeviceInfoForQr devInfo = gson.fromJson(devInfoStr, DeviceInfoForQr.class);//解析二维码

				            		//信息封装，包括二维码解析得到的设备信息，手机信息
				            		BindDevInfo bindDevInfo = new BindDevInfo(PtouchApplication.Token,devInfo.getBatchCode(),devInfo.getDeviceInfo(),0);
				            		//发送绑定设备请求
				            		String bindRes = httpUtil.safetySendPost(new AppParameter().BINDDEVIVE_URL,gson.toJson(bindDevInfo));
				            		
				            		// An error code of 0 means the server accepted the binding:
				            		// its reply is parsed as LoginInfo and added to DevicesCache.
				            		// Any other code throws.
				            		ErrCodeInfo bindErrInfo = HttpUtil.errAnalysis(bindRes);
				            		if(bindErrInfo.getErrCode() == 0)
				            		{
				        				loginInfo = gson.fromJson(bindRes, LoginInfo.class);
				        				DevicesCache.Instance.addDevice(loginInfo);
				            		}
				            		else
				            		{
				            			throw new Exception(bindErrInfo.toString());
				            		}
				            				            		
				        			return null;
				        		}
				        		
				        		@Override
				        		public void onException(String err) {
				        			String msg  =err;
				        			// Errors whose text contains "socket" are replaced by the
				        			// localized Bluetooth connection message; other errors are
				        			// shown as they are.
				        			if(err.contains("socket"))
				        				msg = getResources().getString(R.string.bluetoothConnectError);
				        			DialogUtil.ShowDialog(mContext, msg);
				        		}
				        	}).executeOnExecutor(StartAsyncTask.exec);
						}
					}, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
			});
			return convertView;
		}

		class ViewHolder {
			TableRow tr_Device;
			TextView tv_DeviceName;
			TextView tv_DeviceLinkState;
		}
	}

}
