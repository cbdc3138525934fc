/*
 * Shows the doctors for one subject as a pageable list and lets the user open a doctor's details
 * or start a registration with a short description of their complaint. onCreate reads the subject
 * from the starting intent, builds the views and loads page 1. Pulling the list down or up reloads
 * or extends it through background POST requests whose JSON replies are parsed into
 * MedicalListInfo rows in docList. After each load, each new row gets its own background GET for
 * avatar bytes, which are stored on the row and decoded when the adapter binds it. Paging state
 * lives in postPage, isRefresh, postPageFlag and loadState, which the pull listener and the
 * request callbacks share.
 */
package com.dalbetra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dalbetra.bean.MedicalListInfo;
import com.dalbetra.bean.MedicalListPost;
import com.dalbetra.bean.TokenInfo;
import com.dalbetra.cache.BaseCahche;
import com.dalbetra.cache.DevicesCache;
import com.dalbetra.task.StartAsyncTask;
import com.dalbetra.utils.FileUtil;
import com.dalbetra.utils.HttpUtil;
import com.dalbetra.utils.ImgUtil;
import com.dalbetra.utils.Time2TimeUtils;
import com.dalbetra.utils.ToastUtil;
import com.dalbetra.utils.weight.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MedicalRoomActivity extends BaseActivity {

    public final String TAG = MedicalRoomActivity.class.getSimpleName();

    private TextView topContent;

    /**
     * Backing list for MyAdapter, which reads it directly, so every change to it is followed by
     * notifyDataSetChanged on the UI thread.
     */
    private List<MedicalListInfo> docList = new ArrayList<MedicalListInfo>();
    private Button doc_return;
    private Button doc_refresh;
    /**
     * Kept as an Activity so toasts, the popup and its findViewById anchor can all use it.
     */
    private Activity context;
    private XListView doc_listview;
    private MyAdapter docAdapter;

    /**
     * Subject whose doctors are listed; -1 means none was given, and then every load method does
     * nothing.
     */
    private int subjectId;
    private String subjectName;

    /**
     * A single field reused by every getView call rather than one per row.
     */
    private Bitmap userBitmap;

    private HttpUtil httpUtil = new HttpUtil();
    /**
     * One-based page index sent as pageIndex. Pull-down and the refresh button reset it to 1, and
     * each accepted pull-up raises it by one while postPageFlag allows.
     */
    private int postPage = 1;
    /**
     * Page size sent with each request; every path that changes it sets it back to 10.
     */
    private int postSize = 10;
    private EditRegistInfoPopupWindow infoPopupWindow;
    /**
     * Only the pull-down listener sets it true and only the pull-up listener sets it false, so the
     * refresh button leaves it as the last gesture set it.
     */
    private boolean isRefresh = false;
    /**
     * Starts true, so the first pull-up moves from page 1 to page 2; a successful
     * initData(Activity) also sets it true.
     */
    private boolean postPageFlag = true;
    /**
     * Starts false; the pull-down path never checks or sets it, only the pull-up path and the
     * initData() callbacks do.
     */
    private boolean loadState = false;
    private AppParameter appParameter = new AppParameter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_room);
        PtouchApplication.addActivity(this);
        PtouchApplication.tempList.add(this);
        this.context = this;
        // Defaults to -1 when the extra is missing, which leaves the list empty because no request
        // is sent.
        subjectId = this.getIntent().getIntExtra("SubjectID", -1);
        // The key must match what the caller used; a missing extra is null and string
        // concatenation shows it in the title as "null".
        subjectName = this.getIntent().getStringExtra("SubjecName");

        // The load callbacks call docAdapter, which initView creates.
        initView();
        initData(context);
    }

    public void initView() {
        doc_refresh = (Button) findViewById(R.id.bt_docInfoRefresh);
        topContent = (TextView) findViewById(R.id.subject_top);
        topContent.setText(getResources().getString(R.string.doc_list_choose) + "(" + subjectName + ")");
        doc_return = (Button) findViewById(R.id.btDocInfoBack);
        doc_listview = (XListView) findViewById(R.id.doc_listview);
        // Both pull directions are enabled; XListView calls back onRefresh for a pull-down and
        // onLoadMore for a pull-up.
        doc_listview.setPullLoadEnable(true);
        doc_listview.setPullRefreshEnable(true);
        doc_listview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // isRefresh selects how initData() uses the response: true clears docList and replaces
                // it, false appends the page to what is shown.
                isRefresh = true;
                postPage = 1;
                postSize = 10;
                // The Handler is bound to the looper of the thread running this listener, so
                // initData() starts from there 300 ms later.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        initData();
                    }
                }, 300);

            }

            @Override
            public void onLoadMore() {
                isRefresh = false;
                // loadState lets only one load-more request run at a time. It is set here and
                // cleared when initData() ends, whether it succeeds or fails, so further pull-ups
                // before then are ignored.
                if (loadState == false) {
                    // postPageFlag is false after a page came back empty or failed, so the page
                    // index stays put and the next pull-up asks for that same page again instead of
                    // skipping past it.
                    if (postPageFlag == true) {
                        postPage++;
                    }
                    postSize = 10;
                    loadState = true;
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            initData();
                        }
                    }, 300);
                }
            }
        });
        // The adapter is attached before any data arrives, so it first shows zero rows.
        docAdapter = new MyAdapter(this);
        doc_listview.setAdapter(docAdapter);
        doc_return.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MedicalRoomActivity.this.finish();
            }
        });
        // This button reloads page 1 through initData(Activity), which always replaces the list,
        // e.g. after scrolling to page 3 it shows only the first 10 rows again.
        doc_refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                postPage = 1;
                postSize = 10;
                initData(context);
            }
        });
    }

    /**
     * Stops both indicators whichever one is running, so one call ends either a refresh or a
     * load-more.
     */
    private void onLoad() {
        doc_listview.stopRefresh();
        doc_listview.stopLoadMore();
    }

    /**
     * Binds each MedicalListInfo row to the doctor_info layout and wires its two buttons to the
     * details screen and the registration popup.
     */
    class MyAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public MyAdapter(Context context) {
            this.mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return docList.size();
        }

        @Override
        public Object getItem(int position) {
            return docList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it changes whenever rows before it are removed or
            // inserted.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // Inflated views are reused; the holder caches their child views in the tag so only
            // new rows pay for findViewById.
            ViewHolder holder = null;
            int customColor = 0;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.doctor_info,
                        null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.tv_docName);
                holder.registTime = (TextView) convertView.findViewById(R.id.tv_docRegist_time);
                holder.state = (TextView) convertView.findViewById(R.id.tv_docState);
                holder.auditTime = (TextView) convertView
                        .findViewById(R.id.tv_docAudit_time);
                holder.avator = (ImageView) convertView
                        .findViewById(R.id.iv_docIMG);
                holder.score = (TextView) convertView
                        .findViewById(R.id.tv_docScore);
                holder.comment = (TextView) convertView
                        .findViewById(R.id.tv_docComment);
                holder.toInfo = (Button) convertView
                        .findViewById(R.id.bt_to_docInfo);
                holder.toRegister = (Button) convertView
                        .findViewById(R.id.bt_to_register);
                holder.toInfomation = (LinearLayout) convertView.findViewById(R.id.ll_to_docInfo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.name.setText(docList.get(position)
                    .getUserName());

            // States 0 and 1 show the register button disabled and grey; only state 2 enables it.
            // Any other value changes neither the state text nor the button, which keep whatever
            // the reused view last showed.
            switch (docList.get(position).getOnlineState()) {
                case 0:
                    holder.state.setText(getResources().getString(
                            R.string.offLine));
                    holder.toRegister.setEnabled(false);
                    holder.toRegister
                            .setBackgroundResource(R.drawable.regist_cancle_button_style);
                    holder.toRegister.setTextColor(getResources().getColor(
                            R.color.black));
                    break;
                case 1:
                    holder.state.setText(getResources().getString(
                            R.string.waitLine));
                    holder.toRegister.setEnabled(false);
                    holder.toRegister
                            .setBackgroundResource(R.drawable.regist_cancle_button_style);
                    holder.toRegister.setTextColor(getResources().getColor(
                            R.color.black));
                    break;
                case 2:
                    holder.state.setText(getResources().getString(
                            R.string.onLine));
                    holder.toRegister.setEnabled(true);

                    // The stored theme is parsed as an int: "1" picks style0, while "0" and the
                    // missing-value default "-1" both pick style1.
                    customColor = Integer.parseInt(FileUtil.getPreferencesString("themeStyle", "theme", "-1"));
                    switch (customColor) {
                        case 0:
                            holder.toRegister.setBackgroundResource(R.drawable.regist_button_style1);
                            break;
                        case 1:
                            holder.toRegister.setBackgroundResource(R.drawable.regist_button_style0);
                            break;
                        default:
                            holder.toRegister.setBackgroundResource(R.drawable.regist_button_style1);
                            break;
                    }
                    holder.toRegister.setTextColor(getResources().getColor(
                            R.color.white));
                    break;
                default:
                    break;
            }
            holder.registTime.setText(Time2TimeUtils.cutDateString(docList
                    .get(position).getRegisterTime()));
            holder.auditTime.setText(Time2TimeUtils.cutDateString(docList
                    .get(position).getAuditTime()));
            // The grade is mapped to one to five stars by range, e.g. 2.5 is above 2 and at most
            // 3, so it shows three stars; 0 and 1 both show one star. A grade below 0 or above 5
            // matches no branch and leaves the text unchanged.
            float docScore = docList.get(position)
                    .getGrade();
            if (docScore <= 1 && docScore >= 0) {
                holder.score.setText("★☆☆☆☆");
            } else if (docScore <= 2 && docScore > 1) {
                holder.score.setText("★★☆☆☆");
            } else if (docScore <= 3 && docScore > 2) {
                holder.score.setText("★★★☆☆");
            } else if (docScore <= 4 && docScore > 3) {
                holder.score.setText("★★★★☆");
            } else if (docScore <= 5 && docScore > 4) {
                holder.score.setText("★★★★★");
            }
            // Concatenating with an empty string turns the number into its text.
            holder.comment
                    .setText("" + docList.get(position)
                            .getGradeNum());

            // Cleared for each row, so a row whose avatar has not come shows none.
            userBitmap = null;
            // The avatar bytes are decoded again on every bind of the row, not only once when they
            // arrive.
            if (docList.get(position).getAvator() != null) {

                userBitmap = BitmapFactory.decodeByteArray(
                        docList.get(position).getAvator(),
                        0,
                        docList.get(position).getAvator().length);
                // The decoded bitmap is also cached under the current device code followed by
                // "docAvator" and the row's ITSID, e.g. device "D1" and ITSID 7 give
                // "D1docAvator7".
                BaseCahche.set(
                        DevicesCache.Instance.getCurDevice().getDeviceCode() + "docAvator"
                                + docList.get(position).getITSID(),
                        userBitmap);
            }
            if (userBitmap != null) {
                holder.avator.setImageBitmap(ImgUtil.toRoundBitmap(userBitmap));
            } else {
                holder.avator.setImageDrawable(null);
            }
            // Listeners are replaced on every bind so a reused view acts on the row it now shows,
            // captured by the final position.
            holder.toInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MedicalRoomActivity.this,
                            DoctorInfoActivity.class);
                    // putExtra with an object compiles only for Serializable or Parcelable types,
                    // so MedicalListInfo must be one of them for the details screen to receive it.
                    intent.putExtra("docInfo",
                            docList.get(position));
                    if (docList.get(position).getAvator() != null) {
                        // The avatar bytes go as a separate extra, and only when they have
                        // arrived.
                        intent.putExtra("avator", docList.get(position).getAvator());
                    }
                    startActivity(intent);
                }
            });

            holder.toRegister.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    showPopupWiindow(docList
                            .get(position));
                }
            });

            return convertView;
        }

        public class ViewHolder {
            public TextView name;
            public TextView registTime;
            public TextView state;
            public TextView auditTime;
            public ImageView avator;
            public TextView score;
            public TextView comment;
            public Button toInfo;
            public Button toRegister;
            LinearLayout toInfomation;
        }

    }

    /**
     * Fetches the avatar for one row in the background and stores the bytes on that row; the
     * refreshed adapter then decodes them in getView.
     */
    public void initAvator(final int position) {
        if (subjectId != -1) {
            final MedicalListInfo row = docList.get(position);
            // Unlike initData(Activity), this task is built without an activity.
            new StartAsyncTask(new StartAsyncTask.IStartAsyncTask() {
                @Override
                public void onFinish(Object result) {
                    byte[] avatorBytes = (byte[]) result;
                    if (avatorBytes == null) {
                        return;
                    }
                    // The row is the one taken when the request started, even if a refresh has
                    // replaced docList since.
                    row.setAvator(avatorBytes);
                    docAdapter.notifyDataSetChanged();
                }

                @Override
                public Object onExecute(Object... params) throws Exception {
                    // The doctor is chosen by user name; the rest of the query is fixed.
                    String url = appParameter.DOCTOR_AVATOR_URL + "user=" + row.getUserName() + "&shorten=true";
                    byte[] result = httpUtil.sendGet(url);
                    return result;
                }

                @Override
                public void onException(String exceptionMessage) {
                    // A failed avatar request only shows a toast; the row keeps no avatar.
                    ToastUtil.textToastBottom(context, exceptionMessage, Toast.LENGTH_SHORT);
                }
            }).executeOnExecutor(StartAsyncTask.exec);
        }
    }

    /**
     * Loads page postPage and always replaces docList with it, whatever isRefresh holds. It does not
     * stop the pull indicators or touch loadState; the pull gestures use initData() for that.
     */
    public void initData(final Activity activity) {
        // Without a subject no request is sent and the list stays as it is.
        if (subjectId != -1) {

            new StartAsyncTask(activity, new StartAsyncTask.IStartAsyncTask() {
                @Override
                public void onFinish(Object result) {
                    ErrCodeInfo errCodeInfo = httpUtil.errAnalysis((String)result);
                    if (result == null) {
                        return;
                    }
                    // An error code of 0 means the reply body is the JSON list of doctors; any
                    // other code shows the parsed error as a toast and leaves the list alone.
                    if (errCodeInfo.getErrCode() == 0) {
                        Gson gson = new Gson();
                        // An anonymous TypeToken subclass keeps the generic element type, which
                        // Gson needs to build MedicalListInfo objects instead of maps.
                        Type type = new TypeToken<ArrayList<MedicalListInfo>>() {
                        }.getType();
                        List<MedicalListInfo> newList = gson.fromJson((String) result, type);
                        if (result.toString() != null && result.toString().length() != 0) {
                            // An empty page still clears the list, so the screen ends up with no
                            // rows and this toast.
                            if (newList.size() == 0) {
                                ToastUtil.textToastBottom(context, "" + getResources().getString(R.string.xlistview_loading), Toast.LENGTH_SHORT);
                            }
                            if (docList != null) {
                                docList.clear();
                            }
                            postPageFlag = true;
                            docList.addAll(newList);
                            docAdapter.notifyDataSetChanged();
                            // One avatar request is started per row, e.g. a page of 10 doctors
                            // starts 10 GETs.
                            for (int i = 0; i < docList.size(); i++) {
                                initAvator(i);
                            }
                        }
                    } else {
                        ToastUtil.textToastBottom(context, errCodeInfo.toString(), Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public Object onExecute(Object... params) throws Exception {
                    TokenInfo tInfo = new TokenInfo(PtouchApplication.Token);
                    Gson gson = new Gson();
                    String postToken = gson.toJson(tInfo);
                    // The request body carries the session token, the subject id and the page
                    // index and size as JSON.
                    MedicalListPost post = new MedicalListPost();
                    post.setToken(PtouchApplication.Token);
                    post.setSubjectID(subjectId);
                    post.setPageIndex(postPage);
                    post.setPageSize(postSize);
                    String url = appParameter.MEDICAL_lIST_URL;
                    // The reply string is handed to onFinish as the result.
                    String returnResult = httpUtil.safetySendPost(url,
                            gson.toJson(post));
                    return returnResult;
                }

                @Override
                public void onException(String exceptionMessage) {
                    ToastUtil.textToastBottom(context, exceptionMessage, Toast.LENGTH_SHORT);
                }
            }).executeOnExecutor(StartAsyncTask.exec);
        }
    }

    /**
     * Used by the pull gestures. Depending on isRefresh, it replaces or appends the page, then stops
     * the pull indicators and frees loadState, on failure too.
     */
    public void initData() {
        if (subjectId != -1) {

            new StartAsyncTask(new StartAsyncTask.IStartAsyncTask() {
                @Override
                public void onFinish(Object result) {
                    ErrCodeInfo errCodeInfo = httpUtil.errAnalysis((String)result);
                    if (result == null) {
                        return;
                    }
                    if (errCodeInfo.getErrCode() == 0) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<MedicalListInfo>>() {
                        }.getType();
                        List<MedicalListInfo> newList = gson.fromJson((String) result, type);

                        if (result.toString() != null && result.toString().length() != 0) {
                            // Pull-down clears the list before adding the page, so the new rows
                            // fill it from index 0.
                            if (isRefresh == true) {
                                docList.clear();
                            }
                            // A page with rows lets the next load-more advance; an empty one does
                            // not.
                            postPageFlag = true;
                            if (newList.size() == 0) {
                                if (isRefresh == true) {
                                    ToastUtil.textToastBottom(context, "" + getResources().getString(R.string.xlistview_loading_refresh), Toast.LENGTH_SHORT);
                                    postPageFlag = false;
                                } else {
                                    ToastUtil.textToastBottom(context, "" + getResources().getString(R.string.xlistview_loading_more), Toast.LENGTH_SHORT);
                                    postPageFlag = false;
                                }
                            }
                            // The old size marks where the new page begins, so avatars are fetched
                            // only for the added rows, e.g. with 10 rows shown and a 10-row page,
                            // indexes 10 to 19.
                            int size = docList.size();
                            docList.addAll(newList);
                            // The indicators stop and loadState is freed before the adapter
                            // refresh and avatar requests.
                            onLoad();
                            loadState = false;
                            docAdapter.notifyDataSetChanged();
                            for (int i = size; i < docList.size(); i++) {
                                initAvator(i);
                            }
                        }
                    } else {
                        // On an error code nothing is added and the list keeps what it had.
                        ToastUtil.textToastBottom(context,errCodeInfo.toString(), Toast.LENGTH_SHORT);
                        // A failed load-more asks for the same page again next time.
                        if (isRefresh == false) {
                            postPageFlag = false;
                        }
                        onLoad();
                        loadState = false;
                    }
                }

                @Override
                public Object onExecute(Object... params) throws Exception {
                    Gson gson = new Gson();
                    MedicalListPost post = new MedicalListPost();
                    post.setToken(PtouchApplication.Token);
                    post.setSubjectID(subjectId);
                    post.setPageIndex(postPage);
                    post.setPageSize(postSize);
                    String url = appParameter.MEDICAL_lIST_URL;
                    String returnResult = httpUtil.safetySendPost(url, gson.toJson(post));
                    return returnResult;
                }

                // A thrown request error ends the gesture just like an error code, so the next
                // pull-up is accepted and asks for the same page.
                @Override
                public void onException(String exceptionMessage) {
                    ToastUtil.textToastBottom(context, exceptionMessage, Toast.LENGTH_SHORT);
                    if (isRefresh == false) {
                        postPageFlag = false;
                    }
                    onLoad();
                    loadState = false;
                }
            }).executeOnExecutor(StartAsyncTask.exec);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Opens the complaint popup for one doctor and, if text was entered, moves to the waiting
     * screen with that doctor's data.
     */
    public void showPopupWiindow(final MedicalListInfo newMedicalListInfo) {
        infoPopupWindow = new EditRegistInfoPopupWindow(context, new View.OnClickListener() {
            public void onClick(View v) {
                // Empty text shows a toast and keeps the popup open so the user can fill it in.
                if (infoPopupWindow.getData() == ""
                        || infoPopupWindow.getData().length() == 0) {
                    ToastUtil.textToastBottom(context,"" + getResources().getString(R.string.acheNotNull), Toast.LENGTH_SHORT);
                } else {
                    // The waiting screen gets the complaint text, the current device code, the
                    // doctor's TISID, sex and brief, and the whole row.
                    Intent intent = new Intent(MedicalRoomActivity.this, WaitingActivity.class);
                    intent.putExtra("condition", infoPopupWindow.getData());
                    intent.putExtra("devCode", DevicesCache.Instance.getCurDevice().getDeviceCode());
                    intent.putExtra("id", newMedicalListInfo.getTISID());
                    intent.putExtra("sex", newMedicalListInfo.getSex());
                    intent.putExtra("brief", newMedicalListInfo.getBrief());
                    intent.putExtra("medicalInfo", newMedicalListInfo);
                    // The popup is dismissed before the next screen starts, so it is not left open
                    // under it.
                    infoPopupWindow.dismiss();
                    startActivity(intent);
                }
            }
        });
        // The popup is centred on the screen using the list view only as its anchor, with no
        // offset.
        infoPopupWindow.showAtLocation((View) context.findViewById(R.id.doc_listview), Gravity.CENTER, 0, 0);

    }

}
