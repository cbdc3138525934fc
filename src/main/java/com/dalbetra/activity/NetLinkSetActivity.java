/*
 * An Android screen that finds one Bluetooth device by its name, logs into it with the password
 * passed in the intent, asks it for the Wi-Fi networks it can see, and lets the user choose one
 * for the device to join. onCreate reads the extras, registers mReceiver for discovery results and
 * starts LoadWLANs. LoadWLANs locates the device, either among bonded devices or through
 * discovery, and then calls refreshWLANs. refreshWLANs logs in once, loads the network list into
 * MyAdapter, and a tapped row leads to toLinkWLAN. The background tasks share three fields:
 * maserBlueDivice, bSocket and blueToken.
 */
package com.dalbetra.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.bean.LoginWifiInfo;
import com.dalbetra.bean.WifiStateInfo;
import com.dalbetra.bluetoothset.BlueSocket;
import com.dalbetra.task.StartAsyncTask;
import com.dalbetra.utils.DialogUtil;
import com.dalbetra.utils.HttpUtil;
import com.dalbetra.utils.MPermission;
import com.dalbetra.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class NetLinkSetActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = NetLinkSetActivity.class.getSimpleName();
	private Gson gson = new Gson();
	private Button btBack, btrefreshWifi;
	private ListView lvWifiList;
	private Context mContext;
	private ArrayList<WifiStateInfo> wifiList = null;
	private PopupWindow popupWindow;	
	/**
	 * Created on demand by getBlueSocket and reused while it reports isLinked; it is released in
	 * onDestroy.
	 */
	private BlueSocket bSocket=null;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * The device whose Bluetooth name equals masterNum. It is set either by the bonded-device
	 * search in LoadWLANs or by mReceiver during discovery, and LoadWLANs polls this field for it.
	 */
	private BluetoothDevice maserBlueDivice=null;
	/**
	 * The login reply of this screen's feeder (each feeder has its own password). A new
	 * login happens only while it is null.
	 */
	private String blueToken = null;
	/** Whether this screen switched Bluetooth on, so that it switches it off again at the end. */
	private boolean blueEnabledHere = false;
	private MyAdapter myWifiAdapter;
	/**
	 * masterNum is the Bluetooth name that is searched for, and masterPsd is the password sent on
	 * login.
	 */
	private String masterNum, masterPsd, masterName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// Location permission is needed on Android for discovery to deliver ACTION_FOUND results
		// to mReceiver.
		MPermission.requestPermission(this, new String[] {"android.permission.ACCESS_FINE_LOCATION","android.permission.ACCESS_COARSE_LOCATION","android.permission.BLUETOOTH_ADMIN"});
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);	
			setContentView(R.layout.actiivty_net_set);
			mContext = this;		
			btBack = (Button) findViewById(R.id.bt_netLinkBack);
			btrefreshWifi = (Button) findViewById(R.id.bt_reFreshWifi);
			btBack.setOnClickListener(this);
			btrefreshWifi.setOnClickListener(this);
			lvWifiList = (ListView) findViewById(R.id.lv_WIFIList);		
			
			Intent intent = getIntent();		
			// The prefix is added to the device code, so a code of "123" gives the name
			// "Ptouch_123".
			masterNum = "Ptouch_" + intent.getExtras().getString(AppParameter.DEVICECODE);
			masterPsd = intent.getExtras().getString(AppParameter.DEVICEPSD);
			masterName = intent.getExtras().getString(AppParameter.CurDEVICENAME, masterNum);
			if ((masterNum == null || masterNum.equals(""))
					|| (masterPsd == null || masterPsd.equals("")))
				throw new Exception("The parameter is wrong");
			
			// mReceiver records the target device when a discovery started by LoadWLANs reports
			// it.
			IntentFilter discoveryFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			registerReceiver(mReceiver,discoveryFilter);
			discoveryFilter.setPriority(Integer.MAX_VALUE);
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter == null) {
				throw new Exception("Can't find the bluetooth adapter");
			}
			
		} catch (Exception e) {
			DialogUtil.showDialog(mContext, e.getMessage(), new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					NetLinkSetActivity.this.finish();
				}
			});
		}
		
		
		LoadWLANs();
	}

	
	/**
	 * Reuses the current socket while it is linked. Otherwise it builds a new one for the found
	 * device, and throws if no device has been found yet.
	 */
	private BlueSocket getBlueSocket() throws Exception{
		if(this.bSocket!=null&&this.bSocket.isLinked)
			return bSocket;
		else if(maserBlueDivice!=null){
			bSocket=new BlueSocket(maserBlueDivice);
			return bSocket;
		}
		else
			throw new Exception("Can't find the bluetooth device drivers");
	}

	private void refreshWLANs(){
		StartAsyncTask asyncTask;
		asyncTask=new StartAsyncTask(this, new StartAsyncTask.IStartAsyncTask() {
			
			@Override
			public void onFinish(Object result) {
				// errAnalysis reads the error code from the reply. Code 0 means the reply is
				// itself a JSON array of WifiStateInfo, 3002 means no networks were found nearby,
				// and any other code shows a generic failure message.
				String reply=(String) result;
				ErrCodeInfo errinfo=HttpUtil.errAnalysis(reply);
				if(errinfo.getErrCode()==0){
					Type type = new TypeToken<ArrayList<WifiStateInfo>>(){}.getType(); 
					wifiList = gson.fromJson(reply,type);
					Log.i("TAG",String.valueOf(wifiList));
					btrefreshWifi.setEnabled(true);
					// Gson returns null for an empty reply, so the list is replaced by an empty
					// one and the adapter always gets a list.
					if(wifiList==null)
						wifiList=new ArrayList<WifiStateInfo>();
					myWifiAdapter = new MyAdapter(mContext, wifiList);
					lvWifiList.setAdapter(myWifiAdapter);	
				}else if(errinfo.getErrCode()==3002){
					ToastUtil.textToastBottom(mContext, ""+getString(R.string.notSearchNearWIFI), Toast.LENGTH_SHORT);
				}
				else{
					ToastUtil.textToastBottom(mContext, ""+getString(R.string.failureRefreshWIFIList), Toast.LENGTH_SHORT);												
				}
			}
			
			@Override
			public Object onExecute(Object... params) throws Exception {
				String reply;
				// Logs in only while no token is held. The successful login reply itself becomes
				// the token sent with later commands. A failed login throws, and the task then
				// ends in onException.
				if(blueToken==null){
					reply=(String) getBlueSocket().sendCmdWaitReturn(null, AppParameter.BLUELOGIN, masterPsd);
					ErrCodeInfo errinfo=HttpUtil.errAnalysis(reply);
					if(errinfo.getErrCode()==0){
						blueToken=reply;
					}else
						throw new Exception(errinfo.toString());
				}
				reply =(String) getBlueSocket().sendCmdWaitReturn(blueToken, AppParameter.GETWIFILIST,null);
				return reply;
			}
			
			@Override
			public void onException(String errinfo) {
				// A message that contains "socket" is treated as a connection failure and shown as
				// the localized Bluetooth connection error.
				if(errinfo.contains("socket")){
					errinfo=getResources().getString(R.string.bluetoothConnectError);
				}
					
				ToastUtil.textToastBottom(mContext, errinfo, Toast.LENGTH_SHORT);
				Log.i("TAG====================", errinfo);
			}
		});
		asyncTask.executeOnExecutor(StartAsyncTask.exec);
	}
	
	/**
	 * Sends the chosen SSID and password as JSON to the device, reports the result code (0 for
	 * success, 3001 for a wrong password) and then reloads the list.
	 */
	private void toLinkWLAN(final LoginWifiInfo wifiInfo ){
		 StartAsyncTask asyncTask;
		 asyncTask=new StartAsyncTask(this, new StartAsyncTask.IStartAsyncTask() {
				
				@Override
				public void onFinish(Object result) {
					String reply=(String) result;
					ErrCodeInfo errinfo=HttpUtil.errAnalysis(reply);
					if(errinfo.getErrCode()==0){
						ToastUtil.textToastBottom(mContext, getResources().getString(R.string.succedLinkedWIFI),Toast.LENGTH_SHORT);
					}else if(errinfo.getErrCode()==3001){
						ToastUtil.textToastBottom(mContext, ""+getResources().getString(R.string.wifiPsdNotRight), Toast.LENGTH_SHORT);
					}else
						ToastUtil.textToastBottom(mContext, ""+getString(R.string.linkWIFIException), Toast.LENGTH_SHORT);
					
					// The list is reloaded after every reply, so the connected flag of each row is
					// updated.
					refreshWLANs();
				}
				
				@Override
				public Object onExecute(Object... params) throws Exception {
					String temp = null;
					temp = gson.toJson(wifiInfo);
					// Uses bSocket directly rather than getBlueSocket. This relies on refreshWLANs
					// having created the socket already, which is true whenever list rows exist to
					// be tapped.
					temp=(String) bSocket.sendCmdWaitReturn(blueToken, AppParameter.WIFILOGIN, temp);			 
					return temp;
				}
				
				@Override
				public void onException(String errinfo) {
					ToastUtil.textToastBottom(mContext, getString(R.string.linkWIFIException), Toast.LENGTH_SHORT);
					refreshWLANs();
				}
			});
		 asyncTask.executeOnExecutor(StartAsyncTask.exec);
	}
	
	/**
	 * Runs in the background. A non-null result is the found device and leads to refreshWLANs,
	 * while null asks the user to check the device.
	 */
	private void LoadWLANs(){
	    StartAsyncTask asyncTask=new StartAsyncTask(this, new StartAsyncTask.IStartAsyncTask() {
			
			@Override
			public void onFinish(Object result) {
				if(result!=null){
					refreshWLANs();
				}
				else {
					ToastUtil.textToastBottom(mContext, getResources().getString(R.string.checkBlueDevice), Toast.LENGTH_SHORT);
				}
			}
			
			@Override
			public Object onExecute(Object... params) throws Exception {
				// When the device is already known, for example when the refresh button is pressed
				// again, the search is skipped.
				if(maserBlueDivice!=null)
					return maserBlueDivice;
				Thread.sleep(1000);
				if(!mBluetoothAdapter.isEnabled())
					blueEnabledHere = mBluetoothAdapter.enable();
				// Polls every 500 ms, for up to 15 s, until the adapter reports enabled; a null
				// result makes onFinish ask the user to check the device.
				int waited=0;
				while(!mBluetoothAdapter.isEnabled()){
					if(waited>=15000)
						return null;
					Thread.sleep(500);
					waited+=500;
				}
				// Bonded devices are checked first, because this needs no discovery.
				Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
				if (pairedDevices.size() > 0) {
					 for (BluetoothDevice device : pairedDevices) {
						 if (masterNum.equals(device.getName())){									
							 maserBlueDivice=device;
							 return maserBlueDivice;
						 }
					 }
				 }
				// Discovery results arrive in mReceiver on another thread. The loop checks the
				// field every 10 ms for up to 15000 ms, which is 1500 checks, and cancels
				// discovery on either outcome.
				mBluetoothAdapter.startDiscovery();
				int time=0;
				while (time<15000){	
						Thread.sleep(10);
						time+=10;
						if(maserBlueDivice!=null){
							mBluetoothAdapter.cancelDiscovery();
							return maserBlueDivice;
						}
				}
				mBluetoothAdapter.cancelDiscovery();
				return null;
			}
			
			@Override
			public void onException(String errinfo) {
				ToastUtil.textToastBottom(mContext, errinfo, Toast.LENGTH_SHORT);
			}
		});
	    asyncTask.executeOnExecutor(StartAsyncTask.exec);
	}
	
	/**
	 * Builds one row for each WifiStateInfo. The row shows the name, a signal icon, a lock icon
	 * for secured networks and a connected label.
	 */
	class MyAdapter extends BaseAdapter {
		private Context cmontext;
		private List<WifiStateInfo> list;

		public MyAdapter(Context cmontext, List<WifiStateInfo> list) {
			this.cmontext = cmontext;
			this.list = list;
		}

		@Override
		public int getCount() {
			if (list.size() == 0) {
				return 0;
			} else {
				return list.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(cmontext).inflate(
						R.layout.lv_wifilistset, null);
				holder.tv_WIFIName = (TextView) convertView
						.findViewById(R.id.tv_WIFIName);
				holder.tv_WIFILinkState = (TextView) convertView
						.findViewById(R.id.tv_WIFILinkState);
				holder.tr_WIFI = (TableRow) convertView
						.findViewById(R.id.tr_WIFILink);
				holder.iv_WIFITag = (ImageView) convertView
						.findViewById(R.id.iv_WIFIPowerTag);
				holder.ivWIFIOpenTag = (ImageView) convertView
						.findViewById(R.id.iv_WIFIOpenTag);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The level is compared by its absolute value. For example, -45 becomes 45 and gets
			// the middle icon. A value of 0 or above 100 sets no icon.
			int sLevel = Math.abs(list.get(position).getLevel());
			if (sLevel > 0 && sLevel <= 30) {
				holder.iv_WIFITag.setBackgroundResource(R.drawable.wifi_high);
			} else if (sLevel > 30 && sLevel <= 70) {
				holder.iv_WIFITag.setBackgroundResource(R.drawable.wifi_mid);
			} else if (sLevel > 70 && sLevel <= 100) {
				holder.iv_WIFITag.setBackgroundResource(R.drawable.wifi_low);
			}
			holder.tv_WIFIName.setText(list.get(position).getSSID() + "");

			if (list.get(position).isConnect()) {
				holder.tv_WIFILinkState.setText(getResources().getString(R.string.wifiHasLink)+"");
			} else {
				holder.tv_WIFILinkState.setText("");
			}

			// Recycled rows must get the lock icon back for secured networks
			if (!list.get(position).isFree())
				holder.ivWIFIOpenTag.setVisibility(View.VISIBLE);
			else
				holder.ivWIFIOpenTag.setVisibility(View.INVISIBLE);

			// Tapping an open network connects at once with a null password. A secured network
			// first opens the password popup.
			holder.tr_WIFI.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					if (!list.get(position).isFree()) {
						showPopUp(v, list.get(position).getSSID());
					} else {
						LoginWifiInfo tempInfo = new LoginWifiInfo(list.get(position).getSSID(), null);
						toLinkWLAN(tempInfo);
					}
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView tv_WIFIName, tv_WIFILinkState;
			TableRow tr_WIFI;
			ImageView iv_WIFITag, ivWIFIOpenTag;
		}
		
		@SuppressWarnings("deprecation")
		private void showPopUp(final View parent, final String selectWifiName) {
			try {
				View view = getLayoutInflater().inflate(R.layout.dialog_inputwifipsd, null);		
	
				final EditText etWifiInputPsd = (EditText) view.findViewById(R.id.et_inputWIFIPSD);
				Button btCancleLinkWIFI = (Button) view.findViewById(R.id.bt_cancleLinkWIFI);
				Button  btLinkWIFI = (Button) view.findViewById(R.id.bt_LinkWIFI);
				TextView tvCurrWIFIId =(TextView) view .findViewById(R.id.tv_currWIFI);
				tvCurrWIFIId.setText(selectWifiName);
	
				btCancleLinkWIFI.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(etWifiInputPsd.getWindowToken(),0);
						popupWindow.dismiss();
					}
				});			
				btLinkWIFI.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(etWifiInputPsd.getWindowToken(),0);
						popupWindow.dismiss();
						// Leading and trailing spaces are trimmed from the entered password before
						// it is sent.
						LoginWifiInfo tempInfo = new LoginWifiInfo(selectWifiName,etWifiInputPsd.getText().toString().trim());
						toLinkWLAN(tempInfo);
					}
				});
	
				WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics dm = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(dm);		
				popupWindow = new PopupWindow(view, dm.widthPixels - 100,ViewGroup.LayoutParams.WRAP_CONTENT);		
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());		
				popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);				
			} catch (Exception e) {
			    Log.e(TAG,"ErrorInfo" + e.getMessage());
			}
		}
	}
	
	 /**
	  * The only action handled is ACTION_FOUND, and it stores a device only when its name equals
	  * masterNum. Exceptions, such as a device whose name is null, are swallowed so that the
	  * receiver keeps working.
	  */
	 private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            String action = intent.getAction();

	            try{
		            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
		                // Get the BluetoothDevice object from the intent
		                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		                Log.i("TAG_Name"+"蓝牙搜索结果========", "蓝牙名: "+device.getName()+",mac地址:"+device.getAddress());
			                if(masterNum.equals(device.getName())){
				                	// A device that is not bonded is fetched again from the
				                	// adapter by its address before it is stored.
				                	if(device.getBondState()!=BluetoothDevice.BOND_BONDED)
				                		device=mBluetoothAdapter.getRemoteDevice(device.getAddress());
				                	maserBlueDivice=device;
				                }
		            }
	            }catch (Exception e) {
				}	           
	        }
	    };

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			if(mBluetoothAdapter!=null){
				mBluetoothAdapter.cancelDiscovery();
				if(blueEnabledHere)
					mBluetoothAdapter.disable();
			}
			if(wifiList!=null){
				wifiList.clear();
				wifiList=null;
			}
			if(mReceiver!=null)
				unregisterReceiver(mReceiver);
			if(bSocket!=null)
				bSocket.disposable();
		}catch (Exception e) {
			ToastUtil.textToastBottom(mContext, e.getMessage(), Toast.LENGTH_SHORT);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_netLinkBack:
			finish();
			break;
		case R.id.bt_reFreshWifi:
			// Refresh reruns LoadWLANs. Once the device is known, that goes straight to
			// refreshWLANs and reuses the held token.
			LoadWLANs();
			break;
		}
	}
}
