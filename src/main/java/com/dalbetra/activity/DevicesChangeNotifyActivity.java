/*
 * Tells the user that the account on a device has changed; the device is identified by the "code"
 * extra of the launching intent. The code is looked up in DevicesCache, and the activity finishes
 * if nothing is found or reading the extra throws. Confirming the dialog clears the device cache
 * and reloads the device list in a background task, then opens SectionActivity. If that task
 * fails, it shows the error as a toast and finishes. The back key does nothing, so the dialog
 * button is the way out.
 */
package com.dalbetra.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.galronia.weishibao.R;
import com.dalbetra.bean.LoginInfo;
import com.dalbetra.cache.DevicesCache;
import com.dalbetra.task.StartAsyncTask;
import com.dalbetra.utils.DialogUtil;
import com.dalbetra.utils.ToastUtil;

public class DevicesChangeNotifyActivity extends BaseActivity {
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devices_change_notify);

		mContext = this;
		
		try
		{
			String code = (String) this.getIntent().getExtras().get("code");
			LoginInfo loginInfo = DevicesCache.Instance.fund(code);
			if(loginInfo==null)
			{
				this.finish();
				return;
			}
			// A null device name gives an empty prefix; otherwise the name is wrapped in square
			// brackets, followed by a CRLF and the localized notice.
			String devname = loginInfo.getDeviceName()==null?"":"["+loginInfo.getDeviceName()+"]";
			String msg = devname + "\r\n" + mContext.getResources().getString(R.string.devUserChange);			
			DialogUtil.showDialog(mContext, msg, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
		        	StartAsyncTask.IStartAsyncTask task = new StartAsyncTask.IStartAsyncTask() {
		        		@Override
		        		public Object onExecute(Object... params) throws Exception {
		        			// The cache is emptied before getDeviceList, so the list is built
		        			// again instead of being served from stale entries.
		        			DevicesCache.Instance.clearDevicesCache();
		        			DevicesCache.Instance.getDeviceList();
		        			return null;		        		}
		        		
		        		@Override
		        		public void onFinish(Object re) {
		        			Intent intent = new Intent(DevicesChangeNotifyActivity.this, SectionActivity.class);
		        			startActivity(intent);
		        			//结束当前界面activity
		        			DevicesChangeNotifyActivity.this.finish();
		        		}

						@Override
						public void onException(String err) {
							ToastUtil.textToastBottom(DevicesChangeNotifyActivity.this, err,ToastUtil.LENGTH_SHORT);
							DevicesChangeNotifyActivity.this.finish();
						}
		        	};
		        	StartAsyncTask asynctask = new StartAsyncTask(DevicesChangeNotifyActivity.this,task);
		        	asynctask.executeOnExecutor(StartAsyncTask.exec);
				}
			});
		}catch(Exception e)
		{
			ToastUtil.textToastBottom(mContext, e.getMessage(),ToastUtil.LENGTH_SHORT);
			this.finish();
		}

        getWindow().setBackgroundDrawable(new ColorDrawable(0x00ff00));  
    }
	
    /**
     * This empty override makes the back key do nothing while the notice is shown.
     */
    public void onBackPressed() {
    }

}
