/*
 * Collects a username and password, or reuses those saved in the "remember" preferences, and logs
 * in on a background StartAsyncTask. onCreate reads the "clear" and "AutoLogin" extras before
 * initView, because initView uses them to wipe saved values and to decide whether to log in at
 * once. startLogin copies the fields into PtouchApplication's static CurUser, CurUserPsd and
 * CurUserType, which onExecute then sends. When the error code is zero it writes them back to
 * preferences and fills several caches, and onFinish starts two services and opens
 * SectionActivity.
 */
package com.dalbetra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galronia.weishibao.R;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.bean.LogParas;
import com.dalbetra.cache.DevicesCache;
import com.dalbetra.cache.PetBreedListCache;
import com.dalbetra.cache.UserCahche;
import com.dalbetra.notification.PushService;
import com.dalbetra.service.RegisterService;
import com.dalbetra.task.StartAsyncTask;
import com.dalbetra.utils.HttpUtil;
import com.dalbetra.utils.NetworkUtil;
import com.dalbetra.utils.ToastUtil;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

	private  final String TAG="LoginActivity";
	/**
	 * Type 0 logs in with username and password; any other type logs in through the LogParas form
	 * that takes no password.
	 */
	private  final int DEFAULTUSERTYPE=0;
	private  Button bt_log;						//登陆按钮
	private  Button bt_reg;						//注册按钮
	private  Button bt_findPSW;					//忘记密码
	private Context mContext;
	private  EditText et_username;
	private  EditText et_password;
	private  SharedPreferences sharedPreferences;
	/**
	 * Static, so one HttpUtil is shared by every instance of this screen.
	 */
	private  static HttpUtil httpUtil = new HttpUtil();
	/**
	 * Defaults to true when the extra is absent, so a plain launch with saved credentials logs in
	 * without a tap.
	 */
	private boolean autoLogin;		//是否启动后自动登录
	private boolean clearInfo=false;//是否清空密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.activity_login);
		mContext=this;
		// Only warns; the login attempt still goes ahead, and a failure then shows through
		// onException.
		if(!NetworkUtil.isNetworkConnected()){
			ToastUtil.showToast(mContext, getString(R.string.netLinkException), ToastUtil.LENGTH_LONG);
		}
		//获取清空密码选项
		clearInfo=getIntent().getBooleanExtra("clear",false);
		//获取是否自动登录选项
		autoLogin=getIntent().getBooleanExtra("AutoLogin",true);
		initView();
        // The Done key on the password field hides the keyboard and logs in the same way as the
        // login button.
        et_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    //收起软键盘并登录
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                     imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					startLogin(DEFAULTUSERTYPE);
                    return true;
                }

                // Returning false leaves other editor actions to their default handling.
                return false;
            }
        });
	}

	private  void initView(){
		try {
			// This file holds the userName, passWord and userType keys that startLogin writes
			// after a successful login.
			sharedPreferences = getSharedPreferences("remember",
					Activity.MODE_PRIVATE);

            et_username = (EditText) findViewById(R.id.et_username);
            et_password = (EditText) findViewById(R.id.et_password);
            bt_log = (Button) findViewById(R.id.bt_login);
            bt_reg = (Button) findViewById(R.id.bt_register);
            bt_findPSW = (Button) findViewById(R.id.bt_findPSW);
            bt_log.setOnClickListener(this);
            bt_reg.setOnClickListener(this);
            bt_findPSW.setOnClickListener(this);

            // Clearing runs before the reads below, so with "clear" true they get empty strings
            // and type 0, and no auto login happens.
            if(clearInfo&&(sharedPreferences!=null)){
                sharedPreferences.edit().clear().commit();
            }

            if(sharedPreferences!=null){
                String username = sharedPreferences.getString("userName", "");
                String password = sharedPreferences.getString("passWord", "");
                int userType=sharedPreferences.getInt("userType", DEFAULTUSERTYPE);

                // For the default type, both saved strings must be non-empty; a saved user with an
                // empty password fills nothing and skips auto login.
                if(userType==DEFAULTUSERTYPE){
                    if (!username.equals("") && !password.equals("")) {
                        et_username.setText(username);
                        et_password.setText(password);

                        if(autoLogin){
                            startLogin(DEFAULTUSERTYPE);
                        }
                    }
                }else {
                    // Other types log in with PtouchApplication.CurUserType rather than the saved
                    // userType, and the fields are not filled.
                    if(autoLogin){
                        startLogin(PtouchApplication.CurUserType);
                    }
                }
            }
		}catch(Exception ex) {
			// Appending "" turns a null message into the text "null" instead of passing null.
			ToastUtil.textToastBottom(this, ex.getMessage() + "", ToastUtil.LENGTH_SHORT);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.bt_login:
                startLogin(DEFAULTUSERTYPE);
                break;
            case R.id.bt_register:
                Intent intent_reg = new Intent(LoginActivity.this, RegisterAvtivity.class);
                // Request code 1111 is matched in onActivityResult to copy the new account back.
                startActivityForResult(intent_reg, 1111);
                break;
            case R.id.bt_findPSW:
                Intent intent_findPSW = new Intent(LoginActivity.this, ForgetPsdActivity.class);
                startActivity(intent_findPSW);
				break;
            default:
                break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // A cancelled registration leaves the fields as they were.
	    if(resultCode!=RESULT_OK)
	        return;
	    switch(requestCode){
	    case 1111:
	        // Only fills the fields; the user still has to press login.
	        et_username.setText(data.getStringExtra("name"));
            et_password.setText(data.getStringExtra("pwd"));
	        break;
	    }
	}

	/**
	 * For the default type, the trimmed fields go into the statics and an empty value stops here
	 * with a toast; other types reuse whatever the statics already hold.
	 */
	private void startLogin(int userType){
		if(userType==DEFAULTUSERTYPE) {
			PtouchApplication.CurUser = et_username.getText().toString().trim();
			PtouchApplication.CurUserPsd = et_password.getText().toString().trim();
			PtouchApplication.CurUserType=DEFAULTUSERTYPE;
			if (TextUtils.isEmpty(PtouchApplication.CurUser) || TextUtils.isEmpty(PtouchApplication.CurUserPsd)) {
				ToastUtil.textToastBottom(this, getResources().getString(R.string.UsernameOrPasswordCannotNull) + "", ToastUtil.LENGTH_SHORT);
				return;
			}
		}
		new StartAsyncTask(this,new StartAsyncTask.IStartAsyncTask() {

			@Override
			public Object onExecute(Object... args) throws Exception {
				ErrCodeInfo resultInfo=null;
				if(userType==DEFAULTUSERTYPE) {
					resultInfo = HttpUtil.errAnalysis(httpUtil.toLogin(new LogParas(PtouchApplication.CurUser,
							PtouchApplication.CurUserPsd,PtouchApplication.CurUserType)));
				}else
					resultInfo = HttpUtil.errAnalysis(httpUtil.toLogin(new LogParas(PtouchApplication.CurUser,
							PtouchApplication.CurUserType)));
				// Only error code 0 counts as success; otherwise the throw carries resultInfo's
				// text to onException, so nothing is saved and no navigation happens.
				if (0 == resultInfo.getErrCode()) {
					//登录成功后保存账号信息
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("userName", PtouchApplication.CurUser);
					editor.putString("passWord", PtouchApplication.CurUserPsd);
					editor.putInt("userType", PtouchApplication.CurUserType);
					editor.commit();
				} else {
					throw new Exception(resultInfo.toString());
				}
				// Each cache fetch has its own try, so one failure stops neither the others nor
				// the login; the breed list uses PtouchApplication.Token as it stands at this
				// point.
				try { DevicesCache.Instance.getDeviceList();} catch (Exception e) { }
	            try { UserCahche.Instance.getInfo();} catch (Exception e) { }
  	            try { UserCahche.Instance.getAvator();} catch (Exception e) { }
  	            try{PetBreedListCache.Instance.getPetBreedList(PtouchApplication.Token);} catch (Exception e) { }
				return null;
			}

			@Override
			public void onFinish(Object result) {
				try{
                    // Starts PushService and RegisterService before opening SectionActivity.
                    Intent pushIntent = new Intent(LoginActivity.this, PushService.class);
                    startService(pushIntent);

                    Intent registerIntent = new Intent(LoginActivity.this, RegisterService.class);
                    startService(registerIntent);

                    Intent intent = new Intent(LoginActivity.this, SectionActivity.class);
                    startActivity(intent);
                    // Finishing removes this screen, so back from SectionActivity does not return
                    // to login.
                    finish();
				}catch(Exception ex){
					ToastUtil.textToastBottom(mContext, ex.getMessage()+"", ToastUtil.LENGTH_SHORT);
				}
			}

			@Override
			public void onException(String msg) {
				ToastUtil.textToastBottom(mContext, msg+"", ToastUtil.LENGTH_SHORT);
			}
		}).executeOnExecutor(StartAsyncTask.exec);
	}

	@Override
	public void onBackPressed() {
		// Back calls PtouchApplication.bpExit instead of the default finish.
		PtouchApplication.bpExit();
	}
}
