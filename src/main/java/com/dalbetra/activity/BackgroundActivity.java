/*
 * Sets the current device's background picture. On creation it posts Token and the current
 * device's OpenID to DEVICEONLINE_URL in a StartAsyncTask; a nonzero error code is thrown, and its
 * message is shown in a dialog that closes the activity. The restore button asks for confirmation,
 * then posts an UpLoadPetHeadPhoto2 built from the same two values to DEVICESETBG_URL, toasting
 * success and finishing. The choose button opens a system file picker, and onActivityResult checks
 * the picked file's extension before handing its path to SetDevBgActivity under the "file" extra.
 */
package com.dalbetra.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.bean.UpLoadPetHeadPhoto2;
import com.dalbetra.cache.DevicesCache;
import com.dalbetra.task.StartAsyncTask;
import com.dalbetra.utils.DialogUtil;
import com.dalbetra.utils.HttpUtil;
import com.dalbetra.utils.ToastUtil;
import com.dalbetra.utils.VideoFileUtil;

import java.io.File;
import java.util.Hashtable;

public class BackgroundActivity extends BaseActivity implements View.OnClickListener{
	Button bt_Back;
	Button chosepicture;
	Button DevBgOK1;
	private Gson gson = new Gson();
	private HttpUtil httpUtil = new HttpUtil();
	private AppParameter appParameter = new AppParameter();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_devbg2);
		//获取返回按钮
		bt_Back = (Button) findViewById(R.id.bt_Back4);
		//获取选择图片按钮
		chosepicture = (Button) findViewById(R.id.tv_OK4);
		// 获取恢复默认按钮
		DevBgOK1 = (Button) findViewById(R.id.tv_OK3);
		//添加按钮监听的方法
		bt_Back.setOnClickListener(this);
		chosepicture.setOnClickListener(this);
		DevBgOK1.setOnClickListener(this);
		// This online check runs each time the screen is created. Its onFinish is empty, so only a
		// failure is visible to the user.
		new StartAsyncTask(this, new StartAsyncTask.IStartAsyncTask() {
			
			/**
			 * 完成
			 */
			@Override
			public void onFinish(Object result) {
			}
			
			/**
			 * 执行
			 */
			@Override
			public Object onExecute(Object... params)throws Exception {
				Hashtable<String, String> sendData = new Hashtable<String, String>();
				sendData.put("Token", PtouchApplication.Token);
				sendData.put("OpenID", DevicesCache.Instance.getCurDevice().getOpenID());
				String jsonStrReq = gson.toJson(sendData);
				String jsonStrRes = httpUtil.safetySendPost(appParameter.DEVICEONLINE_URL, jsonStrReq);
				ErrCodeInfo errCodeInfo = HttpUtil.errAnalysis(jsonStrRes);
				
				// Throwing here sends a server refusal down the same onException path as any other
				// failure in onExecute, so both end in the closing dialog.
				if(errCodeInfo.getErrCode()!=0){
					throw new Exception(errCodeInfo.toString());
				}
				return null;
			}
			
			/**
			 * 异常
			 */
			@Override
			public void onException(String s) {
				// The dialog's only button dismisses it and also finishes the activity, so the
				// user leaves this screen whenever the device check fails.
				DialogUtil.showDialog(BackgroundActivity.this, s, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
						BackgroundActivity.this.finish();
					}
					
				});
			}
		}).executeOnExecutor(StartAsyncTask.exec);
	}
	//添加监听方法
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.bt_Back4:
				finish();
				break;
			case R.id.tv_OK3:
				DialogUtil.ShowDialog(this, getResources().getString(R.string.restoresure), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
						new StartAsyncTask(BackgroundActivity.this, new StartAsyncTask.IStartAsyncTask() {
							/**
							 * 完成
							 */
							@Override
							public void onFinish(Object result) {
								ToastUtil.textToastBottom(BackgroundActivity.this, BackgroundActivity.this.getResources().getString(R.string.SetDevBgSuc), Toast.LENGTH_SHORT);
								BackgroundActivity.this.finish();
							}
							/**
							 * 执行
							 */
							@Override
							public Object onExecute(Object... params)throws Exception {
								UpLoadPetHeadPhoto2 bgPhoto = new UpLoadPetHeadPhoto2(PtouchApplication.Token, DevicesCache.Instance.getCurDevice().getOpenID());
								String jsonStrReq = gson.toJson(bgPhoto);
								String jsonStrRes = httpUtil.safetySendPost(appParameter.DEVICESETBG_URL, jsonStrReq);
								ErrCodeInfo errCodeInfo = HttpUtil.errAnalysis(jsonStrRes);
								// A refusal skips onFinish, so the user sees the error toast
								// instead of the success toast, and the activity stays open.
								if(errCodeInfo.getErrCode()!=0){
									throw new Exception(errCodeInfo.toString());
								}
								return null;
							}
							/**
							 * 异常
							 */
							@Override
							public void onException(String s) {
								ToastUtil.textToastBottom(BackgroundActivity.this, s, Toast.LENGTH_SHORT);
							}
						}).executeOnExecutor(StartAsyncTask.exec);
					}
				}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
				});
				break;
			case R.id.tv_OK4:
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				try{
					startActivityForResult(Intent.createChooser(intent, " Choose Picture"), 0);
				}catch(ActivityNotFoundException e){
					ToastUtil.textToastBottom(BackgroundActivity.this, BackgroundActivity.this.getResources().getString(R.string.installFileManager)+e.getMessage(), Toast.LENGTH_SHORT);
				}
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling the picker gives a result other than RESULT_OK and leaves the screen as it
		// is.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch(requestCode){
			case 0:
				try{
					Uri imgUri = data.getData();
					String filePath = VideoFileUtil.getFilePath(this, imgUri);
					// When no file path can be resolved for the picked Uri, the pick is dropped
					// without a message.
					if(filePath==null){
						return;
					}
					File file = new File(filePath);
					String fileName = file.getName();
					// Extension test: for "cat.PNG" the last dot is at index 3, and the suffix
					// after lowercasing is "png", which passes. A name with no dot, such as "cat",
					// gets the type-error toast.
					int pointIndex = fileName.lastIndexOf(".");
					if(pointIndex<0){
						ToastUtil.textToastBottom(this,  this.getResources().getString(R.string.DevBgTypeErr), Toast.LENGTH_SHORT);
						return;
					}else{
						String picSuffix = fileName.substring(pointIndex+1).toLowerCase();
						if(!picSuffix.endsWith("jpg")&&!picSuffix.endsWith("bmp")&&!picSuffix.endsWith("gif")&&!picSuffix.endsWith("png")){
							ToastUtil.textToastBottom(this,  this.getResources().getString(R.string.DevBgTypeErr), Toast.LENGTH_SHORT);
							return;
						}
					}
					Intent intent = new Intent(this,SetDevBgActivity.class);
					intent.putExtra("file", filePath);
					startActivity(intent);
					// Finishing here lets SetDevBgActivity replace this screen rather than sit on
					// top of it.
					this.finish();
				}catch(Exception e){
					ToastUtil.textToastBottom(this, e.getMessage(), Toast.LENGTH_SHORT);
					return;
				}
				
				
				break;
		}
	}
}
