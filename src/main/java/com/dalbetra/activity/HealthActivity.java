/*
 * Shows one feeder device's health screen: onCreate reads the device from the intent, then
 * refreshInfo runs a background task that fetches the pet avatar, cached device state, recent feed
 * totals and one month's daily feed list, and its onFinish fills the text views, the stock bar and
 * a bar chart. The month arrows and the month picker set cYear and cMon, which the next request
 * sends. The arrows reload only the chart through refreshMonInfo, while the picker and the refresh
 * button reload everything. setChartSettings and buildBarRenderer style each new chart, and
 * feedChat receives a new chart view on each load.
 */
package com.dalbetra.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.DeviceStateInfo;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.bean.FeedBaseInfo;
import com.dalbetra.bean.FeedMonInfo;
import com.dalbetra.bean.LoginInfo;
import com.dalbetra.bean.NearFeedInfo;
import com.dalbetra.cache.DeviceStateCache;
import com.dalbetra.cache.DevicesCache;
import com.dalbetra.cache.PetAvatorCahche;
import com.dalbetra.task.StartAsyncTask;
import com.dalbetra.utils.DialogUtil;
import com.dalbetra.utils.FileUtil;
import com.dalbetra.utils.HttpUtil;
import com.dalbetra.utils.ImgUtil;
import com.dalbetra.utils.ToastUtil;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart.Type;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * 宠物健康页面。
 * 显示今日、昨日喂食量、喂食计划、余粮量以及按月的喂食柱状图。
 */
public class HealthActivity extends BaseActivity implements OnClickListener {
	/**
	 * Replaced on every month load with a new dataset holding a single series of daily amounts.
	 */
	XYMultipleSeriesDataset mDataset; // 图表数据集
	XYMultipleSeriesRenderer renderer;// 图表渲染器

	/**
	 * Emptied and given a newly built chart view each time a month loads, so it holds one chart at
	 * a time.
	 */
	LinearLayout feedChat;// 放柱状图的框
	Button btnRefresh; // 刷新按钮
	Button btnBack; // 返回按钮

	/** 当前设备信息. */
	LoginInfo curDevice = null;

	/** The device state info. */
	DeviceStateInfo deviceStateInfo;
	// 喂宝相关
	TextView tvPetName, tvPf, tvNf;// 名字、今日计划、下一次喂食
	TextView tvStock;// 储量
	private TextView tvToday, tvYToday;// 今日量、昨日量
	ProgressBar pbStock;

	Context context;
	/**
	 * Index i holds day i+1 of the loaded month; its length is that month's day count and each
	 * entry is the day's weight cast to int, 0 where no entry matched.
	 */
	int[] dayFeeds; // 一个月中全部天数的天的喂量数组
	/**
	 * Raw feed values are divided by this before being multiplied by 15 for gram text;
	 * setChartSettings also uses it to place Y labels.
	 */
	private final int unitW = 18;

	/** 宠物头像. */
	ImageView img_pet;

	/** The http util for http request. */
	HttpUtil httpUtil = new HttpUtil();

	/** The json processor for convert json string to java object. */
	Gson gson = new Gson();

	/** The parameter from configure file. */
	private AppParameter appParameter = new AppParameter();

	/** 是否允许编辑宠物信息。 */
	private boolean isPetInfoEdit = true;

	/**
	 * Wires the views and click handlers, reads the device and the edit flag from the intent, then
	 * starts the first load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android rejects it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_health);

		btnRefresh = (Button) findViewById(R.id.btnRefresh);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnRefresh.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		context = this;
		tvPetName = (TextView) findViewById(R.id.tv_pet_name);
		tvNf = (TextView) findViewById(R.id.tv_next_feed);
		tvPf = (TextView) findViewById(R.id.tv_today_plan);
		img_pet = (ImageView) findViewById(R.id.iv_device);
		img_pet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PetInfoActivity.class);
				intent.putExtra("curDevice", curDevice).putExtra("isEdit",
						isPetInfoEdit);
				startActivity(intent);
			}
		});
		tvStock = (TextView) findViewById(R.id.tv_food_stock);
		pbStock = (ProgressBar) findViewById(R.id.pb_food_stock);
		tvToday = (TextView) findViewById(R.id.tv_today_feeded_weight);
		tvYToday = (TextView) findViewById(R.id.tv_yesterday_feeded_weight);
		feedChat = (LinearLayout) findViewById(R.id.chart_show);
		ImageView lastMonth = (ImageView) findViewById(R.id.last_month);
		ImageView nextMonth = (ImageView) findViewById(R.id.next_month);
		tvMonthTag = (TextView) findViewById(R.id.currentMonth);

		tvMonthTag.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String strDate = (String) tvMonthTag.getText();
				toChangeCurrentMonth(strDate);
			}
		});

		tvFeedUnit = (TextView) findViewById(R.id.tv_feed_unit);

		lastMonth.setOnClickListener(this);
		nextMonth.setOnClickListener(this);

		// The launching intent must carry extras with a curDevice; without them this line or the
		// name lookup below throws.
		curDevice = (LoginInfo) getIntent().getExtras().get("curDevice");

		// isEdit is optional; when absent, isPetInfoEdit keeps its default of true, which also
		// lets onResume reload avatar and name.
		if (getIntent().getExtras().get("isEdit") != null)
			isPetInfoEdit = getIntent().getExtras().getBoolean("isEdit");

		tvPetName.setText(curDevice.getDeviceName());
		// refreshInfo only builds and starts the task, so this catch sees failures while starting
		// it, not the network requests that run later.
		try {
			refreshInfo();
		} catch (Exception e) {
			DialogUtil.showDialog(this, getResources().getString(
					R.string.failureGetAutoFeedDataException),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
		}
	}

	/** 获得宠物头像和名字。 */
	@Override
	protected void onResume() {
		super.onResume();

		// With editing off, the avatar and name stay as onCreate and refreshInfo set them.
		if (isPetInfoEdit == false)
			return;

		// 获得宠物头像
		try {
			// Avatar bytes from the cache are decoded and made round; a null buffer or any decode
			// failure leaves the image empty.
			byte[] buf = PetAvatorCahche.Instance.getAvator(curDevice.getDeviceCode());
			if (buf != null)
				img_pet.setImageBitmap(ImgUtil.toRoundBitmap(BitmapFactory
						.decodeByteArray(buf, 0, buf.length)));
			else
				img_pet.setImageBitmap(null);
		} catch (Exception ex) {
			img_pet.setImageBitmap(null);
		}
		// 获得宠物名字
		try {
			// Re-reads the device name from DevicesCache by device code, so a name stored there
			// while another screen was open shows on return; lookup failures keep the current
			// name.
			LoginInfo newInfo = DevicesCache.Instance.fund(curDevice
					.getDeviceCode());
			if (newInfo != null)
				tvPetName.setText(newInfo.getDeviceName());
		} catch (Exception ex) {
		}
	}

	private TextView tvMonthTag;
	private TextView tvFeedUnit;
	/**
	 * cYear and cMon name the month on screen; they stay 0 until the first month response, and
	 * while both are 0 the requests leave out Year and Mon.
	 */
	int cYear;
	int cMon;
	/**
	 * Written by onExecute on the task's worker and read afterwards by onFinish to set the avatar.
	 */
	byte[] petBuf = null;

	/** 刷新设备状态、近日喂食量和月喂食图表 */
	void refreshInfo() {
		tvNf.setText(getResources().getString(R.string.getting));
		tvPf.setText(getResources().getString(R.string.getting));

		tvStock.setText(getResources().getString(R.string.getting));
		tvStock.setVisibility(View.VISIBLE);
		pbStock.setVisibility(View.GONE);

		tvToday.setText(getString(R.string.todayFeed) + "\n" + getResources().getString(R.string.getting));
		tvYToday.setText(getString(R.string.yestodayFeed) + "\n" + getResources().getString(R.string.getting));
		// onExecute collects its results in a Hashtable under the keys DeviceState, NearInfo and
		// MonInfo, which onFinish reads back.
		new StartAsyncTask(this, new StartAsyncTask.IStartAsyncTask() {

			@Override
			public Object onExecute(Object... values) throws Exception {
				try {
					petBuf = null;
					petBuf = PetAvatorCahche.Instance.getAvator(curDevice.getDeviceCode());
				} catch (Exception ex) {
					petBuf = null;
				}

				// Any device-state failure is swallowed, leaving DeviceState absent; a null state
				// also lands here because Hashtable.put rejects null values, and onFinish then
				// shows cannotGet.
				Hashtable<String, Object> hashCacheT = new Hashtable<String, Object>();
				try {
					hashCacheT.put("DeviceState", DeviceStateCache.Instance.getDeviceState1(curDevice.getDeviceCode(),
							curDevice.getOpenID()));
				} catch (Exception ex) {
				}

				Hashtable<String, Object> params = new Hashtable<String, Object>();
				params.put("Token", PtouchApplication.Token);
				params.put("OpenID", curDevice.getOpenID());
				String result = httpUtil.safetySendPost(appParameter.RECENTFEED_URL, gson.toJson(params));
				ErrCodeInfo errCodeInfo = HttpUtil.errAnalysis(result);
				// Error code 0 or 1003 is accepted; any other code throws from onExecute with the
				// error text, so no result reaches onFinish.
				if (errCodeInfo.getErrCode() != 0 && errCodeInfo.getErrCode() != 1003)
					throw new Exception(errCodeInfo.toString());
				hashCacheT.put("NearInfo", result);

				params = new Hashtable<String, Object>();
				params.put("Token", PtouchApplication.Token);
				params.put("OpenID", curDevice.getOpenID());

				// Year and Mon go into the request only when either is nonzero.
				if ((cYear != 0) || (cMon != 0)) {
					params.put("Year", cYear);
					params.put("Mon", cMon);
				}
				result = httpUtil.safetySendPost(appParameter.MONFEEDINFO_URL, gson.toJson(params));
				errCodeInfo = HttpUtil.errAnalysis(result);
				if (errCodeInfo.getErrCode() != 0 && errCodeInfo.getErrCode() != 1003)
					throw new Exception(errCodeInfo.toString());
				hashCacheT.put("MonInfo", result);

				return hashCacheT;
			}

			@Override
			public void onFinish(Object result) {
				// Every step below sits in one try, so a failure part way, such as a bad month
				// string, shows a toast and leaves the fields already set in place.
				try {
					// 获得宠物头像
					try {
						if (petBuf != null)
							img_pet.setImageBitmap(ImgUtil.toRoundBitmap(BitmapFactory.decodeByteArray(petBuf, 0,
									petBuf.length)));
						else
							img_pet.setImageBitmap(null);
					} catch (Exception ex) {
						img_pet.setImageBitmap(null);
					}
					Hashtable<String, Object> hashCache = (Hashtable<String, Object>) result;
					deviceStateInfo = (DeviceStateInfo) hashCache.get("DeviceState");
					// No device state means the plan, next-feed and stock fields all read
					// cannotGet.
					if (deviceStateInfo == null) {
						tvNf.setText(getResources().getString(R.string.cannotGet));
						tvPf.setText(getResources().getString(R.string.cannotGet));

						tvStock.setText(getResources().getString(R.string.cannotGet));
						tvStock.setVisibility(View.VISIBLE);
						pbStock.setVisibility(View.GONE);
					} else {
						DeviceStateInfo oDeviceStateInfo = deviceStateInfo;
						// Plan values are raw units divided by unitW, then times 15; for instance
						// a raw 36 shows as 36 / 18 * 15 = 30g.
						if (oDeviceStateInfo.getPlanFeed() > 0) {
							tvNf.setText(oDeviceStateInfo.getNextFeedTime() + "   "
									+ (oDeviceStateInfo.getNextFeeding() / unitW) * 15 + "g");
							tvPf.setText((oDeviceStateInfo.getPlanFeed() / unitW) * 15 + "g");
						} else {
							tvNf.setText(getResources().getString(R.string.notSet));
							tvPf.setText(getResources().getString(R.string.notSet));
						}
						int foodState = oDeviceStateInfo.getFoodState();
						// A foodState of -1 shows the getException text; other values map to
						// progress foodState * 20 + 20, so 0 gives 20 and 4 gives 100.
						if (foodState != -1) {
							pbStock.setProgress(foodState * 20 + 20);
							tvStock.setVisibility(View.GONE);
							pbStock.setVisibility(View.VISIBLE);
						} else {
							tvStock.setText(getResources().getString(R.string.getException));
							tvStock.setVisibility(View.VISIBLE);
							pbStock.setVisibility(View.GONE);
						}
					}

					String strNearInfo = (String) hashCache.get("NearInfo");
					NearFeedInfo nearFeedInfo = gson.fromJson(strNearInfo, NearFeedInfo.class);
					// Today and yesterday totals are multiplied by 15 with no division by unitW,
					// unlike the plan values above.
					tvToday.setText(getString(R.string.todayFeed) + "\n" + nearFeedInfo.getToday() * 15 + "g");
					tvYToday.setText(getString(R.string.yestodayFeed) + "\n" + nearFeedInfo.getYesterday() * 15 + "g");
					Log.i("TAG", String.valueOf(nearFeedInfo.getToday()));

					// MonInfo
					String strMonInfo = (String) hashCache.get("MonInfo");
					FeedMonInfo monFeedInfo = gson.fromJson(strMonInfo, FeedMonInfo.class);
					SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
					// The server's Mon is parsed as yyyy-MM; Date.getYear counts from 1900 and
					// getMonth starts at 0, hence the + 1900 and + 1.
					Date monthDate = monthFormat.parse(monFeedInfo.getMon());
					cYear = monthDate.getYear() + 1900;
					cMon = monthDate.getMonth() + 1;
					// 获取该月天数
					int day = getDaysByYearMonth(monthDate.getYear(), monthDate.getMonth());
					SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
					double maxWeight = 0.0;// 最多的天数喂量
					TimeSeries series = new TimeSeries(getResources().getString(R.string.feedAccount));
					if (dayFeeds != null) {
						dayFeeds = null;
					}
					// A new array starts all zero, so days with no matching entry chart as 0.
					dayFeeds = new int[day];
					for (int i = 1; i <= day; i++) {
						for (FeedBaseInfo feedInfo : monFeedInfo.getList()) {
							// Matches each entry to a day by its day of month. If several entries
							// fall on the same day, the last one wins. Days with no entry stay 0
							// in dayFeeds.
							if (dayFormat.parse(feedInfo.getFeedDate()).getDate() == i) {
								// maxWeight keeps the largest weight seen over all matches and
								// later sets the chart's Y maximum; the int cast below drops
								// fractions.
								double weight = feedInfo.getWeight();
								if (maxWeight == 0 || maxWeight < weight) {
									maxWeight = weight;
								}

								dayFeeds[i - 1] = (int) (weight);
							}
						}
					}
					// Every day is added, zeros included, so the x axis has one slot per day of
					// the month.
					for (int i = 0; i < dayFeeds.length; i++) {

						if (dayFeeds[i] == 0) {
							series.add(i + 1, 0);
							Log.e("", "键空" + (i + 1) + "值" + 0);
						} else {
							series.add(i + 1, dayFeeds[i]);
							Log.e("", "键日" + (i + 1) + "值" + dayFeeds[i]);
						}
					}
					if (null != mDataset)
						mDataset = null;
					mDataset = new XYMultipleSeriesDataset();// 图表数据
					mDataset.addSeries(series);
					int rendererBgColor;
					int themeStyle;
					// A theme preference of "0" picks the blue colour and any other number the
					// red; a non-numeric value throws and ends in the toast.
					String str = FileUtil.getPreferencesString("themeStyle", "theme", "0");
					themeStyle = Integer.parseInt(str);
					if (themeStyle == 0) {// 蓝
						rendererBgColor = getResources().getColor(R.color.blue_feed_bg);
					} else {// 1（红）
						rendererBgColor = getResources().getColor(R.color.red_feed_bg);
					}
					// Written as year-month without zero padding; toChangeCurrentMonth later
					// splits this text on the dash.
					tvMonthTag.setText(cYear + "-" + cMon);
					tvMonthTag.setTextColor(rendererBgColor);
					tvFeedUnit.setText(getResources().getString(R.string.feedRationKg) + "\n"
							+ getResources().getString(R.string.feedDate));
					if (renderer == null) {
					} else {
						renderer = null;
					}
					// A fresh renderer is built for each month so text labels added by
					// setChartSettings for an earlier month do not pile up.
					renderer = buildBarRenderer(rendererBgColor);

					// The x axis spans 0 to the day count and the Y maximum is the largest day,
					// which setChartSettings raises to at least 250.
					setChartSettings(renderer, "", "", "", 0, day, 0, maxWeight, rendererBgColor, rendererBgColor, day);

					// 生成柱状图并加入布局
					GraphicalView mChartView = ChartFactory.getBarChartView(context, mDataset, renderer, Type.DEFAULT);

					feedChat.removeAllViews();
					feedChat.addView(mChartView, new LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
					// Chart clicks go to onClick, where no case matches the chart view, so they do
					// nothing.
					mChartView.setOnClickListener(HealthActivity.this);
				} catch (Exception ex) {
					ToastUtil.textToastBottom(context, "" + ex.getMessage(), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onException(String e) {
				ToastUtil.textToastBottom(context, "" + e, Toast.LENGTH_SHORT);
			}
		}).executeOnExecutor(StartAsyncTask.exec);
	}

	/** 根据年 月 获取对应的月份 天数 **/
	public int getDaysByYearMonth(int year, int month) {
		// month is Calendar's 0-based index. Setting day 1 and rolling the date back by one wraps
		// within the same month to its last day; for index 3 (April) this returns 30.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DATE, 1);
		calendar.roll(Calendar.DATE, -1);
		return calendar.get(Calendar.DATE);
	}

	/** Shows a dialog for choosing the feed month. */
	private void toChangeCurrentMonth(String strDate) {
		// Starts the picker at the year and month parsed from the month tag text, or at the
		// current month when the text is empty; the text must hold two numbers around a dash.
		Calendar calendar = Calendar.getInstance();
		int year = 0;
		int month = 0;

		if (!TextUtils.isEmpty(strDate)) {
			String strs[] = strDate.split("-");
			year = Integer.parseInt(strs[0]);
			month = Integer.parseInt(strs[1]);
		} else {
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH) + 1;
		}

		final View customView = LayoutInflater.from(HealthActivity.this).inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(HealthActivity.this);
		final WheelMain wheelMain = new WheelMain(customView, 3);
		wheelMain.screenheight = screenInfo.getHeight();
		wheelMain.initDateTimePicker(year, month);

		DialogUtil.ShowDialog(this, getResources().getString(R.string.selectFeedMonth), "",
				getResources().getString(R.string.OK), getResources().getString(R.string.Cancel), customView, true,
				new DialogInterface.OnClickListener() { // Ok button
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The picker text, expected as year-month, becomes both the tag and cYear
						// and cMon before a full refreshInfo.
						tvMonthTag.setText(wheelMain.getTime());
						String[] yearMonth = wheelMain.getTime().split("-");
						cYear = Integer.parseInt(yearMonth[0]);
						cMon = Integer.parseInt(yearMonth[1]);
						try {
							refreshInfo();
						} catch (Exception e) {
							ToastUtil.textToastBottom(context, "" + e.getMessage(), Toast.LENGTH_SHORT);
						}
					}

				}, new DialogInterface.OnClickListener() { // Cancel Button
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Refresh mon info.
	 */
	void refreshMonInfo() {
		// Reloads only the month chart: it sends the same month request as refreshInfo, but any
		// error code other than 0 shows a toast and keeps the old chart. The chart is then built
		// as in refreshInfo, except the month tag colour is left as it was, and only
		// ParseException is caught while building.
		new StartAsyncTask(this, new StartAsyncTask.IStartAsyncTask() {
			@Override
			public Object onExecute(Object... values) throws Exception {
				Hashtable<String, Object> params = new Hashtable<String, Object>();
				params.put("Token", PtouchApplication.Token);
				params.put("OpenID", curDevice.getOpenID());
				if ((cYear != 0) || (cMon != 0)) {
					params.put("Year", cYear);
					params.put("Mon", cMon);
				}
				return httpUtil.safetySendPost(appParameter.MONFEEDINFO_URL, gson.toJson(params));
			}

			@Override
			public void onFinish(Object result) {
				try {
					ErrCodeInfo errCodeInfo = HttpUtil.errAnalysis((String) result);
					if (errCodeInfo.getErrCode() != 0)
						ToastUtil.textToastBottom(context, "" + errCodeInfo.toString(), Toast.LENGTH_SHORT);
					else {
						FeedMonInfo monFeedInfo = gson.fromJson((String) result, FeedMonInfo.class);
						SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
						Date monthDate = monthFormat.parse(monFeedInfo.getMon());
						cYear = monthDate.getYear() + 1900;
						cMon = monthDate.getMonth() + 1;
						int day = getDaysByYearMonth(monthDate.getYear(), monthDate.getMonth());
						SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
						double maxWeight = 0.0;// 最多的天数喂量
						XYSeries series = new XYSeries(getResources().getString(R.string.feedAccount));
						if (dayFeeds != null) {
							dayFeeds = null;
						}
						dayFeeds = new int[day];
						for (int i = 1; i <= day; i++) {
							for (FeedBaseInfo feedInfo : monFeedInfo.getList()) {
								if (dayFormat.parse(feedInfo.getFeedDate()).getDate() == i) {
									double weight = feedInfo.getWeight();
									if (maxWeight == 0 || maxWeight < weight) {
										maxWeight = weight;
									}

									dayFeeds[i - 1] = (int) (weight);
								}
							}
						}
						for (int i = 0; i < dayFeeds.length; i++) {

							if (dayFeeds[i] == 0) {
								series.add(i + 1, 0);
								Log.e("", "键空" + (i + 1) + "值" + 0);
							} else {
								series.add(i + 1, dayFeeds[i]);
								Log.e("", "键日" + (i + 1) + "值" + dayFeeds[i]);
							}
						}
						if (null != mDataset)
							mDataset = null;
						mDataset = new XYMultipleSeriesDataset();// 图表数据
						mDataset.addSeries(series);
						int rendererBgColor;
						int themeStyle;
						String str = FileUtil.getPreferencesString("themeStyle", "theme", "0");
						themeStyle = Integer.parseInt(str);
						if (themeStyle == 0) {// 蓝
							rendererBgColor = getResources().getColor(R.color.blue_feed_bg);
						} else {// 1（红）
							rendererBgColor = getResources().getColor(R.color.red_feed_bg);
						}
						tvMonthTag.setText(cYear + "-" + cMon);
						if (renderer == null) {
						} else {
							renderer = null;
						}
						renderer = buildBarRenderer(rendererBgColor);
						setChartSettings(renderer, "", "", "", 0, day, 0, maxWeight, rendererBgColor, rendererBgColor,
								day);
						GraphicalView mChartView = ChartFactory.getBarChartView(context, mDataset, renderer,
								Type.DEFAULT);

						feedChat.removeAllViews();
						feedChat.addView(mChartView, new LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT));
						mChartView.setOnClickListener(HealthActivity.this);
					}
				} catch (ParseException ex) {
					ToastUtil.textToastBottom(context, "" + ex.getMessage(), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onException(String e) {
				ToastUtil.textToastBottom(context, "" + e, Toast.LENGTH_SHORT);
			}
		}).executeOnExecutor(StartAsyncTask.exec);

	}

	/**
	 * The on click listener.
	 * 
	 * @param v
	 *            the v
	 */
	@Override
	public void onClick(View v) {
		// Clicks from the back and refresh buttons, both month arrows and the chart view all land
		// here, keyed by view id.
		switch (v.getId()) {

		case R.id.btnBack:
			finish();
			break;

		case R.id.btnRefresh:
			// The cached device state for this device code is reset before refreshInfo asks
			// DeviceStateCache for it again.
			DeviceStateCache.Instance.reSetDeviceState(curDevice.getDeviceCode());
			refreshInfo();
			break;

		case R.id.last_month:
			// Stepping back from month 1 gives 0, which moves to month 12 of the previous year.
			cMon = cMon - 1;
			cYear = (cMon < 1) ? cYear - 1 : cYear;
			cMon = (cMon < 1) ? 12 : cMon;
			try {
				refreshMonInfo();
			} catch (Exception ex) {
				ToastUtil.textToastBottom(context, "" + ex.getMessage(), Toast.LENGTH_SHORT);
			}
			break;

		case R.id.next_month:
			// Stepping forward from month 12 gives 13, which moves to month 1 of the next year.
			cMon = cMon + 1;
			cYear = (cMon > 12) ? cYear + 1 : cYear;
			cMon = (cMon > 12) ? 1 : cMon;
			try {
				refreshMonInfo();
			} catch (Exception ex) {
				ToastUtil.textToastBottom(context, "" + ex.getMessage(), Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Sets the chart settings.
	 * 
	 * @param renderer
	 *            the renderer
	 * @param title
	 *            the title
	 * @param xTitle
	 *            the x title
	 * @param yTitle
	 *            the y title
	 * @param xMin
	 *            the x min
	 * @param xMax
	 *            the x max
	 * @param yMin
	 *            the y min
	 * @param yMax
	 *            the y max
	 * @param axesColor
	 *            the axes color
	 * @param labelsColor
	 *            the labels color
	 * @param xMaxReal
	 *            the number of days labelled on the x axis
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle, String yTitle,
			double xMin, double xMax, double yMin, double yMax, int axesColor, int labelsColor, int xMaxReal) {

		// The Y axis is never shorter than 250 raw units, even for a month with no feeding, where
		// maxWeight is 0.
		if (yMax < 250) {
			yMax = 250;
		}

		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
		renderer.setShowAxes(true);
		renderer.setShowGridX(true); // enable display of grid at X axis

		// setXLabels(0) turns off automatic numeric X labels so only the per-day text labels added
		// below appear.
		renderer.setXLabels(0);

		for (int i = 1; i <= xMaxReal; i++) {
			renderer.addXTextLabel(i, i + getResources().getString(R.string.feedDay));
		}

		// Y labels are spaced in raw units: yMax 250 gives 250 / 18 ≈ 13.9, rounded up to 14, so
		// standardY = 14 / 8 + 1 = 2 and the labels sit at 36, 72 … 288, reading 30, 60 … 240.
		double yUnits = (yMax / unitW);
		int yUnitsInt = (int) (yUnits);
		if (yUnits != yUnitsInt) {
			yUnits = yUnitsInt + 1;
		}
		int standardY = (int) (yUnits / 8) + 1;

		renderer.setYLabels(0);
		renderer.addYTextLabel(0, "0");

		for (int i = 1; i <= 8; i++) {
			renderer.addYTextLabel((i * standardY) * unitW, "" + ((i * standardY) * 15));
		}

		// Index 0 exists because buildBarRenderer adds exactly one series renderer.
		renderer.getSeriesRendererAt(0).setDisplayChartValues(false); // 不在柱上显示数值
		renderer.getSeriesRendererAt(0).setChartValuesTextAlign(Align.RIGHT);
		renderer.getSeriesRendererAt(0).setChartValuesTextSize(17);

		renderer.setMarginsColor(0x888888);
		renderer.setXLabelsAlign(Align.CENTER);
		renderer.setYLabelsAlign(Align.CENTER);

		renderer.setPanEnabled(true, false); // not enable pan on the y-axis
		// Panning on x is limited to 0 through one past the last day.
		renderer.setPanLimits(new double[] { 0, xMaxReal + 1, 0, 250 }); // min-max for x and y values
		renderer.setZoomEnabled(false, false); // disable zoom on both axes
		renderer.setXLabelsColor(Color.BLACK);
		renderer.setYLabelsColor(0, Color.BLACK);
		renderer.setBarSpacing(1);
		// setRange resets the x bounds set above to 0..10, so the chart opens on the first ten
		// days and panning reaches the rest.
		renderer.setRange(new double[] { 0.0, 10, 0, yMax });
		renderer.setFitLegend(true);
		renderer.setClickEnabled(true);// 点击功能
	}

	/**
	 * Builds the bar renderer.
	 * 
	 * @param color
	 *            the color
	 * @return the XY multiple series renderer
	 */
	protected XYMultipleSeriesRenderer buildBarRenderer(int color) {
		// Sets text sizes and one series renderer in the given colour; setChartSettings relies on
		// that single renderer at index 0.
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setAxisTitleTextSize(16);
		renderer.setChartTitleTextSize(20);
		renderer.setLabelsTextSize(20);
		renderer.setLegendTextSize(18);
		SimpleSeriesRenderer seriesRenderer = new SimpleSeriesRenderer();
		seriesRenderer.setColor(color);
		renderer.addSeriesRenderer(seriesRenderer);
		return renderer;
	}

}
