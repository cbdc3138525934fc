/*
 * Shows one medical case record passed in by the launching screen, lets the user refresh it from
 * the server and, while the case awaits a rating, submit a star grade. onCreate reads the record
 * and ids from the intent, then initView binds the views and calls setData to render the record.
 * getData replaces that record with a fresh copy from HISTORY_DETAILS_URL and renders it again.
 * The rating button opens SelectGradePopupWindow, whose click handler passes the chosen grade to
 * postData; postData posts it to HISTORY_GRADE_URL and, on success, marks the case complete
 * locally. The shared field his holds the record every step reads and writes, and onBackPressed
 * hands its state, the list position and any new grade back to the caller as the activity result.
 */
package com.dalbetra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.bean.MedicalHistory;
import com.dalbetra.task.StartAsyncTask;
import com.dalbetra.utils.HttpUtil;
import com.dalbetra.utils.Time2TimeUtils;
import com.dalbetra.utils.ToastUtil;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * 就诊历史界面
 */
public class MedicalHistoryDetailsActivity extends BaseActivity{
	
	private final String TAG = MedicalHistoryDetailsActivity.class.getSimpleName();
	private Activity context;
	private Button hisInfoRefresh,hisInfoBack;
	private TextView medicalHisCode,medicalHisDoc,medicalHisWeight,medicalHisStart,medicalHisEnd,medicalHisPetName,medicalHisPetVarity,medicalHisPetSex;
	private TextView medicalHisPetBirth,medicalHisMedState,medicalHisMedGrade,medicalHisMeCondition,medicalHisMeDioagnosis,medicalHisMeTreatment;
	private LinearLayout llGrade;
	private TextView toGrade;
	private SelectGradePopupWindow menuWindow;
	private View afterGrade;
	private int p;
	RatingBar ratingBar;
	/**
	 * Set only after the server accepts a grade; it switches onBackPressed to report returnState
	 * and returnGrade instead of reading his.
	 */
	private boolean isGraded = false;
	/**
	 * -1 means no grade was submitted during this visit; once postData succeeds it is replaced by
	 * the case state taken from his.
	 */
	private int returnState = -1;
	private float returnGrade = -1;
	// 提交网络请求
	private HttpUtil httpUtil = new HttpUtil();
	// 页面上Gson解析类
	private Gson gson = new Gson();
	private boolean isFirstLoad = true;

	/**
	 * his is the record currently shown and sent with grade requests; history holds the last
	 * record parsed by getData, which then also becomes his.
	 */
	private MedicalHistory his,history;
	/**
	 * -1 when the intent carries no CaseID, which turns getData into a no-op.
	 */
	private int caseId;
	/**
	 * Row index in the calling list, echoed back unchanged in the result so the caller can update
	 * that row.
	 */
	private int position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_medical_history);
		PtouchApplication.addActivity(this);
		PtouchApplication.tempList.add(this);
		// setData dereferences his right away, so the starting intent must supply a MedicalHistory
		// under "history".
		his = (MedicalHistory) getIntent().getSerializableExtra("history");
		caseId = getIntent().getIntExtra("CaseID", -1);
		position = getIntent().getIntExtra("position", -1);
		context = this;
		initView();
	}

	@SuppressLint("ResourceAsColor")
	public void initView() {
		hisInfoRefresh = (Button) findViewById(R.id.bt_hisInfoRefresh);
		hisInfoBack = (Button) findViewById(R.id.btHisInfoBack);
		afterGrade = findViewById(R.id.medical_view_grade);
		medicalHisCode = (TextView) findViewById(R.id.his_med_id);
		medicalHisDoc = (TextView) findViewById(R.id.his_doc_name);
		medicalHisWeight = (TextView) findViewById(R.id.his_weight);
		medicalHisStart = (TextView) findViewById(R.id.his_begin);
		medicalHisEnd = (TextView) findViewById(R.id.his_end);
		medicalHisPetName = (TextView) findViewById(R.id.his_pet_name);
		medicalHisPetVarity = (TextView) findViewById(R.id.his_pet_varity);
		medicalHisPetSex = (TextView) findViewById(R.id.his_pet_sex);
		medicalHisPetBirth = (TextView) findViewById(R.id.his_pet_birth);
		medicalHisMedState = (TextView) findViewById(R.id.his_med_state);
		medicalHisMedGrade = (TextView) findViewById(R.id.his_med_grade);
		medicalHisMeCondition = (TextView) findViewById(R.id.his_med_condition);
		medicalHisMeTreatment = (TextView) findViewById(R.id.his_med_treatment);
		medicalHisMeDioagnosis = (TextView) findViewById(R.id.his_med_diagnosis);
		llGrade = (LinearLayout) findViewById(R.id.ll_his_grade);
		toGrade = (TextView) findViewById(R.id.his_med_toGrade);
		// setAlpha takes 0 to 255, so 180 leaves the rate button's background about 70% opaque.
		toGrade.getBackground().setAlpha(180);
		// Refresh reloads the case from the server rather than re-rendering the copy that came
		// with the intent.
		hisInfoRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				getData();

			}
		});
		// The back button goes through onBackPressed so the result intent is set before the
		// activity finishes.
		hisInfoBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();

			}
		});
		setData();
	}

	/**
	 * Renders his into the views, and each optional field falls back to the notEdit text. getData
	 * repeats the same rendering for a fetched record, so a change here has to be mirrored there.
	 */
	@SuppressLint("ResourceAsColor")
	public void setData() {
		medicalHisCode.setText(his.getCaseCode());
		medicalHisDoc.setText(his.getTISUserName());
		// A weight of 0 is treated as not entered; any other value is shown with a kg suffix, so
		// 12 shows as "12kg".
		if (his.getPetWeight() == 0) {
			medicalHisWeight.setText(getResources().getString(
					R.string.notEdit));
		} else {
			medicalHisWeight.setText(his.getPetWeight() + "kg");
		}
		// The diagnosis time is cut to a date string, and getWeekDay then parses it as yyyy-MM-dd.
		// cutDateString must therefore yield that pattern for the weekday to be right.
		String decodeTime = Time2TimeUtils.cutDateString(his.getDiagnoseTime());
		String weekDay = getWeekDay(decodeTime);
		medicalHisStart.setText(decodeTime+" "+weekDay);
		medicalHisEnd.setText(Time2TimeUtils.cutDateString(his.getMakeTime()));
		medicalHisPetName.setText(his.getPetName());
		if (his.getPetBreed() == null||his.getPetBreed().equals("")) {
			medicalHisPetVarity.setText(getResources().getString(
					R.string.notEdit));
		} else {
			medicalHisPetVarity.setText(his.getPetBreed());
		}
		// Any sex code other than 0 is shown with the mpetSex text.
		if (his.getPetSex() == 0) {
			medicalHisPetSex.setText(getResources().getString(
					R.string.wpetSex));
		} else {
			medicalHisPetSex.setText(getResources().getString(
					R.string.mpetSex));
		}
		medicalHisPetBirth.setText(Time2TimeUtils.cutDateString(his
				.getPetBirthday()));

		medicalHisMeCondition.setText(his.getCondition());
		medicalHisMeDioagnosis.setText(his.getDiagnosis());
		medicalHisMeTreatment.setText(his.getTreatment());

		// Only states 0, 1 and 2 change the layout; any other value leaves the state label and
		// grade views as they were laid out.
		int caseState = his.getCaseState();
		switch (caseState) {
		case 0:
			medicalHisMedState.setText(getResources().getString(R.string.stateWaitDoc));
			afterGrade.setVisibility(View.GONE);
			break;
		// State 1 awaits a rating: the rate button is shown, and tapping it hides the button and
		// opens the grade popup centred on it.
		case 1:
			medicalHisMedState.setText(getResources().getString(R.string.stateWaitGrade));
			afterGrade.setVisibility(View.GONE);
			toGrade.setVisibility(View.VISIBLE);
			toGrade.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					toGrade.setVisibility(View.GONE);
					// 实例化SelectGradePopupWindow
					menuWindow = new SelectGradePopupWindow(
							MedicalHistoryDetailsActivity.this, itemsOnClick);
					// 显示窗口
					menuWindow.showAtLocation(
							(View) MedicalHistoryDetailsActivity.this
									.findViewById(R.id.his_med_toGrade),
							Gravity.CENTER, 0, -10); // 设置layout在PopupWindow中显示的位置

				}
			});

			break;
		// State 2 is final: the refresh button is hidden and the stored grade is drawn as stars.
		case 2:
			medicalHisMedState.setText(getResources().getString(R.string.stateComplete));
			afterGrade.setVisibility(View.VISIBLE);
			hisInfoRefresh.setVisibility(View.GONE);
			float grade = his.getGrade();
			// Each band is closed at its top, so a grade of 3 gives three stars and 3.5 gives
			// four; a grade below 0 or above 5 leaves the text unchanged.
			if (grade <= 1 && grade >= 0) {
				medicalHisMedGrade.setText("★☆☆☆☆");
			} else if (grade <= 2 && grade > 1) {
				medicalHisMedGrade.setText("★★☆☆☆");
			} else if (grade <= 3 && grade > 2) {
				medicalHisMedGrade.setText("★★★☆☆");
			} else if (grade <= 4 && grade > 3) {
				medicalHisMedGrade.setText("★★★★☆");
			} else if (grade <= 5 && grade > 4) {
				medicalHisMedGrade.setText("★★★★★");
			}

			llGrade.setVisibility(View.VISIBLE);

			break;
		}

	}
	
	/**
	 * Called from the popup. A grade of 0 means nothing was chosen, so only the rate button is
	 * restored. Otherwise the grade is posted and the button is shown again at once; it is hidden
	 * only when postData's reply succeeds, so a failed post leaves it available for another try.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {

			float grade = menuWindow.getData();
			if (grade == 0) {
				toGrade.setVisibility(View.VISIBLE);
				menuWindow.dismiss();
			} else {
				postData(grade);
				toGrade.setVisibility(View.VISIBLE);
				menuWindow.dismiss();
			}

		}

	};
	/**
	 * 获取 星期
	 * 
	 * @return
	 */
	public String getWeekDay(String data) {
		// Returns the localized weekday name for a yyyy-MM-dd string. If parsing fails, the
		// calendar keeps the current time, so today's weekday is returned instead. Exactly one
		// DAY_OF_WEEK test can match, so a single name is appended.
		String week = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	    Calendar calendar = Calendar.getInstance();
	    try {
			calendar.setTime(sdf.parse(data));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
			week += getResources().getString(
					R.string.mon);
		}
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
			week += getResources().getString(
					R.string.tue);
		}
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
			week += getResources().getString(
					R.string.wen);
		}
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
			week += getResources().getString(
					R.string.thus);
		}
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
			week += getResources().getString(R.string.fri);
		}
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			week += getResources().getString(R.string.sat);
		}
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			week += getResources().getString(R.string.sun);
		}
		return week;

	}
	/**
	 * Sends the chosen grade for his on the shared executor. On a zero error code it updates his
	 * to state 2 with the new grade and redraws the completed view, as in setData's case 2.
	 */
	public void postData(final float newGrade) {
		new StartAsyncTask(new StartAsyncTask.IStartAsyncTask() {
			@Override
			public void onFinish(Object result) {
				// A null result returns silently, which leaves the rate button visible as
				// itemsOnClick restored it.
				if (result == null) {
					return;
				}
				ErrCodeInfo info = httpUtil.errAnalysis((String) result);

				if (info.getErrCode() != 0) {

					ToastUtil.textToastBottom(
							context,
							getResources().getString(
									R.string.failureGet)
									+ info.toString(),
							Toast.LENGTH_SHORT);
					return;

				}
				if (info.getErrCode() == 0) {
					isFirstLoad = false;
					// Setting state 2 here makes the check below pass, so the completed view is
					// drawn without reloading the case.
					his.setCaseState(2);
					his.setGrade(newGrade);
					if (his.getCaseState() == 2) {
						medicalHisMedState.setText(getResources()
								.getString(R.string.stateComplete));
						hisInfoRefresh.setVisibility(View.GONE);
						afterGrade.setVisibility(View.VISIBLE);
						float grade = his.getGrade();
						if (grade <= 1 && grade >= 0) {
							medicalHisMedGrade.setText("★☆☆☆☆");
						} else if (grade <= 2 && grade > 1) {
							medicalHisMedGrade.setText("★★☆☆☆");
						} else if (grade <= 3 && grade > 2) {
							medicalHisMedGrade.setText("★★★☆☆");
						} else if (grade <= 4 && grade > 3) {
							medicalHisMedGrade.setText("★★★★☆");
						} else if (grade <= 5 && grade > 4) {
							medicalHisMedGrade.setText("★★★★★");
						}
						llGrade.setVisibility(View.VISIBLE);
						// These values feed onBackPressed, so the caller learns the new state and
						// grade.
						isGraded = true;
						returnState = his.getCaseState();
						returnGrade = his.getGrade();
					}
					toGrade.setVisibility(View.GONE);
				}

			}

			@Override
			public Object onExecute(Object... params) throws Exception {
				// Hashtable rejects null keys and values, so a null Token would throw here before
				// anything is sent.
				Hashtable<String, Object> mapContent = new Hashtable<String, Object>();
				mapContent.put("Token", PtouchApplication.Token);
				mapContent.put("TISID", his.getTISID());
				mapContent.put("CaseID", his.getCaseID());
				mapContent.put("Grades", newGrade);
				String content = gson.toJson(mapContent);
				AppParameter para = new AppParameter();
				String url = para.HISTORY_GRADE_URL;
				return httpUtil.safetySendPost(url, content);
			}

			@Override
			public void onException(String value) {
				ToastUtil.textToastBottom(context, value, Toast.LENGTH_SHORT);
			}

		}).executeOnExecutor(StartAsyncTask.exec);
	}
	
	/**
	 * Fetches the case identified by caseId from HISTORY_DETAILS_URL. If the reply has a zero
	 * error code, the whole reply is parsed as a MedicalHistory and rendered the same way setData
	 * renders the intent copy.
	 */
	public void getData() {

		if (caseId != -1) {

			new StartAsyncTask(context, new StartAsyncTask.IStartAsyncTask() {

				@Override
				public void onFinish(Object result) {
					ErrCodeInfo info = httpUtil.errAnalysis((String) result);
					if (result == null)
						return;

					if (info.getErrCode() != 0) {
						ToastUtil.textToastBottom(
								context,
								getResources().getString(
										R.string.failureGet)
										+ info.toString(), Toast.LENGTH_SHORT);
						return;
					}

					Type historyType = new TypeToken<MedicalHistory>() {
					}.getType();
					history = gson.fromJson((String) result, historyType);
					// Replacing his makes later grade posts and the back result use the fetched
					// record.
					his = history;
					medicalHisCode.setText(history.getCaseCode());
					medicalHisDoc.setText(history.getTISUserName());
					if (history.getPetWeight() == 0) {
						medicalHisWeight.setText(getResources().getString(
								R.string.notEdit));
					} else {
						medicalHisWeight.setText(history.getPetWeight() + "kg");
					}
					String decodeTime = Time2TimeUtils.cutDateString(history.getDiagnoseTime());
					String weekDay = getWeekDay(decodeTime);
					medicalHisStart.setText(Time2TimeUtils.cutDateString(history
							.getDiagnoseTime()) +" "+weekDay);
					medicalHisEnd.setText(Time2TimeUtils.cutDateString(history
							.getMakeTime()));
					medicalHisPetName.setText(history.getPetName());
					if (history.getPetBreed() == null||history.getPetBreed().equals("")) {
						medicalHisPetVarity.setText(getResources().getString(
								R.string.notEdit));
					} else {
						medicalHisPetVarity.setText(history.getPetBreed());
					}
					if (history.getPetSex() == 0) {
						medicalHisPetSex.setText(getResources().getString(
								R.string.wpetSex));
					} else {
						medicalHisPetSex.setText(getResources().getString(
								R.string.mpetSex));
					}
					medicalHisPetBirth.setText(Time2TimeUtils
							.cutDateString(history.getPetBirthday()));

					medicalHisMeCondition.setText(history.getCondition());
					medicalHisMeDioagnosis.setText(history.getDiagnosis());
					medicalHisMeTreatment.setText(history.getTreatment());

					int caseState = history.getCaseState();
					switch (caseState) {
					case 0:
						medicalHisMedState.setText(getResources().getString(
								R.string.stateWaitDoc));
						afterGrade.setVisibility(View.GONE);
						break;
					// The rate-button listener is attached again on every refresh that returns
					// state 1, replacing the previous one.
					case 1:
						medicalHisMedState.setText(getResources().getString(
								R.string.stateWaitGrade));
						toGrade.setVisibility(View.VISIBLE);
						afterGrade.setVisibility(View.GONE);
						toGrade.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View view) {
								toGrade.setVisibility(View.GONE);
								// 实例化SelectGradePopupWindow
								menuWindow = new SelectGradePopupWindow(
										MedicalHistoryDetailsActivity.this,
										itemsOnClick);
								// 显示窗口
								menuWindow.showAtLocation(
										(View) MedicalHistoryDetailsActivity.this
												.findViewById(R.id.his_med_toGrade),
										Gravity.CENTER, 0, -10); // 设置layout在PopupWindow中显示的位置

							}
						});
						break;
					case 2:
						medicalHisMedState.setText(getResources().getString(
								R.string.stateComplete));
						hisInfoRefresh.setVisibility(View.GONE);
						afterGrade.setVisibility(View.VISIBLE);
						float grade = history.getGrade();
						if (grade <= 1 && grade >= 0) {
							medicalHisMedGrade.setText("★☆☆☆☆");
						} else if (grade <= 2 && grade > 1) {
							medicalHisMedGrade.setText("★★☆☆☆");
						} else if (grade <= 3 && grade > 2) {
							medicalHisMedGrade.setText("★★★☆☆");
						} else if (grade <= 4 && grade > 3) {
							medicalHisMedGrade.setText("★★★★☆");
						} else if (grade <= 5 && grade > 4) {
							medicalHisMedGrade.setText("★★★★★");
						}
						llGrade.setVisibility(View.VISIBLE);
						break;
					}
				}

				@Override
				public void onException(String value) {
					ToastUtil.textToastBottom(context, value, Toast.LENGTH_SHORT);
				}

				@Override
				public Object onExecute(Object... params) throws Exception {
					Hashtable<String, Object> mapContent = new Hashtable<String, Object>();
					mapContent.put("Token", PtouchApplication.Token);
					mapContent.put("CaseID", caseId);
					String content = gson.toJson(mapContent);
					AppParameter para = new AppParameter();
					String url = para.HISTORY_DETAILS_URL;
					return httpUtil.safetySendPost(url, content);
				}
			}).executeOnExecutor(StartAsyncTask.exec);
		}
	}
	
	

	/**
	 * Always returns RESULT_OK. The caller reads the extra keys CaseState, returnPosition,
	 * returnGrade, result and method.
	 */
	@Override
	public void onBackPressed() {
		// After a successful grade, the saved returnState and returnGrade are sent. Otherwise the
		// state comes from his and no grade extra is added.
		if (isGraded) {
			Intent intent = new Intent();
			intent.putExtra("CaseState", returnState);
			intent.putExtra("returnPosition", position);
			intent.putExtra("returnGrade", returnGrade);
			if (his != null) {
				intent.putExtra("result", his.getDiagnosis());
				intent.putExtra("method", his.getTreatment());
			}
			setResult(Activity.RESULT_OK, intent);

		} else {
			Intent intent = new Intent();
			// When his is null, the result intent carries no extras, not even the position.
			if (his != null) {
				intent.putExtra("CaseState", his.getCaseState());
				intent.putExtra("returnPosition", position);
				intent.putExtra("result", his.getDiagnosis());
				intent.putExtra("method", his.getTreatment());
			}
			setResult(Activity.RESULT_OK, intent);
		}
		this.finish();
	}
}
