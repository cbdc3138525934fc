/*
 * Shows and edits a feeder's list of automatic feeding times. onCreate reads the device from the
 * intent, takes any cached plans, fills the hour, minute and portion pickers, then getData fetches
 * the job list and the device clock. Commit, each row's delete icon and the clock row each send a
 * request; for plan edits, setAutoFeed places the sent copy into both autoFeedInfos and the
 * adapter only after the reply has error code 0. deviceTime is shared by the timer, the handler
 * and the set-time dialog, and Back reports whether any save succeeded.
 */
package com.dalbetra.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.AutoFeedInfo;
import com.dalbetra.bean.DeviceParaInfo;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.bean.JobSetInfo;
import com.dalbetra.bean.LoginInfo;
import com.dalbetra.cache.BaseCahche;
import com.dalbetra.task.StartAsyncTask;
import com.dalbetra.utils.DialogUtil;
import com.dalbetra.utils.HttpUtil;
import com.dalbetra.utils.PickerView;
import com.dalbetra.utils.SingleChoiceDoDialog;
import com.dalbetra.utils.ToastUtil;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlanActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = PlanActivity.class.getSimpleName();
	private TextView curTime;
	private LinearLayout deviceTimeLayout;
	private Button btn_back;
	private LoginInfo curDevice;
	private List<String> hourData = new ArrayList<String>();
	private List<String> minuteData = new ArrayList<String>();
	private List<String> feedData = new ArrayList<String>();
	private PickerView hourPicker;
	private PickerView minutePicker;
	private PickerView feedPicker;
	private List<AutoFeedInfo> autoFeedInfos = null;
	private MyAdapter adapter;
	private HttpUtil httpUtil;
	private Gson gson;
	/**
	 * Current picker selections; repast is in device units, and its default of 18 matches the
	 * picker's initial 15g entry at index 0.
	 */
	private int hour = 0;
	private int minute = 0;
	private int repast = 18;
	private Button commit;
	private ListView lv_feedData;
	private TextView showText;
	/**
	 * Scratch strings that getView rewrites for every row it binds.
	 */
	private String hourString, minuteString, repastString;
	/**
	 * Becomes true after the first successful save and is returned to the caller by onBackPressed.
	 */
	private boolean isChange = false;
	private Context curContext;
	/**
	 * Device clock in milliseconds; while it is 0 the timer task posts nothing.
	 */
	private long deviceTime = 0;
	private AppParameter appParameter = new AppParameter();
	/**
	 * The delete dialog currently open, kept so its item listener can dismiss it.
	 */
	SingleChoiceDoDialog sdlog;
	private Handler handler;
	private Timer mTimer;
	/**
	 * Also the loop bound for the weight picker, which yields 15 entries (i from 1 to 15).
	 */
	private final int maxFeedPlanCount = 16;// 最多16条自动喂食计划
	/**
	 * Each weight step is 18 device units shown as 15 grams, so grams = units / 18 * 15 and units
	 * = grams / 15 * 18.
	 */
	private final int unitW = 18;// 每档喂食量对应的设备单位
	private final int displayW = 15;// 每档喂食量的克数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.curContext = PlanActivity.this;
		setContentView(R.layout.activity_plan);
		WheelMain.setSTART_YEAR(2000);
		httpUtil = new HttpUtil();
		gson = new Gson();
		// Created on the main thread, so it can update views; message 0 advances the clock one
		// minute and shows it with the ":ss" part cut off, leaving "yyyy-MM-dd HH:mm".
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					deviceTime += 60 * 1000;
					String date = timeToDate(deviceTime);
					curTime.setText(getResources().getString(R.string.device_time) + date.substring(0, date.length() - 3));
				}
			}
		};
		deviceTimeLayout = (LinearLayout) findViewById(R.id.ll_device_time);
		deviceTimeLayout.setVisibility(View.GONE);
		showText = (TextView) findViewById(R.id.tv_plan_text);
		lv_feedData = (ListView) findViewById(R.id.lv_feedData);
		hourPicker = (PickerView) findViewById(R.id.hour_pv);
		minutePicker = (PickerView) findViewById(R.id.minute_pv);
		feedPicker = (PickerView) findViewById(R.id.weight_pv);
		commit = (Button) findViewById(R.id.btn_commit);
		btn_back = (Button) findViewById(R.id.btn_back);
		curTime = (TextView) findViewById(R.id.tv_current_time);
		deviceTimeLayout.setOnClickListener(this);
		commit.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		// 获取相关数据
		curDevice = gson.fromJson((String) getIntent().getExtras().get("curDevice"), LoginInfo.class);
		// Cache key is the device code followed by "planInfo"; the result may be null, which
		// getData's empty branch replaces with a new list.
		autoFeedInfos = (List<AutoFeedInfo>) BaseCahche.get(curDevice.getDeviceCode() + "planInfo");
		initPicker();
		getData();
	}

	/** 获取所有自动喂食设置信息 */
	private void getData() {
		try {
			StartAsyncTask task = new StartAsyncTask(this, new StartAsyncTask.IStartAsyncTask() {
				@Override
				public Object onExecute(Object... params) throws Exception {
					// Asks the device for the job named "J_AutoFeed" with the GETJOB command.
					DeviceParaInfo postData = new DeviceParaInfo(PtouchApplication.Token, curDevice.getOpenID(), AppParameter.GETJOB, "J_AutoFeed");
					return httpUtil.safetySendPost(appParameter.DEVCTRL_URL, gson.toJson(postData));
				}

				@Override
				public void onFinish(Object result) {
					String reply = (String) result;
					ErrCodeInfo errno = httpUtil.errAnalysis(reply);
					// Any nonzero error code shows the error and closes the screen when the dialog
					// is confirmed.
					if (errno.getErrCode() != 0) {
						DialogUtil.showDialog(curContext, errno.toString(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						});
					} else {
						// An empty JSON array means the device sent no data. The device time row
						// then stays hidden and the list starts from the cached plans, or none.
						if (result != null && !result.equals("[]")) {
							deviceTimeLayout.setVisibility(View.VISIBLE);
							Type collectionType = new TypeToken<ArrayList<AutoFeedInfo>>() {
							}.getType();
							// The reply's top-level fields are read as strings: CurTime as a date
							// text and JobList as a JSON text that is parsed a second time below.
							Hashtable<String, String> retMap = gson.fromJson(reply, Hashtable.class);
							if (retMap.get("CurTime") != null) {
								try {
									// The parse checks the text against the pattern; on a
									// ParseException the clock is not started and the row stays
									// blank.
									String time = retMap.get("CurTime").substring(0, (retMap.get("CurTime").length()));
									SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									Date date = formatter.parse(time);
									String currentTime = formatter.format(date);
									updateTime(currentTime);
								} catch (ParseException e) {
									e.printStackTrace();
								}
							} else {
								// Without CurTime the row shows a prompt instead, and tapping it
								// opens the set-time dialog.
								deviceTimeLayout.setVisibility(View.VISIBLE);
								curTime.setText(getResources().getString(R.string.device_time_get));
							}

							autoFeedInfos = gson.fromJson(retMap.get("JobList"), collectionType);

							// 如果时间表list的长度为0，则显示提示
							if (autoFeedInfos.size() > 0) {
								showText.setVisibility(View.GONE);
							} else {
								showText.setVisibility(View.VISIBLE);
							}
							// The adapter holds this same list object; a saved change replaces both
							// (setAutoFeed).
							adapter = new MyAdapter(PlanActivity.this, autoFeedInfos);
							lv_feedData.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						} else {
							if (autoFeedInfos == null)
								autoFeedInfos = new ArrayList<AutoFeedInfo>();
							adapter = new MyAdapter(PlanActivity.this, autoFeedInfos);
							lv_feedData.setAdapter(adapter);
						}
					}
				}

				@Override
				public void onException(String ex) {
					DialogUtil.showDialog(curContext, ex, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});

				}
			});
			task.executeOnExecutor(StartAsyncTask.exec);
		} catch (Exception e) {

			// Errors raised while creating or starting the task also close the screen after the
			// dialog.
			DialogUtil.showDialog(curContext, e.getMessage(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});

		}

	}

	// 更新喂食器时间
	public void updateTime(String time) {
		// One minute is subtracted because the first timer tick runs at once and adds it back.
		// Example: received 10:05:30 gives 10:04:30, the tick makes it 10:05:30, and 10:05 is
		// shown.
		deviceTime = dateToLong(time) - (60 * 1000);
		if (mTimer == null) {
			mTimer = new Timer();
			// Ticks every 60 seconds with no initial delay.
			mTimer.schedule(timerTask, 0, 60 * 1000);
		} else {
			mTimer.schedule(timerTask, 0, 60 * 1000);
		}
	}

	/**
	 * Formats in the phone's default time zone, the same one dateToLong parses in, so a round trip
	 * keeps the wall-clock text.
	 */
	public String timeToDate(long time) {
		Date date = new Date(time);
		GregorianCalendar gregorianCalendar = new GregorianCalendar();
		gregorianCalendar.setTime(date);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(gregorianCalendar.getTime());
	}

	/**
	 * On a parse failure the calendar still holds the current phone time, so that time is returned
	 * instead of an error.
	 */
	public long dateToLong(String Time) {
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(Time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return c.getTimeInMillis();
	}

	/**
	 * Runs on the Timer's own thread, which may not touch views, so it only hands a message to the
	 * main-thread handler.
	 */
	TimerTask timerTask = new TimerTask() {

		@Override
		public void run() {
			if (deviceTime != 0) {
				handler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * Hours 00-23 and minutes 00-59 are zero-padded to two digits; weights are i * 15 grams for i
	 * from 1 to 15, i.e. 15g to 225g.
	 */
	private void initPicker() {
		// 24个小时数据
		for (int i = 0; i < 24; i++) {
			hourData.add(i < 10 ? "0" + i : i + "");
		}
		// 60分钟数据
		for (int i = 0; i < 60; i++) {
			minuteData.add(i < 10 ? "0" + i : i + "");
		}
		// 重量数据
		for (int i = 1; i < maxFeedPlanCount; i++) {
			feedData.add(i * displayW + "g");
		}
		// 初始化数据
		hourPicker.setData(hourData);
		minutePicker.setData(minuteData);
		feedPicker.setData(feedData);
		// Index 0 is selected in every picker, matching the field defaults hour 0, minute 0 and
		// repast 18.
		hourPicker.setSelected(0);
		minutePicker.setSelected(0);
		feedPicker.setSelected(0);
		hourPicker.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				hour = stringToInt(text);
			}
		});
		minutePicker.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				minute = stringToInt(text);
			}
		});
		feedPicker.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				// Each label n*15g maps to n*18 units, e.g. 75g gives 90; a label outside the list
				// leaves repast unchanged.
				text.split("cup");
				if (text.equals("15g")) {
					repast = 18;
				} else if (text.equals("30g")) {
					repast = 36;
				} else if (text.equals("45g")) {
					repast = 54;
				} else if (text.equals("60g")) {
					repast = 72;
				} else if (text.equals("75g")) {
					repast = 90;
				} else if (text.equals("90g")) {
					repast = 108;
				} else if (text.equals("105g")) {
					repast = 126;
				} else if (text.equals("120g")) {
					repast = 144;
				} else if (text.equals("135g")) {
					repast = 162;
				} else if (text.equals("150g")) {
					repast = 180;
				} else if (text.equals("165g")) {
					repast = 198;
				} else if (text.equals("180g")) {
					repast = 216;
				} else if (text.equals("195g")) {
					repast = 234;
				} else if (text.equals("210g")) {
					repast = 252;
				} else if (text.equals("225g")) {
					repast = 270;
				}
			}
		});
	}

	/**
	 * Picker texts are always digits, so "07" parses to 7.
	 */
	private int stringToInt(String s) {
		return Integer.parseInt(s);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.onBackPressed();
			break;
		case R.id.btn_commit:
			checkAndReplacePlan();
			break;
		case R.id.ll_device_time:
			toGetTime();
			break;
		}
	}

	/** 检查时间段内的计划是否存在，
	 * 	 若存在，则替换，
	 * 	 若不存在，直接加 */
	public void checkAndReplacePlan() {
		// A plan matches on hour and minute only; the weight is not compared.
		int planExistID = -1;
		for (int i = 0; i < autoFeedInfos.size(); i++) {
			AutoFeedInfo item = autoFeedInfos.get(i);
			if (item.getHour() == hour && item.getMinute() == minute) {
				planExistID = i;
			}
		}
		if (planExistID != -1) {
			// Copied into a final local so the dialog's listener can read it.
			int id = planExistID;
			DialogUtil.ShowDialog(this, getResources().getString(R.string.planExisted), 
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					try {
						AutoFeedInfo item = new AutoFeedInfo(hour, minute, repast);
						List<AutoFeedInfo> list = new ArrayList<AutoFeedInfo>();
						// The network is checked before building the request; without a connection
						// only a toast is shown and nothing changes.
						if (!isNetworkAvailable(PlanActivity.this)) {
							ToastUtil.textToastBottom(PlanActivity.this, getResources().getString(R.string.intnetException), Toast.LENGTH_SHORT);
							return;
						}
						// Replaces the entry at the same time, in a copy until it is saved: the old
						// one is removed, the new one is added, and the list is re-sorted by time.
						// The count stays the same, so the 16-plan limit is not checked on this path.
						list.addAll(adapter.list);
						list.remove(id);
						list.add(item);
						Collections.sort(list, new Mycomparator());
						setAutoFeed(list, "");
					} catch (Exception e) {
						ToastUtil.textToastBottom(curContext, e.getMessage(),Toast.LENGTH_SHORT);
					}
				}
			} , new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		} else {
			// The limit applies only when adding a new time: with 16 plans already listed, a
			// message is shown and nothing is sent.
			if (autoFeedInfos.size() >= maxFeedPlanCount) {
				DialogUtil.showDialog(this, getResources().getString(R.string.moreThanSixteenPlanData), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				return;
			}
			try {
				AutoFeedInfo item = new AutoFeedInfo(hour, minute, repast);
				List<AutoFeedInfo> list = new ArrayList<AutoFeedInfo>();
				if (!isNetworkAvailable(PlanActivity.this)) {
					ToastUtil.textToastBottom(PlanActivity.this, getResources().getString(R.string.intnetException), Toast.LENGTH_SHORT);
					return;
				}
				// The adapter's list, not autoFeedInfos, is the base for the new copy; both refer
				// to the same list after each successful save.
				if (adapter.list == null) {
					list.add(item);
				} else {
					list.addAll(adapter.list);
					list.add(item);
				}
				// Sorting by hour, then minute keeps the rows in time order, e.g. 18:00, 07:30 and
				// 12:15 become 07:30, 12:15, 18:00.
				Collections.sort(list, new Mycomparator());
				setAutoFeed(list, "");
			} catch (Exception e) {
				ToastUtil.textToastBottom(curContext, e.getMessage(),Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * The wheel opens at the phone's current date and time, not at deviceTime; the local hour and
	 * minute here hide the picker fields.
	 */
	private void toGetTime() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		LayoutInflater inflater = LayoutInflater.from(this);
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		final WheelMain wheelMain = new WheelMain(timepickerview, 0);
		wheelMain.screenheight = screenInfo.getHeight();
		wheelMain.initDateTimePicker(year, month, day, hour, minute);
		DialogUtil.ShowDialog(PlanActivity.this, getResources().getString(R.string.device_time_set), "",getResources().getString(R.string.OK),
				getResources().getString(R.string.Cancel), timepickerview, true, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						StartAsyncTask task = new StartAsyncTask(PlanActivity.this, new StartAsyncTask.IStartAsyncTask() {
							@Override
							public Object onExecute(Object... params) throws Exception {
								Hashtable<String, String> map = new Hashtable<String, String>();
								// The chosen time is sent as a JSON map {"CurTime": ...} inside
								// the SETTIME request.
								map.put("CurTime", wheelMain.getTime());
								DeviceParaInfo postData = new DeviceParaInfo(PtouchApplication.Token, curDevice.getOpenID(), AppParameter.SETTIME, gson.toJson(map));
								return httpUtil.safetySendPost(appParameter.DEVCTRL_URL, gson.toJson(postData));
							}

							@Override
							public void onFinish(Object result) {
								ErrCodeInfo errno = httpUtil.errAnalysis((String) result);
								if (errno.getErrCode() != 0) {
									ToastUtil.textToastBottom(PlanActivity.this, errno.toString(), Toast.LENGTH_SHORT);
								} else {
									// The wheel's time has no seconds, so ":00" is appended to fit
									// the parser's pattern; the minute subtracted is added back by
									// the message below. Example: picking 08:30 stores 08:29:00
									// and shows 08:30 right away.
									deviceTime = (dateToLong(wheelMain.getTime() + ":00")) - (60 * 1000);
									Message msg = new Message();
									msg.what = 0;
									handler.sendMessage(msg);
									// 成功并返回提示 喂食器时间设置成功
									DialogUtil.ShowDialog(curContext, getResources().getString(R.string.device_time_success));
								}
							}

							@Override
							public void onException(String ex) {
								ToastUtil.textToastBottom(curContext, ex,Toast.LENGTH_SHORT);
							}
						});
						task.executeOnExecutor(StartAsyncTask.exec);
						// The dialog closes as soon as the request starts; the outcome is shown
						// later as a toast or a success dialog.
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Renders one row per plan from the list it holds; setAutoFeed replaces that list reference
	 * after a successful save.
	 */
	class MyAdapter extends BaseAdapter {
		private Context context;
		private List<AutoFeedInfo> list;

		public MyAdapter(Context context, List<AutoFeedInfo> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows.
			if (list != null) {
				return list.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Rows are inflated once and their views kept in a ViewHolder stored as the tag, so
			// recycled rows skip the lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.feedlist_item, null);
				holder.ll_feed = (LinearLayout) convertView.findViewById(R.id.ll_feedList);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_repast = (TextView) convertView.findViewById(R.id.tv_weight);
				holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The listener is set again on each bind so it uses the position of the row now shown.
			holder.iv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 删除
					int hour = list.get(position).getHour();
					int minute = list.get(position).getMinute();
					String hourStr = "";
					String minuteStr = "";
					if (hour > 9) {
						hourStr = "";
					} else {
						hourStr = "0";
					}
					if (minute > 9) {
						minuteStr = "";
					} else {
						minuteStr = "0";
					}
					// Builds a zero-padded "HH:mm" title, e.g. hour 7 and minute 5 give "07:05".
					String title = hourStr + hour + ":" + minuteStr + minute;
					final String[] items = { getResources().getString(R.string.delete), getResources().getString(R.string.Cancel) };
					AdapterView.OnItemClickListener onClickListener = new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int pos, final long id) {
							try {
								sdlog.dismiss();
								// Item 0 is delete and item 1 is cancel; cancel only closes the
								// dialog.
								if (pos == 1) {
									return;
								}
								if (!isNetworkAvailable(PlanActivity.this)) {
									ToastUtil.textToastBottom(PlanActivity.this, getResources().getString(R.string.intnetException), Toast.LENGTH_SHORT);
									return;
								}
								// position is the row index captured when this view was bound. The
								// row goes from a copy; the list shown changes once it is saved.
								List<AutoFeedInfo> rest = new ArrayList<AutoFeedInfo>(list);
								rest.remove(position);
								setAutoFeed(rest, "");
							} catch (Exception e) {
								ToastUtil.textToastBottom(curContext, e.getMessage(),Toast.LENGTH_SHORT);
							}
						}
					};
					sdlog = DialogUtil.ShowListDoDialog(PlanActivity.this, title, items, onClickListener, false);
					sdlog.show();
				}
			});
			// Single-digit hours and minutes get a leading zero, so 9:5 is shown as "09:05".
			if (String.valueOf(list.get(position).getHour()).length() < 2) {
				hourString = 0 + "" + list.get(position).getHour();
			} else {
				hourString = "" + list.get(position).getHour();
			}
			if (String.valueOf(list.get(position).getMinute()).length() < 2) {
				minuteString = 0 + "" + list.get(position).getMinute();
			} else {
				minuteString = "" + list.get(position).getMinute();
			}
			// Pads the unit count to three digits, e.g. 54 becomes "054" and 180 stays "180".
			for (int i = 0; i < 3; i++) {
				if (String.valueOf(list.get(position).getRepast()).length() == 1) {
					repastString = "00" + list.get(position).getRepast();
				} else if (String.valueOf(list.get(position).getRepast()).length() == 2) {
					repastString = "0" + list.get(position).getRepast();
				} else {
					repastString = "" + list.get(position).getRepast();
				}
			}
			holder.tv_time.setText(hourString + ":" + minuteString);

			if (repastString.substring(0, 1).equals("0")) {
				repastString = repastString.substring(1, repastString.length());
			}
			// Units convert to grams by integer division: 54 / 18 * 15 = 45g; a count that is not
			// a multiple of 18, such as 20, rounds down to 15g.
			holder.tv_repast.setText(Integer.parseInt(repastString) / unitW * displayW + "g");
			return convertView;
		}

		class ViewHolder {
			LinearLayout ll_feed;
			TextView tv_time;
			TextView tv_repast;
			ImageView iv_delete;
		}
	}

	/**
	 * Returns true when any network reports CONNECTED; a missing manager or no network info gives
	 * false.
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mConnectivityManager == null)
			return false;
		NetworkInfo info[] = mConnectivityManager.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;

	}

	private void setAutoFeed(final List<AutoFeedInfo> list, String time) throws Exception {
		StartAsyncTask task = new StartAsyncTask(this, new StartAsyncTask.IStartAsyncTask() {
			@Override
			public Object onExecute(Object... params) throws Exception {
				// 设置自动喂食
				JobSetInfo jobSetInfo = new JobSetInfo("J_AutoFeed", gson.toJson(list));
				// 执行实际的时间表设置
				DeviceParaInfo postData = new DeviceParaInfo(PtouchApplication.Token, curDevice.getOpenID(), AppParameter.SETJOB, gson.toJson(jobSetInfo));
				return httpUtil.safetySendPost(appParameter.DEVCTRL_URL, gson.toJson(postData));
			}

			@Override
			public void onFinish(Object result) {
				ErrCodeInfo errno = httpUtil.errAnalysis((String) result);
				if (errno.getErrCode() != 0) {
					ToastUtil.textToastBottom(PlanActivity.this, errno.toString(), Toast.LENGTH_SHORT);
				} else {
					// The hint shows only when the saved list is empty, e.g. after the last plan
					// is deleted.
					if (list.size() > 0) {
						showText.setVisibility(View.GONE);
					} else {
						showText.setVisibility(View.VISIBLE);
					}
					isChange = true;
					ToastUtil.textToastBottom(curContext, getResources().getString(R.string.succedSet), Toast.LENGTH_SHORT);
					// Both references now point to the saved list, so the next commit or delete
					// starts from it.
					adapter.list = list;
					autoFeedInfos = list;
					Type type = new TypeToken<ArrayList<AutoFeedInfo>>() {
					}.getType();
					gson.toJson(list, type);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onException(String ex) {
				ToastUtil.textToastBottom(curContext, ex,Toast.LENGTH_SHORT);
			}
		});
		task.executeOnExecutor(StartAsyncTask.exec);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the device clock's timer, which would otherwise keep running and hold this screen.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		// Always returns RESULT_OK; the caller reads "isChange" to know whether any plan was
		// saved.
		Intent i = new Intent();
		i.putExtra("isChange", isChange);
		this.setResult(RESULT_OK, i);
		super.finish();
	}

	// 自定义比较器来排序
	private class Mycomparator implements Comparator<Object> {

		/**
		 * Orders plans by hour, then minute: it returns 1 when o1 is later and -1 otherwise.
		 */
		public int compare(Object o1, Object o2) {

			AutoFeedInfo p1 = (AutoFeedInfo) o1;
			AutoFeedInfo p2 = (AutoFeedInfo) o2;

			if (p1.getHour() > p2.getHour()) {
				return 1;
			} else if ((p1.getHour() == p2.getHour()) && (p1.getMinute() > p2.getMinute())) {
				return 1;
			} else {
				return -1;
			}
		}

	}
}
