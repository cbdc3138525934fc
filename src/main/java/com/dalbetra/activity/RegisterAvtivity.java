/*
 * Runs the registration screen: it fetches a verification image on start, checks the form fields
 * one at a time, and posts the registration as JSON. onCreate builds the views and the shared Gson
 * and HttpUtil, then calls refreshRegCode. Both network calls run through StartAsyncTask on its
 * shared exec executor and report back through the onFinish and onException callbacks. Any server
 * error fetches a fresh image. On success the username and password are returned to the caller as
 * the activity result, and the screen closes once the confirmation dialog is dismissed.
 */
package com.dalbetra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.bean.RegisterInfo;
import com.dalbetra.task.StartAsyncTask;
import com.dalbetra.utils.DialogUtil;
import com.dalbetra.utils.Encrypt;
import com.dalbetra.utils.HttpUtil;
import com.dalbetra.utils.ThemeUtil;
import com.dalbetra.utils.ToastUtil;
import com.widget.time.WheelMain;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册界面
 */
public class RegisterAvtivity extends Activity implements OnClickListener {
	private static final String TAG=RegisterAvtivity.class.getSimpleName();
	private EditText et_name, et_psw, et_againpsw, et_email, et_regCode;
	private Button btn_register;
	private Button btback;
	private ImageView ivRegCode;
	//内容值
	private Context mContext;
	private Gson gson;
	//工具类
	private HttpUtil httpUtil;
	/**
	 * Supplies the two endpoints used here: REGVERIFYCODE for the image and REGISTER_URL for the
	 * post.
	 */
	private AppParameter appParameter = new AppParameter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.changeToTheme(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		WheelMain.setSTART_YEAR(1900);
		initView();
		// initView must run first because it creates httpUtil and ivRegCode. mContext must be set
		// before refreshRegCode because the task callbacks toast through it.
		mContext = this;
		refreshRegCode();
	}
	//刷新验证图片
	private void refreshRegCode() {
		// Fetches the verification image with a GET; it is called on start, on image tap and after
		// every failed registration.
		new StartAsyncTask(this, new StartAsyncTask.IStartAsyncTask() {
			@Override
			public void onFinish(Object obj) {
				// obj is the byte array returned by onExecute. The typed code is cleared because
				// it belonged to the previous image.
				byte[] res = (byte[]) obj;
				Bitmap bitmap = BitmapFactory.decodeByteArray(res, 0, res.length);
				ivRegCode.setImageBitmap(bitmap);
				et_regCode.setText("");
			}

			@Override
			public Object onExecute(Object... params) throws Exception {
				return httpUtil.sendGet(appParameter.REGVERIFYCODE);
			}

			@Override
			public void onException(String message) {
				ToastUtil.textToastBottom(mContext, message, Toast.LENGTH_SHORT);
			}
		}).executeOnExecutor(StartAsyncTask.exec);
	}
	//初始化控件
	private void initView() {
		gson = new Gson();
		httpUtil = new HttpUtil();
		et_name = (EditText) findViewById(R.id.edtRegUsername);
		et_name.setHint(getResources().getString(R.string.rgUserName) + "," + getResources().getString(R.string.registUserID));
		et_psw = (EditText) findViewById(R.id.edtRegPassword);
		et_psw.setHint(getResources().getString(R.string.btRegisterPsd) + getResources().getString(R.string.regLimit));
		et_againpsw = (EditText) findViewById(R.id.edtRegPasswordConfirm);
		et_againpsw.setHint(getResources().getString(R.string.btRegisterPsdAgain) + getResources().getString(R.string.regLimit));
		et_email = (EditText) findViewById(R.id.edtRegEmail);
		et_regCode = (EditText) findViewById(R.id.edtRegCode);
		btn_register = (Button) findViewById(R.id.btnRegRegistry);
		btback = (Button) findViewById(R.id.btRegistBack);
		ivRegCode = (ImageView)findViewById(R.id.iv_regVerifyCodeIMG);
		ivRegCode.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		btback.setOnClickListener(this);
	}
	//添加点击监听事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnRegRegistry:
				// The checks run in a fixed order: name, password, confirmation, email, code. The
				// first failure shows a toast, turns that field red and returns without sending.
				// Each field that passes is reset to white, which clears red left from an earlier
				// attempt.
				String userName = et_name.getText().toString().trim();
				// Name and password must each be 6 to 32 characters long.
				if(TextUtils.isEmpty(userName) || et_name.getText().length() < 6 || et_name.getText().length() > 32 ){
					ToastUtil.textToastBottom(mContext,getResources().getString(R.string.rgInputRightUserName),Toast.LENGTH_SHORT);
					et_name.setTextColor(Color.RED);
					return ;
				}else {
					et_name.setTextColor(Color.WHITE);
				}
				String userPsw = et_psw.getText().toString().trim();
				if(TextUtils.isEmpty(userPsw) || et_psw.getText().length() < 6 || et_psw.getText().length() > 32 ){
					ToastUtil.textToastBottom(mContext,getResources().getString(R.string.rgInputRightPsd),Toast.LENGTH_SHORT);
					et_psw.setTextColor(Color.RED);
					return ;
				}else{
					et_psw.setTextColor(Color.WHITE);
				}
				String againPsw = et_againpsw.getText().toString();
				// The confirmation must equal the password text exactly, including surrounding
				// spaces.
				if(!againPsw.equals(et_psw.getText().toString())){
					ToastUtil.textToastBottom(mContext,getResources().getString(R.string.rgInputPsdNotSame),Toast.LENGTH_SHORT);
					et_againpsw.setTextColor(Color.RED);
					return ;
				}else{
					et_againpsw.setTextColor(Color.WHITE);
				}
				String mail = et_email.getText().toString().trim();
				if(TextUtils.isEmpty(mail)){
					ToastUtil.textToastBottom(mContext,getResources().getString(R.string.rgInputRightMail),Toast.LENGTH_SHORT);
					et_email.setTextColor(Color.RED);
					return;
				}else{
					et_email.setTextColor(Color.WHITE);
				}
				String regex = "^([a-zA-Z0-9_\\-\\.+]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$";
				Pattern p = Pattern.compile(regex);
				Matcher m = p.matcher(et_email.getText().toString());
				if (!(m.matches())){
					ToastUtil.textToastBottom(mContext,getResources().getString(R.string.rgInputRightMail),Toast.LENGTH_SHORT);
					et_email.setTextColor(Color.RED);
					return;
				}else{
					et_email.setTextColor(Color.WHITE);
				}
				String regCode = et_regCode.getText().toString().trim();
				if(TextUtils.isEmpty(regCode)){
					ToastUtil.textToastBottom(mContext, getString(R.string.inputRegCode),Toast.LENGTH_SHORT);
					et_regCode.setTextColor(Color.RED);
					return;
				}else{
					et_regCode.setTextColor(Color.WHITE);
				}
				// Reached only after every field passed.
				new StartAsyncTask(this, new StartAsyncTask.IStartAsyncTask() {
					@Override
					public void onFinish(Object obj) {
						ErrCodeInfo errCodeInfo=HttpUtil.errAnalysis((String) obj);
						// Zero means success. For any other code the message is shown and a new
						// image is fetched; codes 1005, 1006 and 1019 also turn the name, email or
						// code field red.
						if(errCodeInfo.getErrCode()!=0){
							ToastUtil.textToastBottom(mContext,errCodeInfo.toString(),Toast.LENGTH_SHORT);
							refreshRegCode();
							if(errCodeInfo.getErrCode()==1005){
								et_name.setTextColor(Color.RED);
							}else if(errCodeInfo.getErrCode()==1006){
								et_email.setTextColor(Color.RED);
							}else if(errCodeInfo.getErrCode()==1019){
								et_regCode.setTextColor(Color.RED);
							}
							return;
						}
						//注册成功，返回用户名和密码
						Intent intent=new Intent();
						intent.putExtra("name",et_name.getText().toString().trim());
						intent.putExtra("pwd",et_psw.getText().toString().trim());
						setResult(Activity.RESULT_OK, intent);
						// The activity finishes only when the dialog button is pressed, so the
						// result set above is delivered then.
						DialogUtil.showDialog(mContext,getResources().getString(R.string.succedRegister), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							RegisterAvtivity.this.finish();
						}
						});
					}

					@Override
					public Object onExecute(Object... params) throws Exception {
						// The password sent is the trimmed confirmation text passed through
						// Encrypt.MD5; the validation above guarantees it equals the password. The
						// trailing 0 is passed as RegisterInfo's fifth argument.
						RegisterInfo registerInfo=new RegisterInfo(et_name.getText().toString().trim(),
													Encrypt.MD5(et_againpsw.getText().toString().trim()),
													et_email.getText().toString().trim(),
													et_regCode.getText().toString().trim(),
													0);
						return httpUtil.sendPost(appParameter.REGISTER_URL,gson.toJson(registerInfo));
					}

					@Override
					public void onException(String message) {
						ToastUtil.textToastBottom(mContext,message, Toast.LENGTH_SHORT);
					}
				}).executeOnExecutor(StartAsyncTask.exec);
				break;
			case R.id.btRegistBack:
				finish();
				break;
			// Tapping the image requests a new code.
			case R.id.iv_regVerifyCodeIMG:
				refreshRegCode();
				break;
		}
	}
	//点击返回时关闭页面
	@Override
	public void onBackPressed() {
		this.finish();
	}
}
