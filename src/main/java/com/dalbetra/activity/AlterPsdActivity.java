/*
 * Lets the signed-in user change their password. onCreate binds three text fields and two buttons,
 * and onClick reads and trims all three fields on every click before checking which button fired.
 * The confirm path checks the input locally. It then builds an AlterPsd request from
 * PtouchApplication.Token and the old and new passwords passed through Encrypt.MD5, serializes it
 * with Gson and posts it to ALTERPASSWORD_URL inside a StartAsyncTask. A zero error code shows a
 * success dialog that closes the activity, and anything else is shown as a toast.
 */
package com.dalbetra.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.AlterPsd;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.task.StartAsyncTask;
import com.dalbetra.utils.DialogUtil;
import com.dalbetra.utils.Encrypt;
import com.dalbetra.utils.HttpUtil;
import com.dalbetra.utils.ToastUtil;

public class AlterPsdActivity extends BaseActivity implements View.OnClickListener{
	private final String Tag = "AlterPsdActivity";
	private Button btAlterPsd,btAlterPsdCancel;
	private EditText etbeforeAlterPsd,etafterAlterPsd,etagainAlterPsd;
	private Context mContext;
	/**
	 * Trimmed copies of the three fields, refreshed at the start of each click; the task's
	 * onExecute reads the old and new passwords from these rather than from the views.
	 */
	private String etbeforeAlterPsdString,etafterAlterPsdString,etagainAlterPsdString;
	
	private Gson gson = new Gson();
	private HttpUtil httpUtil = new HttpUtil();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alter_psd);
		mContext = this;
		etbeforeAlterPsd = (EditText) findViewById(R.id.et_beforeAlterPsd);
		etafterAlterPsd  = (EditText) findViewById(R.id.et_afterAlterPsd);
		etagainAlterPsd  = (EditText) findViewById(R.id.et_AgainAlterPsd);
		btAlterPsd       = (Button) findViewById(R.id.bt_alterPsd);
		btAlterPsdCancel = (Button) findViewById(R.id.bt_alterPsdCancel);
		btAlterPsd.setOnClickListener(this);
		btAlterPsdCancel.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		try{
			etbeforeAlterPsdString = etbeforeAlterPsd.getText().toString().trim();
			etafterAlterPsdString  = etafterAlterPsd.getText().toString().trim();
			etagainAlterPsdString  = etagainAlterPsd.getText().toString().trim();
			switch(v.getId()){
			case R.id.bt_alterPsd:
				// All three fields must be non-empty after trimming. Mismatch is checked before
				// length, so "abcdef" against "abcdeg" gets the mismatch toast, while "abc" typed
				// twice gets the too-short toast.
				if(etbeforeAlterPsdString.equals("")||etbeforeAlterPsdString==null||
					etafterAlterPsdString.equals("")||etafterAlterPsdString==null||
					etagainAlterPsdString.equals("")||etagainAlterPsdString==null){
					ToastUtil.textToastBottom(mContext, ""+getResources().getString(R.string.inputPsdNull), Toast.LENGTH_SHORT);
				}else{
					if(!etafterAlterPsdString.equals(etagainAlterPsdString)){
						ToastUtil.textToastBottom(mContext, ""+getResources().getString(R.string.psdNotAgree), Toast.LENGTH_SHORT);
					}else if(etafterAlterPsdString.length()<6||etagainAlterPsdString.length()<6){
						ToastUtil.textToastBottom(mContext, ""+getResources().getString(R.string.lengthShort), Toast.LENGTH_SHORT);
					}else{
						
						new StartAsyncTask(this, new StartAsyncTask.IStartAsyncTask() {
							
							/**
							 * 完成
							 */
							@Override
							public void onFinish(Object result) {
								String jsonRes = (String) result;
								// A nonzero error code means the server refused the change, and
								// errCodeInfo.toString() becomes the toast text.
								ErrCodeInfo errCodeInfo = HttpUtil.errAnalysis(jsonRes);
								if(errCodeInfo.getErrCode()!=0){
									ToastUtil.textToastBottom(mContext, errCodeInfo.toString(), Toast.LENGTH_SHORT);
								}else{
									DialogUtil.showDialog(mContext,getResources().getString(R.string.succedAlertPsd), new DialogInterface.OnClickListener(){

										@Override
										public void onClick(DialogInterface dialog,int which) {
											dialog.dismiss();
											AlterPsdActivity.this.finish();
										}
										
									});
								}
							}
							
							/**
							 * 执行
							 */
							@Override
							public Object onExecute(Object... params)throws Exception {
								AlterPsd alterPsd = new AlterPsd(PtouchApplication.Token,
										Encrypt.MD5(etbeforeAlterPsdString), Encrypt.MD5(etafterAlterPsdString));
								String jsonStrReq = gson.toJson(alterPsd, AlterPsd.class);
								return httpUtil.safetySendPost(new AppParameter().ALTERPASSWORD_URL, jsonStrReq);
							}
							
							/**
							 * 异常
							 */
							@Override
							public void onException(String s) {
								ToastUtil.textToastBottom(mContext, ""+s, Toast.LENGTH_SHORT);
							}
						}).executeOnExecutor(StartAsyncTask.exec);
					}
				}
				
				break;
			case R.id.bt_alterPsdCancel:
				onBackPressed();
				break;
			}
		}catch(Exception e){
			// Any exception raised while reading the fields or starting the task is shown as a
			// toast of its message instead of leaving the click handler.
			ToastUtil.textToastBottom(mContext, e.getMessage(), Toast.LENGTH_SHORT);
		}
		
		
	}
	
	@Override  
	public void onBackPressed() {  
	    this.finish();
		
	}
}
