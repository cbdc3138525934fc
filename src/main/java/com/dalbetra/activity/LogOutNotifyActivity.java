/*
 * Tells the user they have been taken offline at the current time, and lets them either exit to
 * the login screen or log in again. onCreate formats the time, calls PtouchApplication.closeServer
 * and opens a dialog. Both dialog buttons drop the token and clear BaseCahche before starting
 * LoginActivity, each with different extras. Back presses are ignored, so the user leaves through
 * one of the buttons.
 */
package com.dalbetra.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.Time;

import com.galronia.weishibao.R;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.cache.BaseCahche;
import com.dalbetra.utils.DialogUtil;
import com.dalbetra.utils.ToastUtil;

public class LogOutNotifyActivity extends BaseActivity {
    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_log_out_notify);

        mContext = this;

        try{
            // The notice gives China Standard Time (UTC+8). Time knows no "GMT+8" id and would
            // fall back to GMT, so the zone is named by its region.
            Time today = new Time("Asia/Shanghai");
            today.setToNow();
            String minuteText ="";
            int min = today.minute;
            // Minutes are padded to two digits but the hour is not, so 9 hours and 5 minutes shows
            // as "9:05".
            if(min< 10){
                minuteText="0"+min;
            }else{
                minuteText=min+"";
            }
            String loginOutTime = today.hour+":"+minuteText ;

            // Runs before the dialog is built, so it has already happened whichever button is
            // chosen.
            PtouchApplication.closeServer();

            DialogUtil.ShowDialog(mContext,getResources().getString(R.string.loginOut),getResources().getString(R.string.offline1) + loginOutTime + getResources().getString(R.string.offline2),getResources().getString(R.string.loginExit),getResources().getString(R.string.relogin),22f,false,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // This button passes AutoLogin false plus clear true to LoginActivity
                            // and does not finish this activity.
                            PtouchApplication.Token = null;
                            BaseCahche.clear();
                            LogOutNotifyActivity.this.startActivity(new Intent(LogOutNotifyActivity.this, LoginActivity.class)
                                    .putExtra("AutoLogin", false).putExtra("clear",true));
                        }
                    },
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // This button asks LoginActivity to log in automatically and then
                            // finishes this screen.
                            PtouchApplication.Token = null;
                            BaseCahche.clear();
                            LogOutNotifyActivity.this.startActivity(new Intent(LogOutNotifyActivity.this, LoginActivity.class)
                                    .putExtra("AutoLogin", true));
                            finish();
                        }
                    }
                    );
        }catch (Exception ex){
            ToastUtil.textToastBottom(mContext,ex.getMessage(),ToastUtil.LENGTH_SHORT);
        }
        // The colour 0x0000ff00 has an alpha of zero, so the window background is fully
        // transparent behind the dialog.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x0000ff00));


    }

    /**
     * Left empty, so the back key does nothing on this activity.
     */
    @Override
    public void onBackPressed() {

    }

}
