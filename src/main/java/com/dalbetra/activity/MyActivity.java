/*
 * Builds the account and settings screen and runs the action behind each of its rows. onCreate
 * finds the rows, registers this activity as their shared click listener and shows the user's name
 * from UserCahche, and onResume redraws the cached avatar as a round image. onClick branches on
 * the clicked view's id: some rows open other activities, some show confirm or single-choice
 * dialogs, and the version check and the two test commands send HTTP requests through
 * StartAsyncTask, giving it onExecute for the request, onFinish for the result and onException for
 * an error message. Download requests pass their title, URL and file name through static fields of
 * PtouchApplication and set the application's download flag, which later clicks check. appExist
 * and isRunning query the package and activity managers for a hard-coded package name, and
 * pressing back goes to the home screen instead of finishing.
 */
package com.dalbetra.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.ApkVersionInfo;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.bean.UserInfo;
import com.dalbetra.cache.BaseCahche;
import com.dalbetra.cache.DevicesCache;
import com.dalbetra.cache.UserCahche;
import com.dalbetra.task.StartAsyncTask;
import com.dalbetra.utils.DialogUtil;
import com.dalbetra.utils.FileUtil;
import com.dalbetra.utils.HttpUtil;
import com.dalbetra.utils.ImgUtil;
import com.dalbetra.utils.NetworkUtil;
import com.dalbetra.utils.SingleChoiceDialog;
import com.dalbetra.utils.SpUtils;
import com.dalbetra.utils.ToastUtil;

import java.util.Hashtable;
import java.util.List;

/**
 * Acts as its own View.OnClickListener, so the rows and the profile area all share one onClick and
 * are told apart only by view id.
 */
public class MyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from UserCahche in onCreate; PtouchApplication.CurUserType decides whether its user
     * name or its name is shown.
     */
    private UserInfo userInfo = null;
    /**
     * Target of the rounded avatar that onResume draws each time the screen comes to the front.
     */
    private ImageView userIMG;

    private LinearLayout llPersonInfo;
    /**
     * Shows the result of the last version check: either the newer server version code or the
     * version code now considered current.
     */
    private TextView tvUpdate;
    private TextView changeStyle;
    private TextView changeLang;
    /**
     * Assigned to this near the end of onCreate; the toasts, dialogs and intents built inside
     * callbacks use it as their context.
     */
    private Context context;

    /**
     * Holds the language or style dialog now shown, so its OK listener can read getSelectItem and
     * dismiss it; each click on either row replaces it.
     */
    private SingleChoiceDialog mSingleChoiceDialog;

    //应用程序的APP全局变量
    private PtouchApplication app = PtouchApplication.getInstance();

    //HTTP访问
    private HttpUtil httpUtil = new HttpUtil();

    /**
     * Written in onExecute from the parsed server response, then reassigned in onFinish from the
     * returned table before it is compared.
     */
    private ApkVersionInfo serviceVersionInfo;
    /**
     * Copied from PtouchApplication.apkVersionInfo during the update check; its version code is
     * the value the server's code is compared against.
     */
    private ApkVersionInfo currentVersionInfo;

    //用户头像
    private Bitmap userBitmap;
    /**
     * Set to true when isRunning finds the hard-coded package running, and never set back to false
     * in this class, so it keeps that state for the life of the activity.
     */
    private boolean isFirstRunnning = false;    //医生端程序是否已在运行
    /**
     * Source of the three endpoints used here: the update-check URL, the device-control URL and
     * the download URL used when the package is not installed.
     */
    private AppParameter appParameter = new AppParameter();

    /**
     * Inflates the layout, wires the click listener and fills the labels; the try block turns any
     * exception during setup into a short toast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_my);

            userIMG = (ImageView) findViewById(R.id.iv_userIMG);
            llPersonInfo = (LinearLayout) findViewById(R.id.llEditUserMessage);

            tvUpdate = (TextView) findViewById(R.id.tv_updateVersion);

            TableRow tr_AlterPsd = (TableRow) findViewById(R.id.tr_AlterPsd);
            TableRow tr_AbloutUs = (TableRow) findViewById(R.id.tr_abloutUs);
            TableRow tr_chageUser = (TableRow) findViewById(R.id.tr_changeUser);
            TableRow tr_QRCode = (TableRow) findViewById(R.id.tr_Scan_QR_code);
            TableRow tr_ExistSystem = (TableRow) findViewById(R.id.tr_existSystem);
            TableRow tr_help = (TableRow) findViewById(R.id.tr_help);

            TableRow tr_becomeDoc = (TableRow) findViewById(R.id.tr_become_doc); //成为医生的

            TableRow tr_changeStyle = (TableRow) findViewById(R.id.tr_change_style);
            TableRow tr_testStart = (TableRow) findViewById(R.id.tr_testStart);
            TableRow tr_testStop = (TableRow) findViewById(R.id.tr_testStop);

            TableRow tr_changelanguage = (TableRow) findViewById(R.id.tr_change_language);

            TableRow tr_updatVersion = (TableRow) findViewById(R.id.tr_updateVersion);

            changeStyle = (TextView) findViewById(R.id.tv_change_style);
            changeLang = (TextView) findViewById(R.id.tv_change_language);
            TextView becomeDoc = (TextView) findViewById(R.id.tv_become_doc);
            // The label of the "become doctor" row depends on appExist: one string when the
            // hard-coded package is installed, another when it is not. onClick makes the same
            // check to decide between launching that package and offering a download.
            if (appExist()) {
                becomeDoc.setText(getResources().getString(R.string.toPPtouch));
            } else{
                becomeDoc.setText(getResources().getString(R.string.toDoctor));
            }

            // Every row and the profile area get the same listener, so a new row only needs a
            // matching case in onClick.
            tr_updatVersion.setOnClickListener(this);
            tr_becomeDoc.setOnClickListener(this);
            tr_changeStyle.setOnClickListener(this);
            tr_changelanguage.setOnClickListener(this);
            tr_AlterPsd.setOnClickListener(this);
            tr_chageUser.setOnClickListener(this);
            tr_QRCode.setOnClickListener(this);
            tr_ExistSystem.setOnClickListener(this);
            tr_help.setOnClickListener(this);

            tr_AbloutUs.setOnClickListener(this);
            tr_testStart.setOnClickListener(this);
            tr_testStop.setOnClickListener(this);
            llPersonInfo.setOnClickListener(this);
            context = this;

            // A CurUserType of 0 shows getUserName; any other value shows getName.
            userInfo = UserCahche.Instance.getInfo();
            if (PtouchApplication.CurUserType == 0)
                ((TextView) findViewById(R.id.tv_my_name)).setText(userInfo.getUserName());
            else
                ((TextView) findViewById(R.id.tv_my_name)).setText(userInfo.getName());

        } catch (Exception e) {
            ToastUtil.textToastBottom(context, "" + e.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Reloads the avatar bytes on every resume, so a new avatar in the cache appears without
     * recreating the activity. Any exception, such as missing bytes, is ignored and the previous
     * image stays.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            byte[] avator = UserCahche.Instance.getAvator();
            userBitmap = BitmapFactory.decodeByteArray(avator, 0, avator.length);
            userIMG.setImageBitmap(ImgUtil.toRoundBitmap(userBitmap));
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        // Each case matches a view id registered in onCreate; unknown ids fall to the default and
        // do nothing.
        switch (v.getId()) {
         //更新版本
            case R.id.tr_updateVersion:
                try {
                    new StartAsyncTask(this, new StartAsyncTask.IStartAsyncTask() {
                        @Override
                        public Object onExecute(Object... params) throws Exception {
                            // Sends an empty POST body to the update-check URL and uses the
                            // returned text twice, first for its error code and then as version
                            // info.
                            String res = httpUtil.sendPost(appParameter.CLIENTUPDATECHECK_URL, "");

                            // A nonzero error code is turned into an exception, so the failure is
                            // reported through onException and onFinish never sees a bad response.
                            ErrCodeInfo errorCode = HttpUtil.errAnalysis(res);
                            if (errorCode.getErrCode() != 0) {
                                throw new Exception(errorCode.toString());
                            }

                            serviceVersionInfo = new Gson().fromJson(res, ApkVersionInfo.class); //获取更新的内容
                            //当前使用版本信息
                            currentVersionInfo = PtouchApplication.apkVersionInfo; //本地安装的版本号

                            // Both versions go back in one table keyed by name; onFinish reads
                            // them with the same two keys, so the key strings must stay identical
                            // in both places.
                            Hashtable<String, Object> table = new Hashtable<String, Object>();
                            table.put("serviceVersionInfo", serviceVersionInfo); //最新版本
                            table.put("currentVersionInfo", currentVersionInfo); //当前版本

                            return table;
                        }

                        @Override
                        public void onException(String ex) {
                            ToastUtil.textToastBottom(context, "" + ex, Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onFinish(Object res) {
                            // The cast holds because both values put into the table are
                            // ApkVersionInfo objects.
                            Hashtable<String, ApkVersionInfo> retValue = (Hashtable<String, ApkVersionInfo>) res;

                            serviceVersionInfo = retValue.get("serviceVersionInfo");
                            currentVersionInfo = retValue.get("currentVersionInfo");

                            // A newer server code opens the update dialog only when no download is
                            // under way. When app.isDownload() is true, a toast says an update is
                            // already in progress and no dialog is shown.
                            if (serviceVersionInfo.getVersionCode() > currentVersionInfo.getVersionCode()) {
                                if (!app.isDownload()) {
                                    String remarkNew = serviceVersionInfo.getRemark();
                                    //对更新的描述进行处理 换行显示
                                    String remarkTip = "";
                                    if (remarkNew != null && remarkNew.length() > 0) {
                                        // The remark is split on the literal text "&#160", and
                                        // each piece goes on its own line with one newline in
                                        // front. For example, "a&#160b" becomes "\na\nb\n".
                                        String[] remarkTemp = remarkNew.split("&#160");
                                        for (int i = 0; i < remarkTemp.length; i++) {
                                            remarkTip += remarkTemp[i] + "\n";
                                        }
                                        remarkTip = "\n" + remarkTip;
                                    }

                                    // A missing or empty remark leaves remarkTip empty, and the
                                    // updateRead string is shown in its place.
                                    if (remarkTip.equals("")) {
                                        remarkTip = context.getResources().getString(R.string.updateRead);
                                    }

                                    // The positive button checks the network and then starts the
                                    // download activity; the negative button only dismisses the
                                    // dialog.
                                    DialogUtil.ShowDialog(context, getResources().getString(R.string.system_update_msg), remarkTip,
                                            getString(R.string.downLoadVersion), getString(R.string.nextDownload), 18, true, new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    //判断是否有网络
                                                    if (!NetworkUtil.isNetworkConnected()) {
                                                        ToastUtil.textToastBottom(context, getString(R.string.netLinkException), Toast.LENGTH_SHORT);
                                                        return;
                                                    }
                                                    //跳到系统通知下载
                                                    Intent intent = new Intent(context, NotificationUpdateActivity.class);

                                                    // The title, URL and file name are passed through
                                                    // static fields instead of intent extras. The file
                                                    // name is the server's versionName plus ".apk", so a
                                                    // versionName of 2.1 gives "2.1.apk".
                                                    PtouchApplication.downTitle = context.getResources().getString(R.string.system_down_title);
                                                    PtouchApplication.downUrl = serviceVersionInfo.getUrl();
                                                    PtouchApplication.downSaveFileName = serviceVersionInfo.getVersionName() + ".apk";

                                                    context.startActivity(intent);

                                                    // Setting the flag after starting the download makes
                                                    // later update or install clicks skip their dialogs
                                                    // while it stays true.
                                                    PtouchApplication.getInstance().setDownload(true);
                                                }

                                            }, new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                } else {
                                    ToastUtil.textToastBottom(context, "" + getResources().getString(R.string.updatingVersion), Toast.LENGTH_SHORT);
                                }
                            }

                            // Example: a server code of 12 against a local code of 10 sets the
                            // label to the downloadNewVersion text followed by 12, then returns
                            // before the other label can be written.
                            if (serviceVersionInfo != null &&
                                    serviceVersionInfo.getVersionCode() > currentVersionInfo.getVersionCode()) {
                                tvUpdate.setText(getResources().getString(R.string.downloadNewVersion) + serviceVersionInfo.getVersionCode());
                                return;
                            }

                            // Otherwise the label shows isNewVersion followed by a version code.
                            // If the server reported 0, the local apkVersionInfo code is shown
                            // instead. For example, server 0 and local 10 show 10, and server 10
                            // and local 10 show 10.
                            tvUpdate.setText(getResources().getString(R.string.isNewVersion) +
                                    (serviceVersionInfo.getVersionCode() == 0.0f ? PtouchApplication.apkVersionInfo : serviceVersionInfo).getVersionCode());
                        }
                    }).executeOnExecutor(StartAsyncTask.exec);
                } catch (Exception e) {
                    ToastUtil.textToastBottom(context, "" + e.getMessage(), Toast.LENGTH_SHORT);
                }
                break;
            //成为医生
            case R.id.tr_become_doc:   //成为医生
                //如果已安装医生端 直接启动医生端程序
                if (appExist()) {
                    try {
                        //拿到将要启动的程序包名及主Activity名
                        PackageInfo doctorPackage;
                        // Looks up the installed package, then asks the package manager for its
                        // MAIN/LAUNCHER activities so the entry activity's class name can be
                        // found.
                        doctorPackage = getPackageManager().getPackageInfo("com.pptouch", 0);
                        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
                        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        resolveIntent.setPackage(doctorPackage.packageName);
                        List<ResolveInfo> apps = getPackageManager().queryIntentActivities(resolveIntent, 0);
                        // Only the first launcher activity returned is used.
                        ResolveInfo ri = apps.iterator().next();
                        if (ri != null) {
                            if (isRunning(context, "com.pptouch")) {  //该程序已在运行
                                isFirstRunnning = true;
                            }
                            // Both branches start the same package and class in a new task. The
                            // only difference is that the branch for the not-running case also
                            // sets ACTION_MAIN on the intent.
                            if (isFirstRunnning && isRunning(context, "com.pptouch")) {
                                String pkg = ri.activityInfo.packageName;
                                String cls = ri.activityInfo.name;
                                ComponentName componentName = new ComponentName(pkg, cls);
                                Intent launchIntent = new Intent();
                                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                // FLAG_ACTIVITY_NEW_TASK puts the other package's activity in a
                                // task of its own instead of on top of this activity's task.
                                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                launchIntent.setComponent(componentName);
                                startActivity(launchIntent);
                            } else {
                                String pkg = ri.activityInfo.packageName;
                                String cls = ri.activityInfo.name;
                                Intent launchIntent = new Intent();
                                launchIntent.setAction(Intent.ACTION_MAIN);
                                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                launchIntent.setComponent(new ComponentName(pkg, cls));
                                startActivity(launchIntent);
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else { //医生端软件未安装 提示下载医生端软件
                    // While a download is under way this click does nothing at all, unlike the
                    // update check, which shows a toast in that case.
                    if (!app.isDownload()) {
                        DialogUtil.ShowDialog(context, getResources().getString(R.string.loadPPtouchTitle),
                                getResources().getString(R.string.loadPPtouchMes),
                                getResources().getString(R.string.startDownload),
                                getResources().getString(R.string.nextDownload), 18, true, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (!NetworkUtil.isNetworkConnected()) {
                                            ToastUtil.textToastBottom(context,
                                                    getString(R.string.netLinkException), Toast.LENGTH_SHORT);
                                            return;
                                        }
                                        Intent intent = new Intent(context, NotificationUpdateActivity.class);
                                        PtouchApplication.downTitle = context.getResources().getString(R.string.loadPPtouchTitle);
                                        // Uses a fixed download URL from AppParameter; the file
                                        // name is the loadPPtouchName string plus ".apk".
                                        PtouchApplication.downUrl = appParameter.DOCTOR_DOWNLOAD_URL;
                                        PtouchApplication.downSaveFileName = getResources().getString(R.string.loadPPtouchName) + ".apk";
                                        context.startActivity(intent);
                                        app.setDownload(true);
                                    }

                                }, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                }
                break;
            case R.id.llEditUserMessage:  //修改个人信息
                // Opens the profile editor. FLAG_ACTIVITY_NEW_TASK is set on this intent only, and
                // the other rows start their activities plainly.
                Intent intent = new Intent(context, MyInfoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.tr_AlterPsd://修改密码
                startActivity(new Intent(context, AlterPsdActivity.class));
                break;
            case R.id.tr_changeUser:// 切换用户
                // After the user confirms, the token is cleared, then the caches are emptied and
                // the server is closed, and only then is the login screen opened with AutoLogin
                // false and clear true, so the login screen starts with no session.
                DialogUtil.ShowDialog(context, getResources().getString(R.string.sureToExistCurrentUser),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                PtouchApplication.Token = null;
                                BaseCahche.clear();
                                PtouchApplication.closeServer();
                                startActivity(new Intent(MyActivity.this, LoginActivity.class).putExtra("AutoLogin", false).putExtra("clear", true));
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                break;
            case R.id.tr_change_language://修改语言
                // The position of each entry in this array is the number that gets saved, with 0
                // meaning follow the system. Reordering or inserting entries changes what
                // already-saved values select.
                String items[] = {
                        getResources().getString(R.string.withSystem), //跟随系统
                        getResources().getString(R.string.simpleChinese), //简体
                        getResources().getString(R.string.traditionalChinese),
                        getResources().getString(R.string.english),
                        getResources().getString(R.string.japanese),
                        getResources().getString(R.string.Italiano),
                        getResources().getString(R.string.French),
                        getResources().getString(R.string.Spanish),
                        getResources().getString(R.string.German)};

                // The saved index is stored as a string under "Language"/"sort", and "0" is the
                // default when nothing has been saved yet.
                String language = FileUtil.getPreferencesString("Language", "sort", "0");
                int selectItem = Integer.parseInt(language);

                mSingleChoiceDialog = DialogUtil.ShowListDialog(
                        MyActivity.this,
                        getResources().getString(R.string.langChange),
                        items,
                        selectItem,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The chosen index is saved twice, as a string in the "Language"
                                // preferences and as the int "switch_language" through SpUtils.
                                // Then configLan is called and SectionActivity is started with
                                // styleChange set to true.
                                int selectItem = mSingleChoiceDialog.getSelectItem();
                                FileUtil.setPreferencesString("Language", "sort", selectItem + "");
                                mSingleChoiceDialog.dismiss();
                                SpUtils.putInt(MyActivity.this, "switch_language", selectItem);
                                app.configLan();
                                Intent sectionMain = new Intent();
                                sectionMain.setClass(PtouchApplication.getInstance().getApplicationContext(), SectionActivity.class);
                                sectionMain.putExtra("styleChange",true);
                                startActivity(sectionMain);
                            }
                        });
                mSingleChoiceDialog.show();
                break;
                case R.id.tr_change_style: //修改主题风格
                    final String[] styleNames = new String[]{getResources().getString(R.string.blueStyle), getResources().getString(R.string.redStyle)};
                    // Only a stored "0" selects the first style; any other stored value, such as
                    // "1", selects index 1.
                    int selected = FileUtil.getPreferencesString("themeStyle", "theme", "0").equals("0") ? 0 : 1;
                    mSingleChoiceDialog = DialogUtil.ShowListDialog(
                            MyActivity.this,
                            getResources().getString(R.string.changeStyle),
                            styleNames,
                            selected,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mSingleChoiceDialog.dismiss();
                                    int select = mSingleChoiceDialog.getSelectItem();
                                    // The loop saves and restarts only when the selection matches
                                    // index 0 or 1; a selection outside that range saves nothing
                                    // and starts nothing.
                                    for (int i = 0; i < styleNames.length; i++) {
                                        if (i == select) {
                                            FileUtil.setPreferencesString("themeStyle", "theme", i + "");
                                            Intent sectionMain = new Intent();
                                            sectionMain.setClass(PtouchApplication.getInstance().getApplicationContext(),
                                                    SectionActivity.class);
                                            sectionMain.putExtra("styleChange",true);
                                            startActivity(sectionMain);
                                            break;
                                        }
                                    }
                                }
                            });
                    mSingleChoiceDialog.show();
                break;
            // Sends the test-start command as JSON to the device-control URL. The JSON holds the
            // session token, the current device's OpenID, Cmd CMD_JobTest and Para START.
            case R.id.tr_testStart: //试打开始
                new StartAsyncTask(this, new StartAsyncTask.IStartAsyncTask() {

                    @Override
                    public Object onExecute(Object... params) throws Exception {
                        Hashtable<String, Object> table = new Hashtable<String, Object>();
                        table.put("Token", PtouchApplication.Token);
                        table.put("OpenID", DevicesCache.Instance.getCurDevice().getOpenID());
                        table.put("Cmd", "CMD_JobTest");
                        table.put("Para", "START");
                        return httpUtil.safetySendPost(appParameter.DEVCTRL_URL, new Gson().toJson(table));
                    }

                    @Override
                    public void onException(String ex) {
                        ToastUtil.textToastBottom(context, "" + ex, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onFinish(Object res) {
                        // Success gives no feedback; only a nonzero error code in the reply is
                        // shown as a toast.
                        ErrCodeInfo errorCode = HttpUtil.errAnalysis((String) res);
                        if (errorCode.getErrCode() != 0) {
                            ToastUtil.textToastBottom(context, errorCode.toString(), Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                }).executeOnExecutor(StartAsyncTask.exec);
                break;
            // Same request as the test-start case, but with Para set to PASS.
            case R.id.tr_testStop://试打结束
                new StartAsyncTask(this, new StartAsyncTask.IStartAsyncTask() {

                    @Override
                    public Object onExecute(Object... params) throws Exception {
                        Hashtable<String, Object> table = new Hashtable<String, Object>();
                        table.put("Token", PtouchApplication.Token);
                        table.put("OpenID", DevicesCache.Instance.getCurDevice().getOpenID());
                        table.put("Cmd", "CMD_JobTest");
                        table.put("Para", "PASS");
                        return httpUtil.safetySendPost(appParameter.DEVCTRL_URL, new Gson().toJson(table));
                    }

                    @Override
                    public void onException(String ex) {
                        ToastUtil.textToastBottom(context, "" + ex, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onFinish(Object res) {
                        // As with test start, only a failing error code produces a toast.
                        ErrCodeInfo errorCode = HttpUtil.errAnalysis((String) res);
                        if (errorCode.getErrCode() != 0) {
                            ToastUtil.textToastBottom(context, errorCode.toString(), Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                }).executeOnExecutor(StartAsyncTask.exec);
                break;
            case R.id.tr_Scan_QR_code://扫描二维码
                // Opens the QR capture activity with request code 100. FLAG_ACTIVITY_CLEAR_TOP
                // removes any activities above an existing instance of it in the task.
                Intent openCameraIntent = new Intent();
                openCameraIntent.setClass(this, MipcaActivityCapture.class);
                openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivityForResult(openCameraIntent, 100);
                break;
            case R.id.tr_existSystem://退出系统
                // Asks for confirmation, then calls PtouchApplication.exitApplication; cancelling
                // only closes the dialog.
                DialogUtil.ShowDialog(context, getResources().getString(R.string.sureToExist),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                PtouchApplication.exitApplication();
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                break;

            case R.id.tr_abloutUs: //关于我们
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.tr_help: //帮助
                startActivity(new Intent(this, HelperActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 检测指定包名的程序是否同时位于某个运行中Task的栈顶和栈底
     */
    public boolean isRunning(Context context, String activity) {

        // Checks at most 100 running tasks. The parameter named activity is compared with package
        // names, and a task matches only when both its top and base activities belong to that
        // package.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfos) {
            if (runningTaskInfo.topActivity.getPackageName().equals(activity) &&
                    runningTaskInfo.baseActivity.getPackageName().equals(activity)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 检测医生端是否已安装
     */
    public boolean appExist() {
        // Returns false only when the package manager throws NameNotFoundException for the
        // hard-coded package; in that case the stack trace and a message are printed first.
        PackageInfo packageInfo;
        try {
            packageInfo = getPackageManager().
                    getPackageInfo("com.pptouch", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
            System.out.println("没有找到对应软件");
        }
        return packageInfo != null;
    }

    @Override
    public void onBackPressed() {
        // Starts the home screen in a new task instead of calling super, so back leaves this
        // activity alive in its task rather than finishing it.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
    }

}
