/*
 * Lets the user edit one field of a pet's profile (name, weight, deworming value or birthday),
 * picked by the launching Intent's flags, for the device passed in the "curDevice" extra. onCreate
 * loads the PetInfo for that device from PetInfoCahche and fills the single EditText. The commit
 * button builds a Hashtable with Token, OpenID and the one edited field, and posts it as JSON
 * through StartAsyncTask. On error code 0 it writes the new value into the loaded PetInfo. For
 * birthdays, tapping the field opens a wheel date picker through toChangePetBirthday. Back and a
 * successful commit both reopen PetInfoActivity with the same device and finish this screen.
 */
package com.dalbetra.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.bean.LoginInfo;
import com.dalbetra.bean.PetInfo;
import com.dalbetra.cache.DevicesCache;
import com.dalbetra.cache.PetInfoCahche;
import com.dalbetra.task.StartAsyncTask;
import com.dalbetra.utils.DialogUtil;
import com.dalbetra.utils.HttpUtil;
import com.dalbetra.utils.Time2TimeUtils;
import com.dalbetra.utils.ToastUtil;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.util.Calendar;
import java.util.Hashtable;

public class EditPetInfoActivity extends BaseActivity {
    private static final String TAG = EditPetInfoActivity.class.getSimpleName();
    private Context mContext;
    /**
     * Loaded in onCreate from PetInfoCahche for curDevice; the commit button does nothing while it
     * is null, and success writes the edited value back into this object.
     */
    private PetInfo petInfo;
    private EditText etEditPetInfo;
    private TextView tvWhichEdit;
    private Button btnBack, btnCommit;
    /**
     * Read from the Intent's flags, not from an extra; it selects both which field is shown in
     * onCreate and which key the commit sends.
     */
    private int editType;
    private Gson gson = new Gson();
    /**
     * Comes from the "curDevice" extra; its OpenID goes into every request, and it is handed back
     * to PetInfoActivity on leaving.
     */
    private LoginInfo curDevice = null;
    private HttpUtil httpUtil = new HttpUtil();
    /**
     * Filled only when the pet has no birthday yet; month holds the zero-based Calendar value.
     */
    private int year;
    private int month;
    private int day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editinfo);
        etEditPetInfo = (EditText) findViewById(R.id.et_InfoEdit);
        tvWhichEdit = (TextView) findViewById(R.id.tv_whichEditInfo);
        mContext = this;
        // Any exception while reading the extras or filling the field, such as missing extras or a
        // null petInfo, becomes a toast; the buttons below are still wired either way.
        try {

            curDevice = (LoginInfo) getIntent().getExtras().get("curDevice");
            // The flags value must match one of the AppParameter constants below, otherwise
            // nothing is filled in and a commit sends no request.
            editType = getIntent().getFlags();
            petInfo = PetInfoCahche.Instance.getInfo(curDevice);
            switch (editType) {
                // 设置宠物名字
                case AppParameter.DEVICENAME:
                    tvWhichEdit.setText(getResources().getString(R.string.setPetName));
                    // An empty or null name shows the hint instead of text, so the field starts
                    // empty.
                    if (petInfo.getDeviceName() == null || petInfo.getDeviceName().equals("")) {
                        etEditPetInfo.setHint(getResources().getString(R.string.inputPetName));
                    } else {
                        etEditPetInfo.setText(petInfo.getDeviceName());
                    }
                    break;
                case AppParameter.PETWEIGHT:
                    tvWhichEdit.setText(getResources().getString(R.string.setPetWeight));
                    // Only digits and dots can be typed, but text such as "." or "1.2.3" is still
                    // possible, so the commit path parses and can reject it.
                    etEditPetInfo.setKeyListener(DigitsKeyListener.getInstance(".0123456789"));
                    if (!(petInfo.getPetWeight() + "").equals("")) {
                        etEditPetInfo.setText(petInfo.getPetWeight() + "");
                    } else {
                        etEditPetInfo.setHint(getResources().getString(R.string.inputPetWeight));
                    }
                    break;
                case AppParameter.DEWORMING:

                    tvWhichEdit.setText(getString(R.string.Description_of_in_vivo_deworming));
                    // Same digit-and-dot input as weight; on commit the text is sent as a float.
                    etEditPetInfo.setKeyListener(DigitsKeyListener.getInstance(".0123456789"));
                    if (!(petInfo.getBodyExpellingParasite() + "").equals("")) {
                        etEditPetInfo.setText(petInfo.getBodyExpellingParasite() + "");
                    } else {
                        etEditPetInfo.setHint(getString(R.string.Please_enter_description_information));
                    }
                    break;
                case AppParameter.PETBIRTHDAY:
                    // The soft keyboard is hidden because the date is meant to be chosen in the
                    // picker dialog rather than typed.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 隐藏软键盘
                    imm.hideSoftInputFromWindow(etEditPetInfo.getWindowToken(), 0);
                    // This placeholder is replaced straight away by one of the two branches below.
                    etEditPetInfo.setText(getResources().getString(R.string.birthdayEdit));
                    if (petInfo.getPetBirthday() == null || petInfo.getPetBirthday().equals("")) {
                        Calendar c = Calendar.getInstance();
                        year = c.get(Calendar.YEAR);
                        month = c.get(Calendar.MONTH);
                        day = c.get(Calendar.DAY_OF_MONTH);
                        // Calendar.MONTH 从0开始
                        etEditPetInfo.setText(year + "-" + (month + 1) + "-" + day);
                    } else {
                        String strBirth = petInfo.getPetBirthday();
                        // A stored birthday longer than 11 characters carries a time part, so it
                        // is passed through cutDateString before display.
                        if (strBirth.length() > 11) {
                            strBirth = Time2TimeUtils.cutDateString(strBirth);
                        }
                        etEditPetInfo.setText(strBirth);
                    }
                    etEditPetInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A zero time is appended so cutDateString gets the same date-time
                            // shape as elsewhere, and its result must be the "-"-separated year,
                            // month and day that toChangePetBirthday splits.
                            String fullDate = etEditPetInfo.getText().toString().trim() + " 00:00:00";
                            String birthDate = Time2TimeUtils.cutDateString(fullDate);
                            toChangePetBirthday(birthDate);
                        }
                    });
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            ToastUtil.textToastBottom(mContext, e.getMessage() + "", Toast.LENGTH_SHORT);
        }

        // Wired outside the try block, so back and commit work even when loading the field failed.
        btnBack = (Button) findViewById(R.id.bt_editInfoBack);
        btnCommit = (Button) findViewById(R.id.bt_editInfoCommit);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        btnCommit.setOnClickListener(new View.OnClickListener() {
            // Kept as fields of the listener so the async callbacks below can read them; both are
            // replaced on every click.
            Hashtable ht = null;
            String content = null;

            @Override
            public void onClick(View v) {
                if (petInfo == null)
                    return;
                // Looks the EditText up again by id; it is the same view as etEditPetInfo, and the
                // text is trimmed.
                content = ((EditText) (EditPetInfoActivity.this.findViewById(R.id.et_InfoEdit))).getText()
                        .toString().trim();
                ht = new Hashtable();
                // Every request carries Token and OpenID; a null curDevice would throw here.
                ht.put("Token", PtouchApplication.Token);// 必须
                ht.put("OpenID", curDevice.getOpenID());// 必须
                switch (editType) {
                    case AppParameter.DEVICENAME:
                        // An empty name sends a request with only Token and OpenID; a name of 33
                        // or more characters is refused with a toast and nothing is sent.
                        if (!content.isEmpty()) {
                            if (content.length() <= 32) {
                                ht.put("DeviceName", content);
                            } else {
                                ToastUtil.textToastBottom(mContext, getResources().getString(R.string.nanmeIsTooLong) + "", Toast.LENGTH_SHORT);
                                return;
                            }
                        }
                        break;
                    // 宠物体重
                    case AppParameter.PETWEIGHT:
                        // An empty weight also sends the request without a PetWeight key; "12.5"
                        // is put as the Float 12.5.
                        if (!content.isEmpty()) {
                            // Sent as a number, not as text. Text such as "." is refused before
                            // any request.
                            try {
                                ht.put("PetWeight", Float.parseFloat(content));
                            } catch (NumberFormatException e) {
                                ToastUtil.textToastBottom(mContext, getResources().getString(R.string.inputPetWeight), Toast.LENGTH_SHORT);
                                return;
                            }
                        }
                        break;
                    case AppParameter.PETBIRTHDAY:
                        // A birthday longer than 11 characters is cut first; then " 00:00:00" is
                        // appended, so a year-month-day text is sent with a zero time.
                        if (!TextUtils.isEmpty(content)) {
                            String birthday = content;
                            if (birthday.length() > 11) {
                                birthday = Time2TimeUtils.cutDateString(birthday);

                            }
                            ht.put("PetBirthday", birthday + " 00:00:00");

                        }
                        break;
                    // 驱虫状态
                    case AppParameter.DEWORMING:
                        // Unlike the other fields, an empty deworming value is refused before any
                        // request.
                        if (etEditPetInfo.length() <= 0) {
                            Toast.makeText(EditPetInfoActivity.this, "数据不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // If parsing fails, the toast shows and no request goes out.
                        try {
                            if (!content.isEmpty()) {
                                ht.put("BodyExpellingParasite", Float.parseFloat(content));
                            }
                            // Leaves the switch only after a successful parse, so the request
                            // below is sent.
                            break;
                        } catch (Exception e) {
                            Toast.makeText(EditPetInfoActivity.this, "数据不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    // An editType matching no case returns here, so nothing is sent.
                    default:
                        return;
                }
                new StartAsyncTask(EditPetInfoActivity.this, new StartAsyncTask.IStartAsyncTask() {

                    @Override
                    public Object onExecute(Object... params) throws Exception {
                        // The JSON of ht is posted to UPDATAPETINFO_URL; the reply is read as a
                        // String in onFinish.
                        return httpUtil.safetySendPost(new AppParameter().UPDATAPETINFO_URL, gson.toJson(ht));
                    }

                    @Override
                    public void onFinish(Object result) {
                        ErrCodeInfo errCodeInfo = HttpUtil.errAnalysis((String) result);
                        // Error code 0 means the update took effect; any other code is shown
                        // through errCodeInfo.toString() and the screen stays open.
                        if (errCodeInfo.getErrCode() == 0) {
                            switch (editType) {
                                case AppParameter.DEVICENAME:
                                    try {
                                        // A name change also updates the LoginInfo found in
                                        // DevicesCache by device code; any failure of that lookup
                                        // is ignored so the PetInfo below is still updated.
                                        LoginInfo curLogin = DevicesCache.Instance
                                                .fund(curDevice.getDeviceCode());
                                        if (curLogin != null) {
                                            curLogin.setDeviceName(content);
                                        }
                                    } catch (Exception e) {
                                    }

                                    petInfo.setDeviceName(content);
                                    break;
                                case AppParameter.PETWEIGHT:
                                    // Weight is stored as the parsed float, while the deworming
                                    // value below is stored as the raw text even though it was
                                    // sent as a float.
                                    petInfo.setPetWeight(Float.parseFloat(content));
                                    break;
                                case AppParameter.DEWORMING:
                                    petInfo.setBodyExpellingParasite(content);
                                    break;
                                case AppParameter.PETBIRTHDAY:
                                    // The birthday is stored as the field text plus a zero time,
                                    // without the cutDateString step used for the request.
                                    petInfo.setPetBirthday(content + " 00:00:00");
                                    break;
                            }
                            ToastUtil.textToastBottom(mContext, getResources().getString(R.string.successUpdatePetInformation) + "", Toast.LENGTH_SHORT);
                            // On success the user returns to PetInfoActivity with the same device,
                            // and this screen is finished.
                            startActivity(new Intent(mContext, PetInfoActivity.class).putExtra("curDevice", curDevice));
                            EditPetInfoActivity.this.finish();
                        } else {
                            ToastUtil.textToastBottom(mContext, errCodeInfo.toString() + "", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onException(String result) {
                        ToastUtil.textToastBottom(mContext, result + "", Toast.LENGTH_SHORT);
                    }
                }).executeOnExecutor(StartAsyncTask.exec);
            }
        });

    }

    @Override
    public void onBackPressed() {

        // Back always starts PetInfoActivity again with curDevice and finishes, rather than just
        // popping this screen.
        startActivity(new Intent(mContext, PetInfoActivity.class).putExtra("curDevice", curDevice));
        finish();
    }

    //弹出选择生日的Dialog
    private void toChangePetBirthday(String date) {
        WheelMain wheelMain;
        Calendar c = Calendar.getInstance();
        String[] split;
        int startYear, startMonth, startDay;
        // A given date must have at least three "-"-separated integer parts, or split and parseInt
        // throw; the 1-based month is turned into Calendar's 0-based index, so a month part of 3
        // becomes 2.
        if (!TextUtils.isEmpty(date)) {
            split = date.split("-");
            startYear = Integer.parseInt(split[0]);
            startMonth = Integer.parseInt(split[1]);
            startDay = Integer.parseInt(split[2]);
            if (startMonth >= 0) {
                startMonth = startMonth - 1;
            } else {
                startMonth = 0;
            }

        } else {
            // With no date, the picker opens on today's date.
            startYear = c.get(Calendar.YEAR);
            startMonth = c.get(Calendar.MONTH);
            startDay = c.get(Calendar.DAY_OF_MONTH);

        }
        View dialogView = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(this);
        wheelMain = new WheelMain(dialogView, 1);
        // The screen height is given to the wheel before initDateTimePicker sets the starting
        // date.
        wheelMain.screenheight = screenInfo.getHeight();
        wheelMain.initDateTimePicker(startYear, startMonth, startDay);
        DialogUtil.ShowDialog(mContext, getResources().getString(R.string.chooseBirthday), "", getResources().getString(R.string.OK), getResources().getString(R.string.Cancel), dialogView,
                true, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // OK writes the picked time into the field, and the commit button reads it
                        // from there; cancel only closes the dialog.
                        etEditPetInfo.setText(wheelMain.getTime());
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();


                    }
                });
    }
}
