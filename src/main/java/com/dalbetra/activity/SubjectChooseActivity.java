/*
 * Fetches the subject list from the server and builds a two-level menu from it at runtime, where
 * tapping a row opens MedicalRoomActivity for that subject. getList posts the token on
 * StartAsyncTask's executor. Its onFinish parses the JSON array into Subject objects and rebuilds
 * ll_all from scratch. Entries with ParentID 0 become coloured headers, and each entry whose
 * ParentID equals a header's SubjectID becomes a row beneath that header. The refresh button calls
 * getList again, which repeats the whole request and rebuild, while the rows' click handlers read
 * the shared subject list at tap time.
 */
package com.dalbetra.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.bean.Subject;
import com.dalbetra.bean.TokenInfo;
import com.dalbetra.task.StartAsyncTask;
import com.dalbetra.utils.DialogUtil;
import com.dalbetra.utils.FileUtil;
import com.dalbetra.utils.HttpUtil;
import com.dalbetra.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SubjectChooseActivity extends BaseActivity implements View.OnClickListener{

    private final String TAG = "SubjectChooseActivity";
    private Button sub_return;
    private Button sub_refresh;
    private Button sub_submit;
    private LinearLayout ll_fSub;
    private LinearLayout ll_all;
    private LinearLayout ll_cSub;
    private Context context;
    private HttpUtil httpUtil = new HttpUtil();
    /**
     * fSubject and cSubject are only ever cleared, when the request returns no response; the menu
     * is built from subject instead.
     */
    private List<Subject> fSubject = new ArrayList<>();
    private List<Subject> cSubject = new ArrayList<>();
    /**
     * Collects the ID of every row built; it is not cleared between loads, so it keeps growing on
     * each refresh.
     */
    private List<Integer> tvClick= new ArrayList<>();
    /**
     * Holds the ParentID of every entry in the last load. It is rebuilt on each load and used to
     * test whether a given ID is some entry's parent.
     */
    private List<Integer> fClick = new ArrayList<>();
    private boolean flag = false;
    /**
     * Last parsed list. The row click handlers search it for the tapped subject's name, so after a
     * refresh they see the new list.
     */
    private List<Subject> subject;
    /**
     * rootId, scannedId, row and subId are scratch state for the build loop in onFinish and are
     * overwritten on each pass.
     */
    private int rootId;
    private int scannedId=-1;
    private RelativeLayout row ;
    private int subId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_subject);
        // Registers this instance with the application's shared activity lists.
        PtouchApplication.tempList.add(SubjectChooseActivity.this);
        PtouchApplication.addActivity(this);
        context = this;
        // initView must run before initData, because the request's onFinish writes into ll_all,
        // which initView looks up.
        initView();
        initData();
    }

    public void initView(){
        sub_return = (Button) findViewById(R.id.btSubInfoBack);
        sub_refresh = (Button) findViewById(R.id.bt_subInfoRefresh);
        ll_all = (LinearLayout) findViewById(R.id.ll_addView1);

        sub_refresh.setOnClickListener(this);
        sub_return.setOnClickListener(this);
    }

    public void initData(){

        getList();
    }

    /**
     * Reads the stored "theme" preference, defaulting to "-1". Integer.parseInt throws
     * NumberFormatException if the stored text is not a number. It is called once for each root
     * header during the build.
     */
    public int getThemeId(){
        String value = FileUtil.getPreferencesString("themeStyle", "theme", "-1");
        return Integer.parseInt(value);
    }

    /**
     * Sends the current token as a JSON body to SUBJECT_CHOOSE_URL and rebuilds the menu from the
     * reply. Each call starts a new request, so tapping refresh repeatedly can start several
     * builds.
     */
    public void getList(){
        new StartAsyncTask(this, new StartAsyncTask.IStartAsyncTask() {
            @Override
            public Object onExecute(Object... params) throws Exception {
                TokenInfo tokenInfo = new TokenInfo(PtouchApplication.Token);
                String tokenJson = new Gson().toJson(tokenInfo);
                return httpUtil.safetySendPost(new AppParameter().SUBJECT_CHOOSE_URL, tokenJson);
            }

            @Override
            public void onFinish(Object result) {
                // With no response, both lists are emptied and a dialog is shown whose button
                // closes this screen.
                if(result == null){
                    cSubject.clear();
                    fSubject.clear();
                    DialogUtil.showDialog(context, httpUtil.errAnalysis((String) result).getErrInfo(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    return;
                }
                // A nonzero error code is shown as a toast. Because ll_all has not been cleared
                // yet at this point, the previous menu stays on screen.
                ErrCodeInfo errCodeInfo = httpUtil.errAnalysis((String)result);
                if(errCodeInfo.getErrCode() != 0){
                    ToastUtil.textToastBottom(context, errCodeInfo.toString(), Toast.LENGTH_SHORT);
                    return;
                }
                // A TypeToken is needed because the generic type is erased at runtime, and Gson
                // needs the full ArrayList<Subject> type to build Subject elements.
                Type type = new TypeToken<ArrayList<Subject>>(){}.getType();
                subject = new Gson().fromJson((String)result,type);
                // Clearing the old views and parent IDs first keeps a refresh from stacking a
                // second copy of the menu.
                ll_all.removeAllViews();
                fClick.clear();
                // Example: entries {ID 1, parent 0}, {ID 5, parent 1} and {ID 6, parent 1} give
                // fClick = [0, 1, 1], so 1 counts as a parent and 5 and 6 do not.
                for(int i = 0;i < subject.size();i++){
                    fClick.add(subject.get(i).getParentID());
                }

                LinearLayout.LayoutParams fullWidth=new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

//          文字 > 小图标 >线
                RelativeLayout.LayoutParams textCenter=new RelativeLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                textCenter.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
                textCenter.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);

                // Layout for a row's label: aligned left, centred vertically, 30 px in from the
                // left.
                RelativeLayout.LayoutParams text=new RelativeLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                text.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
                text.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
                text.leftMargin = 30;

                // Arrow icon: 35×35 px, pinned right with a 30 px margin.
                RelativeLayout.LayoutParams image = new RelativeLayout.LayoutParams(35,35);
                image.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
                image.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
                image.rightMargin = 30;

                // A 1 px line pinned to the bottom of each row.
                RelativeLayout.LayoutParams underline=new RelativeLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1);
                underline.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
                underline.rightMargin = 30;

                // One container is made per entry. Non-root entries leave their container empty,
                // but it is still added to ll_all.
                for(int i = 0; i < subject.size(); i++){

                    ll_fSub = new LinearLayout(context);
                    ll_fSub.setOrientation(LinearLayout.VERTICAL);
                    // Roots are the entries with ParentID 0; rootId keeps the current root's ID
                    // for the inner scan.
                    if(subject.get(i).getParentID() == 0) {
                        rootId = subject.get(i).getSubjectID();
                        TextView textview = new TextView(SubjectChooseActivity.this);
                        textview.setHeight((int) getResources().getDimension(R.dimen.f_sub));
                        textview.setTextSize(18);
                        // Theme 1 gives a red header; -1, 0 and any other value give blue.
                        switch (getThemeId()){
                            case -1:
                                textview.setBackgroundColor(getResources().getColor(R.color.blue_userinfo_bg));
                                break;
                            case 0:
                                textview.setBackgroundColor(getResources().getColor(R.color.blue_userinfo_bg));
                                break;
                            case 1:
                                textview.setBackgroundColor(getResources().getColor(R.color.red_userinfo_bg));
                                break;
                            default:
                                textview.setBackgroundColor(getResources().getColor(R.color.blue_userinfo_bg));
                                break;
                        }
                        textview.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        textview.setText(subject.get(i).getSubjectName() + "");
                        textview.setPadding(30, 0, 0, 0);
                        ll_fSub.addView(textview,fullWidth);
                        // Holds this root's child rows, indented 30 px.
                        ll_cSub = new LinearLayout(context);
                        ll_cSub.setPadding(30,0,0,0);
                        ll_cSub.setOrientation(LinearLayout.VERTICAL);

                        // Scans the whole list again for each root, so building takes time
                        // proportional to the square of the list length.
                        for(int j = 0;j < subject.size();j++){
                            scannedId = subject.get(j).getSubjectID();
                            // A new row is made on every scan step, but it is attached only when
                            // one of the branches below fires.
                            row = new RelativeLayout(context);
                            row.setGravity(Gravity.CENTER);
                            if(subject.get(j).getParentID() == rootId){
                                TextView textView = new TextView(SubjectChooseActivity.this);
                                textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                textView.setHeight((int) getResources().getDimension(R.dimen.c_sub));
                                // The child's SubjectID becomes the view ID so the click handler
                                // can read it back with v.getId(). For example, child 5 sends
                                // SubjectID 5 in the intent.
                                subId = subject.get(j).getSubjectID();
                                textView.setId(subId);
                                tvClick.add(subId);
                                textView.setTextSize(16);
                                textView.setTextColor(getResources().getColor(R.color.text_color));
                                textView.setText(subject.get(j).getSubjectName() + "");
                                textView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Looks up the tapped ID in subject. If several entries
                                        // match, the last one wins. With no match, the name extra
                                        // is left out.
                                        Intent intent = new Intent(SubjectChooseActivity.this,MedicalRoomActivity.class);
                                        intent.putExtra("SubjectID",v.getId());
                                        String subName = null;
                                        for(int j = 0;j < subject.size();j++){
                                            if(subject.get(j).getSubjectID() == v.getId())
                                                subName = subject.get(j).getSubjectName();
                                        }
                                        if(subName != null){
                                            intent.putExtra("SubjecName",subName);
                                        }
                                        startActivity(intent);
                                    }
                                });
                                row.addView(textView,text);

                                ImageView bgiv = new ImageView(context);
                                bgiv.setImageResource(R.drawable.gray_right);
                                bgiv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                row.addView(bgiv,image);

                                View underline_view=new View(context);
                                underline_view.setBackgroundColor(getResources().getColor(R.color.black));
                                row.addView(underline_view,underline);

                                ll_cSub.addView(row);

                            }else if(!fClick.contains(rootId) && !fClick.contains(scannedId)){

                                    // Reached only when no entry has this root as its parent
                                    // (fClick lacks rootId) and the scanned entry is no entry's
                                    // parent. The root's own ID and name are then shown as its
                                    // row.
                                    TextView textView = new TextView(SubjectChooseActivity.this);
                                    textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                    textView.setHeight((int) getResources().getDimension(R.dimen.c_sub));
                                    textView.setTextColor(getResources().getColor(R.color.text_color));
                                    subId = subject.get(i).getSubjectID();
                                    textView.setId(subId);
                                    tvClick.add(subId);
                                    textView.setTextSize(16);
                                    textView.setText(subject.get(i).getSubjectName() + "");
                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(SubjectChooseActivity.this,MedicalRoomActivity.class);
                                            intent.putExtra("SubjectID",v.getId());
                                            String subName = null;
                                            for(int j = 0;j < subject.size();j++){
                                                if(subject.get(j).getSubjectID() == v.getId())
                                                    subName = subject.get(j).getSubjectName();
                                            }
                                            if(subName != null){
                                                intent.putExtra("SubjecName",subName);
                                            }
                                            startActivity(intent);
                                        }
                                    });
                                    row.addView(textView, text);

                                    ImageView bgiv = new ImageView(context);
                                    bgiv.setImageResource(R.drawable.gray_right);
                                    bgiv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    row.addView(bgiv, image);

                                    View underline_view = new View(context);
                                    underline_view.setBackgroundColor(getResources().getColor(R.color.black));
                                    row.addView(underline_view, underline);

                                    ll_cSub.addView(row);
                                   // Stops the scan, so a root without children gets at most one
                                   // row.
                                   break;

                            }
                        }
                        // The child block sits under its header inside the root's container.
                        ll_fSub.addView(ll_cSub,fullWidth);
                    }
                    ll_all.addView(ll_fSub,fullWidth);
                }
            }

            @Override
            public void onException(String exception) {
                // A failed request only shows a toast and leaves the current menu in place.
                ToastUtil.textToastBottom(context, exception, Toast.LENGTH_SHORT);
            }
        }).executeOnExecutor(StartAsyncTask.exec);
    }

    /**
     * Dispatches on view ID: the back button closes the screen and refresh reloads the list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btSubInfoBack:
                    finish();
                break;
            case R.id.bt_subInfoRefresh:
                getList();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
