/*
 * Lets the user edit one profile field (name, birthday, email or mobile), chosen by the flags of
 * the launching intent, and sends the whole profile to the server. onCreate reads the cached
 * UserInfo, fills the single EditText for the chosen field and wires the back and commit buttons.
 * On commit, the listener validates the text, updataUserInfo copies every other field from the
 * cached profile into an EditUserInfo, and updata posts it as JSON off the main thread. Only after
 * the server returns error code 0 is the cached UserInfo updated and MyInfoActivity started. The
 * birthday field opens a wheel date picker instead of taking typed text.
 */
package com.dalbetra.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.EditUserInfo;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.bean.UserInfo;
import com.dalbetra.cache.UserCahche;
import com.dalbetra.task.StartAsyncTask;
import com.dalbetra.utils.DialogUtil;
import com.dalbetra.utils.HttpUtil;
import com.dalbetra.utils.Time2TimeUtils;
import com.dalbetra.utils.ToastUtil;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditUserInfoActivity extends BaseActivity {
    private Button btnBack;
    private Button btnCommit;
    /**
     * Trimmed text of the edit box, reassigned on each commit press and used as the new value of
     * the chosen field.
     */
    private String content = "";
    private EditText etUserInfo;
    private TextView tvWhichUserInfo;
    private Gson gson = new Gson();
    private HttpUtil httpUtil = new HttpUtil();
    private Context mContext;
    /**
     * Both switches compare it with the AppParameter field constants; a value matching none of
     * them leaves the field untouched and makes commit do nothing.
     */
    private int editType;
    private UserInfo userInfo;
    /**
     * Only the birthday branch sets these, to today's date, and only when no birthday is stored;
     * the month is Calendar's 0-based value.
     */
    private int year, month, day;
    /**
     * Copied once when the activity object is built, so every request from this screen carries the
     * token that was current at that moment.
     */
    private String Token= PtouchApplication.Token;

    /**
     * 需要修改的用户信息的类别：
     * 2--手机；
     * 3--邮箱；
     * 6--昵称；
     * 7--生日
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editinfo);
        // Passes 1900 to WheelMain's start-year setter before toChangeUserBirthday builds any
        // picker.
        WheelMain.setSTART_YEAR(1900);

        tvWhichUserInfo = (TextView) findViewById(R.id.tv_whichEditInfo);
        etUserInfo = (EditText) findViewById(R.id.et_InfoEdit);
        mContext = this;
        try{
            // The launcher chooses the field through Intent flags rather than an extra, and the
            // commit switch reads the same value later.
            editType = getIntent().getFlags();

            // Fetched once. Any exception from here to the end of the switch, such as a null
            // profile reaching a getter, is caught and shown as a toast, and the buttons are still
            // wired afterward.
            userInfo = UserCahche.Instance.getInfo();

            switch (editType) {
                case AppParameter.PERSONNAME:
                    tvWhichUserInfo.setText(getResources().getString(R.string.setUserName));
                    if(userInfo.getName() == null || userInfo.getName().equals("")){
                        // The prompt string is shown as a hint, so it is never sent as the name.
                        etUserInfo.setHint(getResources().getString(R.string.inputUserName));
                    }else{
                        etUserInfo.setText(userInfo.getName());
                    }
                    break;
                case AppParameter.BIRTHDAY:
                    //去除键盘
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etUserInfo.getWindowToken(), 0);

                    tvWhichUserInfo.setText(getResources().getString(R.string.birthdayEdit));
                    if(userInfo.getBirthday() == null || userInfo.getBirthday().equals("")){
                        Calendar c = Calendar.getInstance();
                        year = c.get(Calendar.YEAR);
                        month = c.get(Calendar.MONTH);
                        day = c.get(Calendar.DAY_OF_MONTH);
                        // The month is shifted to 1-based for display, so Calendar month 0 and day
                        // 7 give text ending in "-1-7".
                        etUserInfo.setText(year+"-"+(month+1)+"-"+day);
                    } else {
                        String birthdayString = userInfo.getBirthday();
                        // A stored birthday longer than 11 characters goes through
                        // Time2TimeUtils.cutDateString before display; shorter text is shown as
                        // stored.
                        if(birthdayString.length()>11){
                            birthdayString = Time2TimeUtils.cutDateString(birthdayString);
                        }
                        etUserInfo.setText(birthdayString);
                    }

                    // A click appends " 00:00:00" to the current text and cuts it again. If the
                    // result is not in year-month-day form, toChangeUserBirthday starts the wheels
                    // at today.
                    etUserInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String fullDate = etUserInfo.getText().toString()+" 00:00:00";
                            toChangeUserBirthday(Time2TimeUtils.cutDateString(fullDate));
                        }
                    });
                    break;
                case AppParameter.MAIL:
                    etUserInfo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
                    tvWhichUserInfo.setText(getResources().getString(R.string.setMail));
                    etUserInfo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    if(userInfo.getEmail() == null || userInfo.getEmail().equals("")){
                        etUserInfo.setText(getResources().getString(R.string.inputMail));
                    }else{
                        etUserInfo.setText(userInfo.getEmail());
                    }
                    break;
                case AppParameter.PHONE:
                    etUserInfo.setInputType(InputType.TYPE_CLASS_PHONE);
                    tvWhichUserInfo.setText(getResources().getString(R.string.setCelephone));
                    etUserInfo.setInputType(InputType.TYPE_CLASS_PHONE);
                    if(userInfo.getMobile() == null || userInfo.getMobile().equals("")){
                        etUserInfo.setText(getResources().getString(R.string.inputCelephone));
                    }else{
                        etUserInfo.setText(userInfo.getMobile());
                    }
                default:
                    break;
            }
        }catch (Exception ex){
            // The leading "" makes a null exception message print as the text "null" instead of
            // failing.
            ToastUtil.textToastBottom(mContext,""+ex.getMessage(),ToastUtil.LENGTH_SHORT);
        }

        btnBack = (Button) findViewById(R.id.bt_editInfoBack);
        btnCommit = (Button) findViewById(R.id.bt_editInfoCommit);

        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               onBackPressed();
            }
        });

        btnCommit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Covers the case where onCreate could not load a profile; updataUserInfo reads
                // userInfo for every field it sends.
                if(userInfo == null)
                    return;

                // Finds the same EditText as etUserInfo. Because of the trim, a field holding only
                // spaces counts as empty and is silently ignored by every case below.
                content = ((EditText) findViewById(R.id.et_InfoEdit)).getText().toString().trim();
                switch(editType)
                {
                    case AppParameter.PERSONNAME:
                        if(!TextUtils.isEmpty(content)){

                            // Names of up to 32 characters are sent; a 33-character name only
                            // shows the too-long toast.
                            if(content.length() <= 32){
                                updataUserInfo(AppParameter.PERSONNAME,content);
                            }else{
                                ToastUtil.textToastBottom(mContext, ""+getResources().getString(R.string.nanmeIsTooLong) , ToastUtil.LENGTH_SHORT);
                            }
                        }

                        break;
                    case AppParameter.BIRTHDAY:
                        if(!TextUtils.isEmpty(content)){
                            // Applies the same cut as on display for text over 11 characters, then
                            // appends the time, so a picked "1990-5-3" goes out as "1990-5-3
                            // 00:00:00".
                            if(content.length()>11){
                                content = Time2TimeUtils.cutDateString(content);
                            }
                            updataUserInfo(AppParameter.BIRTHDAY,content+" 00:00:00");
                        }
                        break;
                    case AppParameter.MAIL:

                        if(!TextUtils.isEmpty(content)){
                            if(isEmail(content))
                            {
                                updataUserInfo(AppParameter.MAIL,content);
                            }else{
                                ToastUtil.textToastBottom(mContext, ""+getResources().getString(R.string.formatError) , ToastUtil.LENGTH_SHORT);
                            }
                        }

                        break;
                    case AppParameter.PHONE:
                        if(!TextUtils.isEmpty(content)){
                            // Needs fewer than 18 characters, all digits: "0123456789" passes,
                            // while a leading "+" or an inner space fails the pattern.
                            if((content.length() < 18) && isMobileNO(content))
                            {
                                updataUserInfo(AppParameter.PHONE,content);
                            }else{
                                ToastUtil.textToastBottom(mContext, ""+getResources().getString(R.string.formatError) , ToastUtil.LENGTH_SHORT);
                            }
                        }

                        break;
                }


            }
        });
    }

    //判断手机格式是否正确
    public boolean isMobileNO(String mobiles) {

        // With matches(), "[0-9]*" accepts only strings made entirely of digits, and also the
        // empty string, which the caller filters out first.
        Pattern p =Pattern.compile("[0-9]*");
        Matcher m = p.matcher(mobiles);
        return m.matches();

    }

    // 判断邮箱格式是否正确
    public boolean isEmail(String str) {
        // Accepts a local part of letters, digits, "_", "-", "." or "+", then "@", then one or
        // more dot-ended labels (or a bracketed three-octet prefix), then a final label of two or
        // more letters or one to three digits. A host with no dot after the "@" is rejected.
        Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.+]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$");
        Matcher m = pattern.matcher(str);
        return m.matches();
    }

    /**
     * Builds a complete EditUserInfo from the cached profile with only the edited field replaced,
     * so each of the four cases sends email, mobile, user name, name, sex and birthday together
     * with the token. Any other type sends nothing.
     */
    private void updataUserInfo(int type,String content){
        EditUserInfo editUserInfo;
        switch(type){
            case AppParameter.PERSONNAME:
                editUserInfo = new EditUserInfo(Token,userInfo.getEmail(),userInfo.getMobile(),userInfo.getUserName(),content,userInfo.getSex(),userInfo.getBirthday());
                updata(editUserInfo,gson.toJson(editUserInfo, EditUserInfo.class));
                break;
            case AppParameter.BIRTHDAY:
                editUserInfo = new EditUserInfo(Token,userInfo.getEmail(),userInfo.getMobile(),userInfo.getUserName(),userInfo.getName(),userInfo.getSex(),content);
                updata(editUserInfo,gson.toJson(editUserInfo, EditUserInfo.class));
                break;
            case AppParameter.MAIL:
                editUserInfo = new EditUserInfo(Token,content,userInfo.getMobile(),userInfo.getUserName(),userInfo.getName(),userInfo.getSex(),userInfo.getBirthday());
                updata(editUserInfo,gson.toJson(editUserInfo, EditUserInfo.class));
                break;
            case AppParameter.PHONE:
                editUserInfo = new EditUserInfo(Token,userInfo.getEmail(),content,userInfo.getUserName(),userInfo.getName(),userInfo.getSex(),userInfo.getBirthday());
                updata(editUserInfo,gson.toJson(editUserInfo, EditUserInfo.class));
                break;
        }
    }


    /**
     * editUserInfo is kept so that onFinish can copy its values into the profile;
     * changeUserInfoJson is the body that is posted.
     */
    private void updata(final EditUserInfo editUserInfo,final String changeUserInfoJson ){
        new StartAsyncTask(this,new StartAsyncTask.IStartAsyncTask() {
            @Override
            public Object onExecute(Object... params) throws Exception {

                // Runs on StartAsyncTask.exec rather than the UI thread; a new AppParameter
                // instance supplies the update URL.
                return httpUtil.safetySendPost(new AppParameter().UPDATAUSERINFO_URL,changeUserInfoJson);
            }

            @Override
            public void onFinish(Object result) {
                // Parses the response string for an error code, where 0 means the update was
                // accepted.
                ErrCodeInfo errCodeInfo = HttpUtil.errAnalysis((String)result);
                if(errCodeInfo.getErrCode() == 0){

                    ToastUtil.textToastBottom(mContext, ""+getResources().getString(R.string.succedUpdateUserIno) , ToastUtil.LENGTH_SHORT);
                    // The profile object from UserCahche is changed only after success, so a
                    // rejected request leaves it as it was.
                    userInfo.setUserName(editUserInfo.getUserName());
                    userInfo.setEmail(editUserInfo.getEmail());
                    userInfo.setMobile(editUserInfo.getMobile());
                    userInfo.setName(editUserInfo.getName());
                    userInfo.setSex(editUserInfo.getSex());
                    userInfo.setBirthday(editUserInfo.getBirthday());
                    // On success, opens MyInfoActivity and finishes this screen, the same route
                    // onBackPressed takes.
                    Intent intent = new Intent(mContext,MyInfoActivity.class);
                    startActivity(intent);finish();

                }else{
                    ToastUtil.textToastBottom(mContext, ""+errCodeInfo.toString() , ToastUtil.LENGTH_SHORT);
                }
            }

            @Override
            public void onException(String msg) {
                // Errors reported by the task are shown as a toast, and the screen stays open so
                // the user can press commit again.
                ToastUtil.textToastBottom(mContext, ""+msg , ToastUtil.LENGTH_SHORT);
            }
        }).executeOnExecutor(StartAsyncTask.exec);
    }

    @Override
    public void onBackPressed() {
        // Back opens a new MyInfoActivity instead of only closing this screen.
        startActivity(new Intent(mContext,MyInfoActivity.class));
        finish();
    }



    /**
     * 弹出修改生日的小窗
     * @param oldDate
     */
    private void toChangeUserBirthday(String oldDate) {

        //获取当前时间，初始化滚轮
        Calendar c=Calendar.getInstance();
        int curYear=0;
        int curMonth=0;
        int curDate=0;
        // Null, or text not in digit year-month-day form, starts the wheels at today's date.
        if(oldDate == null || !oldDate.matches("\\d{1,4}-\\d{1,2}-\\d{1,2}")){
            curYear = c.get(Calendar.YEAR);
            curMonth = c.get(Calendar.MONTH)/*MONTH从0开始计数*/;
            curDate = c.get(Calendar.DAY_OF_MONTH);
        }else{
            // Only "year-month-day" with numeric parts gets here; other text starts at today. The
            // 1-based month text is shifted to 0-based, so Y-3-5 gives month 2, day 5.
            String[] dateArr=oldDate.split("-");
            curYear=Integer.parseInt(dateArr[0]);
            curMonth=Integer.parseInt(dateArr[1]);
            if(curMonth<0)
                curMonth=0;
            else
                curMonth-=1;
            curDate=Integer.parseInt(dateArr[2]);
        }


        LayoutInflater inflater=LayoutInflater.from(EditUserInfoActivity.this);
        final View timepickerview=inflater.inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(EditUserInfoActivity.this);
        // WheelMain is built over the inflated timepicker layout and given the screen height
        // before initDateTimePicker sets its starting date.
        final WheelMain wheelMain = new WheelMain(timepickerview,1);
        wheelMain.screenheight = screenInfo.getHeight();

        wheelMain.initDateTimePicker(curYear, curMonth, curDate);
        DialogUtil.ShowDialog(mContext, getResources().getString(R.string.chooseBirthday), "",getResources().getString(R.string.OK), getResources().getString(R.string.Cancel), timepickerview, true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // OK only writes the picked date back into the field; nothing is sent until the
                // commit button is pressed.
                etUserInfo.setText(wheelMain.getTime());
            }

        },  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
    }
}
