/*
 * Lists the devices the logged-in user has shared and lets them share the current device. getData
 * posts the session token to the share-list URL and swaps the parsed result into shareListInfos in
 * place. MyAdapter renders rows straight from shareListInfos, and the list is reloaded on every
 * resume and on the refresh button. The share button offers a two-entry dialog. One path opens the
 * QR screen; the other opens a popup whose user name is posted with the current device's OpenID.
 * The scan button opens the capture screen and closes this one.
 */
package com.dalbetra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.bean.LoginInfo;
import com.dalbetra.bean.ShareListInfo;
import com.dalbetra.cache.DevicesCache;
import com.dalbetra.task.StartAsyncTask;
import com.dalbetra.utils.DialogUtil;
import com.dalbetra.utils.HttpUtil;
import com.dalbetra.utils.SingleChoiceDialog;
import com.dalbetra.utils.Time2TimeUtils;
import com.dalbetra.utils.ToastUtil;
import com.dalbetra.utils.weight.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareDeviceActivity extends BaseActivity implements View.OnClickListener {

	private Button back;
	private Button refresh;
	private TextView shareDevice;
	private TextView scanCode;
	private TextView showText;
	private Context context;

	private HttpUtil httpUtil = new HttpUtil();
	private Gson gson = new Gson();
	/**
	 * Backing list shared with MyAdapter; it is only ever cleared and refilled, so the adapter
	 * keeps the same reference and notifyDataSetChanged is enough to redraw.
	 */
	private List<ShareListInfo> shareListInfos = new ArrayList<ShareListInfo>();
	private AppParameter appParameter = new AppParameter();
	private XListView shareList;
	private MyAdapter shareAdapter;
	private SingleChoiceDialog mSingleChoiceDialog;
	private EditShareInfoPopupWindow shareInfoPopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_device);
		context = this;
		initView();
	}

	public void initView() {
		back = (Button) findViewById(R.id.bt_shareDeviceListBack);
		refresh = (Button) findViewById(R.id.bt_shareDeviceRefresh);
		shareDevice = (TextView) findViewById(R.id.tv_share_device_share);
		scanCode = (TextView) findViewById(R.id.tv_share_device_scan);
		// 160 of 255 makes the scan button's background partly transparent.
		scanCode.getBackground().setAlpha(160);
		shareList = (XListView) findViewById(R.id.listView_share_device_list);
		showText = (TextView) findViewById(R.id.tv_shared_text);
		// Both pull gestures are off, so the list changes only through getData.
		shareList.setPullLoadEnable(false);
		shareList.setPullRefreshEnable(false);
		shareAdapter = new MyAdapter(ShareDeviceActivity.this);
		shareList.setAdapter(shareAdapter);

		back.setOnClickListener(this);
		refresh.setOnClickListener(this);
		shareDevice.setOnClickListener(this);
		scanCode.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Reloading here also refreshes the list after returning from the QR, health or interact
		// screens.
		getData(this);
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_shareDeviceListBack:
			finish();
			break;
		case R.id.bt_shareDeviceRefresh:
			getData(this);
			break;
		case R.id.tv_share_device_scan:
			Intent scanIntent = new Intent().setClass(this,
					MipcaActivityCapture.class);
			startActivity(scanIntent);
			// Closing this screen means backing out of the scanner does not return here.
			finish();
			break;
		case R.id.tv_share_device_share:
			String[] shareText = { getResources().getString(R.string.shareScan),
					getResources().getString(R.string.shareDevice) };
			// An initial selection of -1 starts the dialog with no entry chosen.
			mSingleChoiceDialog = DialogUtil.ShowListDialog(this,
					getResources().getString(R.string.Share), shareText, -1,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The QR screen opens only when the clicked index equals the dialog's
							// stored selection; any other click dismisses the dialog and opens the
							// user-name popup instead.
							if (which == mSingleChoiceDialog.getSelectItem()) {
								Intent qrIntent = new Intent();
								qrIntent.setClass(PtouchApplication
										.getInstance().getApplicationContext(),
										ShareQrActivity.class);
								startActivity(qrIntent);
							}
							else {
								if (mSingleChoiceDialog != null) {
									mSingleChoiceDialog.dismiss();
								}
								shareInfoPopupWindow = new EditShareInfoPopupWindow(
										ShareDeviceActivity.this,
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												new StartAsyncTask(
														ShareDeviceActivity.this,
														new StartAsyncTask.IStartAsyncTask() {
															@Override
															public void onException(
																	String error) {
																DialogUtil
																		.ShowDialog(
																				context,
																				error);
															}

															@Override
															public void onFinish(
																	Object result) {
																// A null body ends the callback silently; a non-zero
																// code shows a dialog and leaves the popup open so
																// the name can be corrected.
																ErrCodeInfo errCodeInfo = HttpUtil.errAnalysis((String)result);
																if (result == null) {
																	return;
																}
																if(errCodeInfo.getErrCode() != 0){
																	DialogUtil.ShowDialog(context,
																			errCodeInfo.toString());
																	return;
																}
																if (result
																		.toString() == null
																		|| result
																				.toString()
																				.length() == 0) {
																	return;
																} else {
																	// The popup is dismissed only on a successful,
																	// non-empty reply.
																	shareInfoPopupWindow.dismiss();
																}
															}

															@Override
															public Object onExecute(
																	Object... params)
																	throws Exception {
																Map<String,Object> hashMap = new HashMap<String, Object>(); 
																hashMap.put("Token", PtouchApplication.Token);
																// The user name is read from the popup when the task
																// runs, not when it was created.
																hashMap.put("UserName", shareInfoPopupWindow.getData());
																hashMap.put("ShareOpenID", DevicesCache.Instance.getCurDevice().getOpenID());
																return httpUtil.safetySendPost(appParameter.USER_NAME_SHARE_URL,gson.toJson(hashMap));
															}
														}).executeOnExecutor(
														StartAsyncTask.exec);
											}
										});
								shareInfoPopupWindow
										.showAtLocation(
												(View) ShareDeviceActivity.this
														.findViewById(R.id.tv_share_device_share),
												Gravity.CENTER, 0, 0);
							}
						}
					});
			mSingleChoiceDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the share list for the current token; the activity passed in is handed to
	 * StartAsyncTask, while messages use the stored context.
	 */
	public void getData(final Activity activity) {
		new StartAsyncTask(activity, new StartAsyncTask.IStartAsyncTask() {

			@Override
			public void onFinish(Object result) {
				ErrCodeInfo errCodeInfo = HttpUtil.errAnalysis((String)result);
				if (result == null) {
					return;
				}
				if(errCodeInfo.getErrCode() != 0){
					ToastUtil.textToastBottom(context, errCodeInfo.toString(), Toast.LENGTH_SHORT);
					return;
				}
				// A TypeToken is needed because the generic list type is erased at runtime; the
				// body is expected to be a JSON array of ShareListInfo.
				Type type = new TypeToken<ArrayList<ShareListInfo>>() {
				}.getType();
				List<ShareListInfo> list = new Gson().fromJson((String)result, type);

				if (result.toString() == null || result.toString().length() == 0) {
					return;
				} else {
					// Clear then addAll keeps the adapter's list object; an empty reply empties
					// the list and shows the placeholder text.
					shareListInfos.clear();
					shareListInfos.addAll(list);
					// showText is the empty-list message, hidden whenever at least one share
					// exists.
					if(shareListInfos.size() > 0){
						showText.setVisibility(View.GONE);
					}else{
						showText.setVisibility(View.VISIBLE);
					}
					shareAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onException(String error) {
				ToastUtil.textToastBottom(context, error, Toast.LENGTH_SHORT);
			}

			@Override
			public Object onExecute(Object... params) throws Exception {
				Map<String,Object> hashMap = new HashMap<String, Object>();
				hashMap.put("Token", PtouchApplication.Token);
				return httpUtil.safetySendPost(appParameter.DEVICE_SHARE_LIST_URL,gson.toJson(hashMap));
			}
		}).executeOnExecutor(StartAsyncTask.exec);
	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;

		public MyAdapter(Context context) {

			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return shareListInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return shareListInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			private TextView deviceName;
			private TextView shareName;
			private TextView shareTime;
			private TextView toInter;
			private TextView toHel;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and their views cached in a ViewHolder tag; recycled rows
			// reuse those lookups.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.device_share_info, null);
				holder = new ViewHolder();
				holder.deviceName = (TextView) convertView
						.findViewById(R.id.device_name);
				holder.shareName = (TextView) convertView
						.findViewById(R.id.device_share_name);
				holder.shareTime = (TextView) convertView
						.findViewById(R.id.device_share_time);
				holder.toInter = (TextView) convertView
						.findViewById(R.id.device_inter);
				holder.toHel = (TextView) convertView
						.findViewById(R.id.device_share_hel);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.deviceName.setText(getResources().getString(
					R.string.deviceName)
					+ " : "
					+ shareListInfos.get(position).getDeviceName());
			holder.shareName.setText(getResources().getString(R.string.shareUser)+" : "
					+ shareListInfos.get(position).getUserName());
			holder.shareTime.setText(getResources().getString(R.string.shareTime)+" : "
					+ Time2TimeUtils.cutDateString(shareListInfos.get(position).getShareTime()));
			// Listeners are set on every bind, so a recycled row always acts on the position it
			// currently shows.
			holder.toHel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent()
							.setClass(ShareDeviceActivity.this, HealthActivity.class)
							.putExtra("curDevice", gson.fromJson(gson.toJson(shareListInfos.get(position)), LoginInfo.class))
							.putExtra("isEdit", false));
				}
			});
			holder.toInter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent().setClass(ShareDeviceActivity.this, InteractActivity.class).
						putExtra("curDevice",gson.toJson(shareListInfos.get(position))));
				}
			});
			return convertView;
		}
	}
}
