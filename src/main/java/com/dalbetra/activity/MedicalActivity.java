/*
 * Shows a paged list of the current device's medical case histories and opens a detail screen for
 * any row. The histories are fetched as JSON from the history-list endpoint by a StartAsyncTask.
 * The first page loads on creation and from the refresh button through initData(Activity), which
 * always replaces the list. The pull frame's refresh and load-more gestures go through initData(),
 * which clears or appends depending on isRefresh. pageIndex, postPageFlag, isRefresh and loadState
 * are shared between the gesture callbacks and the task callbacks and decide which page is asked
 * for next. MyAdapter renders histories, and onActivityResult patches a single row with the values
 * the detail screen sends back.
 */
package com.dalbetra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.bean.MedicalHistory;
import com.dalbetra.cache.DevicesCache;
import com.dalbetra.task.StartAsyncTask;
import com.dalbetra.utils.HttpUtil;
import com.dalbetra.utils.Time2TimeUtils;
import com.dalbetra.utils.ToastUtil;
import com.dalbetra.utils.ptr.PtrClassicFrameLayout;
import com.dalbetra.utils.ptr.PtrDefaultHandler2;
import com.dalbetra.utils.ptr.PtrFrameLayout;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MedicalActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "MedicalActivity";
    /**
     * Held so the anonymous callbacks below can show toasts and start activities with a plain
     * reference to this screen.
     */
    private Activity context;
    private ListView medical_history;
    private TextView medicalIn;
    private PtrClassicFrameLayout medicalPtr;
    private HttpUtil httpUtil = new HttpUtil();
    private Gson gson = new Gson();
    private MyAdapter adapter;
    private Button medical_return, medical_refresh;
    /**
     * 1-based page number sent with each request. A refresh resets it to 1, and a load-more raises
     * it by one only when postPageFlag allows.
     */
    private int pageIndex=1;
    private boolean postPageFlag = true;    //true表示为有数据，false表示为服务器返回为空集合或加载失败（下次加载同一页）
    private boolean isRefresh = false;  //加载还是刷新标志符，false为加载，true为刷新
    /**
     * Rows per request. Every path that resets it writes 10 again, so it stays 10 throughout this
     * class.
     */
    private int pageSize = 10;

    /**
     * Backing list read directly by MyAdapter. It is only changed in place (cleared, appended, or
     * one row patched), and each change is followed by notifyDataSetChanged.
     */
    private List<MedicalHistory> histories = new ArrayList<>() ;

    /**
     * True from the moment a load-more is scheduled until initData() finishes or fails.
     */
    private boolean loadState=false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical);

        // Registers the screen in the application's activity lists before the views are built.
        // initView then wires the pull frame and starts the first page load.
        PtouchApplication.addActivity(this);
        PtouchApplication.tempList.add(this);
        context = this;

        initView();

    }


    public void initView(){

        medicalPtr = (PtrClassicFrameLayout) findViewById(R.id.medical_ptr);
        // Both gestures end up in initData(), whose callbacks call refreshComplete on this frame
        // to end the pull animation.
        medicalPtr.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                isRefresh = false;
                // A load-more that starts while another is still pending is dropped, so pageIndex
                // advances at most once per request; loadState is cleared when initData() ends,
                // whether it succeeds or fails.
                if (loadState) {
                    return;
                }
                // After a page comes back empty or fails, postPageFlag is false, so the next
                // load-more asks for the same page again instead of skipping past it.
                if(postPageFlag) {
                    pageIndex++;
                }
                pageSize = 10;
                loadState = true;
                // The request runs 300 ms later, but loadState is already true. A second pull-up
                // within that delay is therefore dropped by the check above and cannot advance
                // pageIndex twice.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                }, 300);

            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                isRefresh = true;
                // A pull-down refresh restarts from page 1; isRefresh makes onFinish clear the list
                // before adding the new rows.
                pageIndex=1;
                // Unlike load-more, the refresh request starts at once, with no delay.
                initData();

            }
        });


        medicalIn = (TextView) findViewById(R.id.medical_in);
        // Alpha 160 out of 255 leaves the background about 63% opaque.
        medicalIn.getBackground().setAlpha(160);
        medical_history = (ListView) findViewById(R.id.medical_history1);
        medical_return = (Button) findViewById(R.id.btMedicalInfoBack);
        medical_refresh = (Button) findViewById(R.id.bt_medicalInfoRefresh);

        // Opens the subject chooser; this screen does not wait for a result from it.
        medicalIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent();
                intent.setClass(context, SubjectChooseActivity.class);
                startActivity(intent);

            }
        });


        // The adapter is created before initData runs, so onFinish always has an adapter to
        // notify.
        adapter = new MyAdapter(this);
        medical_history.setAdapter(adapter);
        medical_return.setOnClickListener(this);
        medical_refresh.setOnClickListener(this);

        //初始化数据
        initData(this);


    }


    /**
     * 获取保存的患病信息
     */
    public void initData(Activity context){
        // Used for the first load and the refresh button. Whatever page comes back replaces
        // histories entirely. The frame's mode is set to NONE for an empty page and to BOTH
        // otherwise. Unlike initData(), it does not call refreshComplete and does not read or
        // write loadState or isRefresh.
        new StartAsyncTask(context, new StartAsyncTask.IStartAsyncTask() {
            @Override
            public void onFinish(Object o) {

                String returnStr = (String) o;
                ErrCodeInfo errCodeInfo = httpUtil.errAnalysis(returnStr);
                if (returnStr == null) return;
                if (errCodeInfo.getErrCode() != 0) {
                    ToastUtil.textToastBottom(context, errCodeInfo.toString(),ToastUtil.LENGTH_SHORT);
                    return;
                }

                // The success body is a JSON array of MedicalHistory. The anonymous TypeToken
                // subclass keeps the generic element type, so Gson builds MedicalHistory objects
                // rather than maps.
                Type listType = new TypeToken<ArrayList<MedicalHistory>>(){}.getType();
                List<MedicalHistory> medicalHistory = new Gson().fromJson(returnStr, listType);
                if(medicalHistory.size()==0){
                    medicalPtr.setMode(PtrFrameLayout.Mode.NONE);
                    ToastUtil.textToastBottom(context,getResources().getString(R.string.xlistview_loading) + "",ToastUtil.LENGTH_SHORT);
                }else{
                    medicalPtr.setMode(PtrFrameLayout.Mode.BOTH);
                }


                // The list is cleared whatever isRefresh holds. Any load-more pages already shown
                // are dropped, and only the returned page remains.
                if (histories != null && histories.size() != 0) {
                    histories.clear();
                }

                // Example: the refresh button sets pageIndex to 1 and this success sets the flag
                // true, so the next pull-up raises pageIndex to 2.
                postPageFlag =true;
                histories.addAll(medicalHistory);
                adapter.notifyDataSetChanged();
            }

            @Override
            public Object onExecute(Object... params) throws Exception {

                // The request body reuses the MedicalHistory bean, carrying the session token, the
                // current device's OpenID and the paging values. pageIndex is read when onExecute
                // runs, not when the task is built.
                MedicalHistory medicalHistory =new MedicalHistory();
                medicalHistory.setToken(PtouchApplication.Token);
                medicalHistory.setOpenID(DevicesCache.Instance.getCurDevice().getOpenID());
                medicalHistory.setPageIndex(pageIndex);
                medicalHistory.setPageSize(pageSize);

                AppParameter appParameter = new AppParameter();
                String url = appParameter.HISTORY_LIST_URL;
                String content = gson.toJson(medicalHistory);
                // The raw response string is returned as is; onFinish returns early if it is null.
                String returnJson = httpUtil.safetySendPost(url, content);
                return returnJson;
            }

            @Override
            public void onException(String error) {

                // Only a toast is shown; the list and the paging fields keep their values.
                ToastUtil.textToastBottom(context, error,ToastUtil.LENGTH_SHORT);
            }
        }).executeOnExecutor(StartAsyncTask.exec);


    }


    /**
     * Used by the pull gestures. The isRefresh value set by the gesture just before this call
     * decides between replacing and appending. The flags written in these callbacks steer the next
     * gesture.
     */
    public void initData(){
        new StartAsyncTask(new StartAsyncTask.IStartAsyncTask() {
            @Override
            public void onFinish(Object o) {

                String returnStr = (String) o;
                ErrCodeInfo errCodeInfo = httpUtil.errAnalysis(returnStr);
                // The pull indicator and loadState are released before any early return, so a
                // null or error response still ends the refresh or load animation.
                medicalPtr.refreshComplete();
                loadState = false;
                if (returnStr == null) return;
                if (errCodeInfo.getErrCode() != 0) {
                    ToastUtil.textToastBottom(context, errCodeInfo.toString(),ToastUtil.LENGTH_SHORT);
                    // A failed load-more asks for the same page again next time.
                    if (!isRefresh) postPageFlag = false;
                    return;
                }

                Type listType = new TypeToken<ArrayList<MedicalHistory>>(){}.getType();
                List<MedicalHistory> medicalHistory = new Gson().fromJson(returnStr, listType);
                if (o.toString() != null && o.toString().length() != 0) {
                    // Only a refresh replaces the list; a load-more appends to what is already
                    // shown. A page with rows lets the next load-more advance; an empty one does not.
                    if(isRefresh) {
                        histories.clear();
                    }
                    postPageFlag = true;

                    // Example: pages 1 and 2 are shown and pageIndex is 2. A pull-up raises it to
                    // 3, and page 3 comes back empty, so postPageFlag turns false and nothing is
                    // appended. The next pull-up keeps pageIndex at 3 and asks for page 3 again.
                    if(medicalHistory.size()==0){
                        if(isRefresh) {
                            ToastUtil.textToastBottom(context,getResources().getString(R.string.xlistview_loading_refresh) +"",ToastUtil.LENGTH_SHORT);
                            postPageFlag = false;
                        }else{
                            ToastUtil.textToastBottom(context,getResources().getString(R.string.xlistview_loading_more) +"",ToastUtil.LENGTH_SHORT);
                            postPageFlag = false;
                        }
                    }
                    histories.addAll(medicalHistory);
                    onLoad();
                    loadState = false;
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public Object onExecute(Object... params) throws Exception {

                MedicalHistory medicalHistory =new MedicalHistory();
                medicalHistory.setToken(PtouchApplication.Token);
                medicalHistory.setOpenID(DevicesCache.Instance.getCurDevice().getOpenID());
                medicalHistory.setPageIndex(pageIndex);
                medicalHistory.setPageSize(pageSize);
                AppParameter appParameter = new AppParameter();
                String url = appParameter.HISTORY_LIST_URL;
                String content = gson.toJson(medicalHistory);
                String returnJson = httpUtil.safetySendPost(url, content);
                return returnJson;
            }

            @Override
            public void onException(String error) {
                // Follows the error branch of onFinish: the pull animation ends and loadState is
                // released. For a load-more, the next gesture does not advance past the page that
                // failed.
                medicalPtr.refreshComplete();
                loadState = false;
                if (!isRefresh) postPageFlag = false;
                ToastUtil.textToastBottom(context, error,ToastUtil.LENGTH_SHORT);
            }
        }).executeOnExecutor(StartAsyncTask.exec);
    }


    private void onLoad() {

    }

    /**
     * Turns a yyyy-MM-dd string into a localized weekday name. If parsing fails, the Calendar
     * keeps the time it was created with, so the weekday of the moment of the call is returned.
     */
    public String getWeekDay(String date){

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(format.parse(date));

        } catch (ParseException e) {
            e.printStackTrace();

        }
        // Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so a Monday gives 2 and the
        // mon string. Exactly one of the checks below matches, so week ends up holding a single
        // name.
        int dayWeek = cal.get(Calendar.DAY_OF_WEEK);
        String week = "";
        if(cal.get(Calendar.DAY_OF_WEEK)==2) {
            week = week + getResources().getString(R.string.mon);
        }
        if(cal.get(Calendar.DAY_OF_WEEK)==3) {
            week = week + getResources().getString(R.string.tue);
        }
        if(cal.get(Calendar.DAY_OF_WEEK)==4) {
            week = week + getResources().getString(R.string.wen);
        }
        if(cal.get(Calendar.DAY_OF_WEEK)==5) {
            week = week + getResources().getString(R.string.thus);
        }
        if(cal.get(Calendar.DAY_OF_WEEK)==6) {
            week = week + getResources().getString(R.string.fri);
        }
        if(cal.get(Calendar.DAY_OF_WEEK)==7) {
            week = week + getResources().getString(R.string.sat);
        }
        if(cal.get(Calendar.DAY_OF_WEEK)==1) {
            week = week + getResources().getString(R.string.sun);
        }

        return week;
    }

    @Override
    public void onClick(View v) {

        // The back button closes the screen. The refresh button resets paging and reloads page 1
        // through initData(Activity), which replaces the list.
        switch (v.getId()){
            case R.id.btMedicalInfoBack:
                finish();
                break;

            case R.id.bt_medicalInfoRefresh:
                pageIndex = 1;
                pageSize = 10;
                initData(this);
                break;
        }
    }



    /**
     * Adapter over the enclosing activity's histories list. Positions map straight to list
     * indices, and each position also serves as the item id.
     */
    class MyAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        public MyAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return histories.size();
        }

        @Override
        public Object getItem(int position) {
            return histories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {

            ViewHolder holder;
            // Rows are recycled. A row is inflated and its child views are cached in a ViewHolder
            // tag only when no view is passed in. Later calls reuse that holder and overwrite its
            // contents.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.medical_info, null);
                holder = new ViewHolder();
                holder.medicalClick = (RelativeLayout) convertView.findViewById(R.id.ll_medical_info);
                holder.code = (TextView) convertView.findViewById(R.id.med_id);
                holder.anmail = (TextView) convertView.findViewById(R.id.med_animal_name);
                holder.doctor = (TextView) convertView.findViewById(R.id.med_doc_name);
                holder.condition = (TextView) convertView.findViewById(R.id.med_condition);
                holder.diagnosis = (TextView) convertView.findViewById(R.id.med_diagnosis);
                holder.treament = (TextView) convertView.findViewById(R.id.med_treatment);
                holder.state = (TextView) convertView.findViewById(R.id.med_state);
                holder.time = (TextView) convertView.findViewById(R.id.med_time);

                holder.hisGrade = (LinearLayout) convertView.findViewById(R.id.his_grade);
                holder.hisState = (LinearLayout) convertView.findViewById(R.id.his_state);
                holder.grade = (TextView) convertView.findViewById(R.id.med_grade);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.code.setText(histories.get(position).getCaseCode());
            holder.condition.setText(histories.get(position).getCondition());
            holder.doctor.setText(histories.get(position).getTISUserName());
            holder.anmail.setText(histories.get(position).getPetName());
            holder.diagnosis.setText(histories.get(position).getDiagnosis());
            holder.treament.setText(histories.get(position).getTreatment());
            // getWeekDay expects this string in yyyy-MM-dd form. The row shows the date, two
            // spaces, then the weekday name.
            String diagnoseDate = Time2TimeUtils.cutDateString(histories.get(position).getDiagnoseTime());

            holder.time.setText(diagnoseDate+"  "+getWeekDay(diagnoseDate));

            // States 0 and 1 show the status line with a waiting text and hide the grade line.
            // State 2 hides the status line and shows the grade as stars.
            switch (histories.get(position).getCaseState()) {

                case 0:
                    holder.hisState.setVisibility(View.VISIBLE);
                    holder.hisGrade.setVisibility(View.GONE);
                    holder.state.setText(getResources().getString(R.string.stateWaitDoc));
                    break;

                case 1:
                    holder.hisState.setVisibility(View.VISIBLE);
                    holder.hisGrade.setVisibility(View.GONE);
                    holder.state.setText(getResources().getString(R.string.stateWaitGrade));
                    break;

                case 2:
                    holder.hisState.setVisibility(View.GONE);
                    holder.hisGrade.setVisibility(View.VISIBLE);

                    float grade = histories.get(position).getGrade();


                    // Each band is closed on its upper side, so a grade of 3.5 falls in (3, 4] and
                    // shows four filled stars, while exactly 3.0 shows three and 0 shows one.
                    if(grade <= 1 && grade >= 0){
                        holder.grade.setText("★☆☆☆☆");
                    }
                    else if(grade <= 2 && grade > 1){
                        holder.grade.setText("★★☆☆☆");
                    }
                    else if(grade <=3 && grade > 2){
                        holder.grade.setText("★★★☆☆");
                    }
                    else if(grade <=4 && grade >3){
                        holder.grade.setText("★★★★☆");
                    }
                    else if(grade <=5 && grade >4){
                        holder.grade.setText("★★★★★");
                    }

                    break;

            }




            // A new listener is attached on every bind, so the captured position always matches
            // the record now shown in this recycled view. The detail screen receives the whole
            // record, its CaseID and the row position, and is started with request code 1000.
            holder.medicalClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(MedicalActivity.this, MedicalHistoryDetailsActivity.class);
                    intent.putExtra("history", histories.get(position));
                    intent.putExtra("CaseID", histories.get(position).getCaseID());
                    intent.putExtra("position",position);
                    MedicalActivity.this.startActivityForResult(intent, 1000);
                }
            });

            return convertView;
        }

        /**
         * Holds the row's child views, looked up once at inflation, so rebinding a recycled row
         * needs no findViewById calls.
         */
        public class ViewHolder{

            public RelativeLayout medicalClick;
            public TextView id;
            public TextView code;
            public TextView anmail;
            public TextView doctor;
            public TextView condition;
            public TextView diagnosis;
            public TextView treament;
            public TextView state;
            private TextView time;

            private LinearLayout hisGrade;
            private LinearLayout hisState;
            private TextView grade;

        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked; the only child started for a result in this class uses
        // request code 1000. The edited row is patched in place rather than reloading the page.
        switch (resultCode){
            case Activity.RESULT_OK:

                // -1 and null are the defaults for missing extras. Without both a case state and a
                // row position nothing changes. A -1 grade or a null diagnosis or treatment leaves
                // that field as it was.
                int caseState = data.getIntExtra("CaseState",-1);
                int returnPosition = data.getIntExtra("returnPosition", -1);
                float returnGrade = data.getFloatExtra("returnGrade", -1);
                String result = data.getStringExtra("result");
                String method = data.getStringExtra("method");
                if(caseState != -1 && returnPosition != -1) {
                    // returnPosition is used directly as an index into histories.
                    histories.get(returnPosition).setCaseState(caseState);

                    if(returnGrade != -1) {
                        histories.get(returnPosition).setGrade(returnGrade);
                    }
                    if(result != null) {
                        histories.get(returnPosition).setDiagnosis(result);
                    }
                    if(method != null) {
                        histories.get(returnPosition).setTreatment(method);;
                    }

                    adapter.notifyDataSetChanged();
                }

                break;
        }


    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }
}
