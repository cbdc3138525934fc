/*
 * Asks the server to reset a forgotten password for a given email address. onCreate applies the
 * theme and removes the title bar before inflating the layout, then routes both buttons to the one
 * onClick. The commit branch checks the address locally, posts it on StartAsyncTask's executor and
 * reports the server's answer in a dialog. A success dialog closes the screen when dismissed; an
 * error dialog leaves it open for another try.
 */
package com.dalbetra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.task.StartAsyncTask;
import com.dalbetra.utils.DialogUtil;
import com.dalbetra.utils.HttpUtil;
import com.dalbetra.utils.ThemeUtil;
import com.dalbetra.utils.ToastUtil;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 忘记密码：
 *    1、提交邮箱以重置密码
 *
 */
public class ForgetPsdActivity extends Activity implements View.OnClickListener {
    private final String Tag="ForgetPsdActivity";
    private Context mContext;
    Button btnBack,btnCommit;
    private HttpUtil httpUtil=new HttpUtil();
    private Gson gson=new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, so keep this order when editing
        // onCreate.
        ThemeUtil.changeToTheme(this);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏

        setContentView(R.layout.activity_forget_psd);

        //功能键的点击监听
        btnBack = (Button)findViewById(R.id.btnForgotBack);
        btnCommit = (Button)findViewById(R.id.btnForgotCommit);

        btnBack.setOnClickListener(this);
        btnCommit.setOnClickListener(this);

        mContext = this;
    }


    @Override
    public void onClick(View v) {
        try{
            switch (v.getId()){
                case R.id.btnForgotBack:{
                    finish();
                    break;
                }
                case R.id.btnForgotCommit:{
                    // The address is not trimmed, so a leading or trailing space makes the pattern
                    // below fail.
                    String strMail = ((EditText)findViewById(R.id.edtUserPsdAfterConfirm)).getText().toString();
                    if(strMail.isEmpty()){
                        ToastUtil.showToast(mContext,getString(R.string.inputMail),ToastUtil.LENGTH_SHORT);
                        return ;
                    }

                    // Same pattern as EditUserInfoActivity.isEmail; an address that fails it only
                    // shows the rgInputRightMail toast and never reaches the server.
                    Pattern pattern = Pattern
                            .compile("^([a-zA-Z0-9_\\-\\.+]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$");
                    Matcher matcher = pattern.matcher(strMail);

                    if(!matcher.matches()){
                        ToastUtil.showToast(mContext,getString(R.string.rgInputRightMail),ToastUtil.LENGTH_SHORT);
                        return ;
                    }

                    // Final copy so the anonymous task can read it on its background thread.
                    final String email = strMail;

                    new StartAsyncTask(this,new StartAsyncTask.IStartAsyncTask() {
                        @Override
                        public Object onExecute(Object... params) throws Exception {
                            // Gson turns this into a one-key JSON object with key "Email" and the
                            // typed address as its value.
                            Hashtable hashtable=new Hashtable();
                            hashtable.put("Email", email);
                            String jsonSend= gson.toJson(hashtable);
                            // Uses sendPost rather than the safetySendPost used for profile
                            // updates, and the body carries no token.
                            return httpUtil.sendPost(new AppParameter().FINDPASSWORD_URL, jsonSend);
                        }

                        @Override
                        public void onFinish(Object result) {
                            ErrCodeInfo errCodeInfo = HttpUtil.errAnalysis((String)result);
                            // Only error code 0 leads to the dialog whose OK button finishes the
                            // activity.
                            if(errCodeInfo.getErrCode() == 0){

                                DialogUtil.showDialog(mContext, getResources().getString(R.string.succedFindPsd), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                            }else {
                                DialogUtil.showDialog(mContext, errCodeInfo.toString(), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onException(String msg) {
                            ToastUtil.textToastBottom(mContext,""+msg,ToastUtil.LENGTH_SHORT);
                        }
                    }).executeOnExecutor(StartAsyncTask.exec);
                    break;
                }
            }

        }catch (Exception ex){
            // Exceptions thrown synchronously in onClick become a toast with their message.
            ToastUtil.textToastBottom(mContext,""+ex.getMessage(),ToastUtil.LENGTH_SHORT);
        }
    }

    @Override
    public void onBackPressed() {
        // Back only closes this screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
