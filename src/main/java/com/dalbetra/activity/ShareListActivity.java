/*
 * Shows the users the current device is shared with, and lets the user add a share by user name or
 * cancel one. Each server call goes through StartAsyncTask on its shared executor. onExecute
 * builds a JSON map with the application token and current device data and posts it, and onFinish
 * updates the screen. All three calls read and change the single list shareListInfos, which the
 * inner adapter renders; after each change the empty-state text is shown or hidden by list size
 * and the adapter is notified.
 */
package com.dalbetra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.bean.ShareList;
import com.dalbetra.cache.DevicesCache;
import com.dalbetra.task.StartAsyncTask;
import com.dalbetra.task.StartAsyncTask.IStartAsyncTask;
import com.dalbetra.utils.DialogUtil;
import com.dalbetra.utils.HttpUtil;
import com.dalbetra.utils.SingleChoiceDoDialog;
import com.dalbetra.utils.Time2TimeUtils;
import com.dalbetra.utils.ToastUtil;
import com.dalbetra.utils.weight.XListView;
import com.dalbetra.utils.weight.XListView.IXListViewListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The list pull callbacks are left empty because initView turns both pull gestures off, and all
 * four buttons send their clicks to onClick.
 */
public class ShareListActivity extends BaseActivity implements IXListViewListener,
		OnClickListener {
	private Context context;
	private HttpUtil httpUtil = new HttpUtil();
	private Gson gson = new Gson();
	private Button back;
	private Button refresh;
	private TextView shareQR, shareDevice;
	private XListView shareList;
	/**
	 * Backing list for the adapter; it is cleared and refilled in place rather than replaced, so
	 * the adapter keeps reading the same object.
	 */
	private List<ShareList> shareListInfos = new ArrayList<ShareList>();
	private MyAdapter shareAdapter;
	private LinearLayout shareBottom;
	private TextView showText;
	private AppParameter appParameter = new AppParameter();
	/**
	 * Recreated on each tap of the share-device button; the async callbacks read this field when
	 * they run, so they act on the window created last.
	 */
	private EditShareInfoPopupWindow shareInfoPopupWindow;
	/**
	 * Kept in a field so the dialog's own item listener can dismiss it.
	 */
	SingleChoiceDoDialog sdlog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_list);
		context = this;
		initView();
	}

	public void initView() {
		back = (Button) findViewById(R.id.btShareListBack);
		refresh = (Button) findViewById(R.id.btn_share_refresh);
		shareBottom = (LinearLayout) findViewById(R.id.ll_share_sure);
		// The bottom bar stays hidden until a share-list load succeeds.
		shareBottom.setVisibility(View.GONE);
		shareList = (XListView) findViewById(R.id.listView_share_list);
		// With both pull gestures off, reloading is done through the refresh button instead.
		shareList.setPullLoadEnable(false);
		shareList.setPullRefreshEnable(false);
		shareAdapter = new MyAdapter(this);

		shareList.setAdapter(shareAdapter);
		shareQR = (TextView) findViewById(R.id.tv_share_QR);
		shareDevice = (TextView) findViewById(R.id.tv_share_Device);
		showText = (TextView) findViewById(R.id.tv_share_text);
		// Drawable alpha runs from 0 to 255, so 160 leaves the two action backgrounds partly
		// see-through.
		shareQR.getBackground().setAlpha(160);
		shareDevice.getBackground().setAlpha(160);
		back.setOnClickListener(this);
		refresh.setOnClickListener(this);
		shareQR.setOnClickListener(this);
		shareDevice.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible, so coming back from ShareQrActivity reloads
		// the list.
		getData(this);
	}

	/**
	 * Fetches the shares of the current device and replaces the contents of shareListInfos with
	 * the server's list.
	 */
	public void getData(final Activity currentActivity) {
		new StartAsyncTask(currentActivity,
				new StartAsyncTask.IStartAsyncTask() {

					@Override
					public void onFinish(Object result) {
						ErrCodeInfo errCodeInfo = httpUtil
								.errAnalysis((String) result);
						if (result == null) {
							return;
						} else if (errCodeInfo.getErrCode() != 0) {
							ToastUtil.textToastBottom(context, errCodeInfo.toString(),
									Toast.LENGTH_SHORT);

						} else {
							// Once shown after a successful load, the bottom bar is not hidden
							// again by this method.
							shareBottom.setVisibility(View.VISIBLE);
							// The TypeToken carries the generic element type, so Gson builds
							// ShareList objects for each array element.
							Type type = new TypeToken<ArrayList<ShareList>>() {
							}.getType();
							List<ShareList> list = new Gson().fromJson(
									(String) result, type);
							if (result.toString() == null
									|| result.toString().length() == 0) {
								return;
							}
							// Clearing and then adding keeps the adapter's list object; a response
							// of [] empties it, and the size check below then shows showText.
							if (shareListInfos != null) {
								shareListInfos.clear();
							}
							shareListInfos.addAll(list);
							if (shareListInfos.size() > 0) {
								showText.setVisibility(View.GONE);
							} else {
								showText.setVisibility(View.VISIBLE);
							}

							shareAdapter.notifyDataSetChanged();
						}

					}

					@Override
					public Object onExecute(Object... params) throws Exception {
						// Request body is {Token, OpenID}, taken from the global token and the
						// device currently selected in DevicesCache.
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("Token", PtouchApplication.Token);
						map.put("OpenID", DevicesCache.Instance.getCurDevice()
								.getOpenID());
						return httpUtil.safetySendPost(
								appParameter.USER_SHARE_LIST_URL,
								gson.toJson(map));

					}

					@Override
					public void onException(String errMessage) {
						ToastUtil.textToastBottom(context, errMessage,
								Toast.LENGTH_SHORT);
					}
				}).executeOnExecutor(StartAsyncTask.exec);

	}

	/**
	 * Reads shareListInfos directly, so its count and items follow every change made to that list.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;

		public MyAdapter(Context context) {
			super();
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return shareListInfos.size();
		}
		/**
		 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
		 */
		public class ViewHolder {
			
			private TextView shareName;
			private TextView shareTime;
			private ImageView shareEdit;
		}
		@Override
		public Object getItem(int position) {

			return shareListInfos.get(position);
		}

		@Override
		public long getItemId(int position) {

			// A row's id is its position.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.share_info, null);
				holder = new ViewHolder();
				holder.shareName = (TextView) convertView
						.findViewById(R.id.tv_share_name);
				holder.shareTime = (TextView) convertView
						.findViewById(R.id.tv_share_time);
				holder.shareEdit = (ImageView)convertView.findViewById(R.id.img_edit);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each label is the localized prefix, " : ", then the value, for example "prefix :
			// name".
			if (shareListInfos.get(position) != null) {

				holder.shareName.setText(getResources().getString(
						R.string.shareUser)
						+ " : "
						+ shareListInfos.get(position).getShareUserName());
				// If the time cannot be cut or read, the error is printed and the row still shows
				// its name.
				try {
					holder.shareTime.setText(getResources().getString(
							R.string.shareTime)
							+ " : "
							+ Time2TimeUtils.cutDateString(shareListInfos.get(
									position).getShareTime()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Set again on every bind, replacing any listener from a recycled view, so the
				// captured position belongs to this row.
				holder.shareEdit.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final String shareUserName = shareListInfos.get(position).getShareUserName();
						// Index 0 cancels the share; index 1 only closes the dialog.
						String [] items = new String[2];	
						items[0] = getResources().getString(R.string.cancleShare);
						items[1] = getResources().getString(R.string.Cancel);
						sdlog = DialogUtil.ShowListDoDialog(ShareListActivity.this,shareUserName,items , new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parentView,
									View itemView, int which, long id) {
								// The dialog closes before either choice is handled.
								sdlog.dismiss();
								
								if(which==1){
									return;
								}else{
									try {
										// Passes the row position and the user ID of the entry at
										// that position at the moment the item is picked.
										cancleShare(position,shareListInfos.get(position).getShareUserID());
									} catch (Exception e) {
										ToastUtil.textToastBottom(ShareListActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
									}
								}
							}
						}, false);
						sdlog.show();
					}
				});

			}

			return convertView;
		}

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btShareListBack:
			finish();
			break;
		case R.id.btn_share_refresh:
			getData(this);
			break;
		case R.id.tv_share_Device:
			shareInfoPopupWindow = new EditShareInfoPopupWindow(ShareListActivity.this, new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no input the popup stays open and a notNull toast is shown.
					if(shareInfoPopupWindow.getData()!="" && shareInfoPopupWindow.getData().length()!=0){
						new StartAsyncTask(ShareListActivity.this,new IStartAsyncTask() {
							
							@Override
							public void onFinish(Object result) {

								ErrCodeInfo errCodeInfo = httpUtil
										.errAnalysis((String) result);
								if (result == null) {
									return;
								} else if (errCodeInfo.getErrCode() != 0) {
									// On a server error the message is shown in a dialog and the
									// popup closes.
									DialogUtil.ShowDialog(context, errCodeInfo.toString());
									shareInfoPopupWindow.dismiss();
									return;

								} else {
									// The reply is read as one ShareList and appended at the end,
									// without reloading the whole list.
									ShareList share = new Gson().fromJson(
											(String) result, ShareList.class);
									if (result.toString() == null
											|| result.toString().length() == 0) {
										return;
									}
									shareInfoPopupWindow.dismiss();
									shareListInfos.add(share);
									if (shareListInfos.size() > 0) {
										showText.setVisibility(View.GONE);
									} else {
										showText.setVisibility(View.VISIBLE);
									}

									shareAdapter.notifyDataSetChanged();
								}
							}
							
							@Override
							public Object onExecute(Object... params) throws Exception {
								// Request body is {Token, UserName, ShareOpenID}, with the typed
								// user name and the current device's OpenID.
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("Token", PtouchApplication.Token);
								map.put("UserName", shareInfoPopupWindow.getData());
								map.put("ShareOpenID", DevicesCache.Instance.getCurDevice().getOpenID());
								return httpUtil.safetySendPost(appParameter.USER_NAME_SHARE_URL,gson.toJson(map));
							}
							
							@Override
							public void onException(String errMessage) {
								// A failed request also closes the popup after showing the
								// message.
								DialogUtil.ShowDialog(context, errMessage);
								shareInfoPopupWindow.dismiss();
							}
						}).executeOnExecutor(StartAsyncTask.exec);
					}else{
						ToastUtil.textToastBottom(context, getResources().getString(R.string.notNull), Toast.LENGTH_SHORT);
					}
					
				}
			});
			//showing the popupWindow in center position of screen 
			shareInfoPopupWindow.showAtLocation((View) findViewById(R.id.listView_share_list), Gravity.CENTER, 0, 0);
			break;
		case R.id.tv_share_QR:
			// Opens the QR screen; on return, onStart reloads the list.
			startActivity(new Intent()
					.setClass(ShareListActivity.this, ShareQrActivity.class));
			break;
		default:
			break;
		}

	}


	/**
	 * Cancels one share on the server. On success it removes locally the entry that was at position
	 * when the cancel was asked, wherever another removal has moved it since; after a refresh has
	 * replaced the entries, none is removed.
	 */
	public void cancleShare(final int position,final int shareUserId) {
		// Captures the entry object now, so the later removal targets this object rather than
		// whatever then sits at position.
		final ShareList share = shareListInfos.get(position);
		new StartAsyncTask(ShareListActivity.this,new IStartAsyncTask() {
			
			@Override
			public void onFinish(Object result) {
				ErrCodeInfo errCodeInfo = httpUtil.errAnalysis((String)result);		
				if (result==null) {
					return;
				} else if (errCodeInfo.getErrCode() != 0) {
					ToastUtil.textToastBottom(context, errCodeInfo.toString(),Toast.LENGTH_SHORT);
					return;
				}else{
					// After removing the entry, the rest is copied out and back, leaving the same
					// entries in the same list object the adapter reads.
					List<ShareList> list = new ArrayList<>();					
					shareListInfos.remove(share);
					list.addAll(shareListInfos);
					shareListInfos.clear();
					shareListInfos.addAll(list);
					if (shareListInfos.size() > 0) {
						showText.setVisibility(View.GONE);
					} else {
						showText.setVisibility(View.VISIBLE);
					}
					shareAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public Object onExecute(Object... params) throws Exception {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("Token", PtouchApplication.Token);
				// Request body is {Token, OpenID, ShareUserID}; the device is read from
				// DevicesCache when the request runs.
				map.put("OpenID", DevicesCache.Instance.getCurDevice().getOpenID());
				map.put("ShareUserID", shareUserId);
				return httpUtil.safetySendPost(appParameter.USER_CANCLE_SHARE_URL,gson.toJson(map));
				
			}
			
			@Override
			public void onException(String errMessage) {
				ToastUtil.textToastBottom(context, errMessage, Toast.LENGTH_SHORT);
			}
		}).executeOnExecutor(StartAsyncTask.exec);
	}
	
}
