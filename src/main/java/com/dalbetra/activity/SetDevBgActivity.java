/*
 * Shows a chosen picture as a 16:9 preview and uploads it as the current device's background.
 * onCreate reads the picture at the path in the "file" extra and draws a screen-sized preview. It
 * also stores a JPEG copy at most 1280 pixels wide in content, and closes the screen when the
 * picture cannot be read or is over 2 MiB. Tapping OK base64-encodes content in a background task
 * and posts it with the session token and the device's OpenID.
 */
package com.dalbetra.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.bean.UpLoadPetHeadPhoto;
import com.dalbetra.cache.DevicesCache;
import com.dalbetra.task.StartAsyncTask;
import com.dalbetra.utils.HttpUtil;
import com.dalbetra.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class SetDevBgActivity extends BaseActivity implements View.OnClickListener {
	private TextView txt_ok;
	private Button bt_Back;
	private RelativeLayout rl_devbg;
	private Gson gson = new Gson();
	private HttpUtil httpUtil = new HttpUtil();
	private AppParameter appParameter = new AppParameter();
	private File file = null;
	/**
	 * JPEG bytes built in onCreate and read by the upload task; they stay null when no picture
	 * could be decoded.
	 */
	byte []content = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_devbg);

		// The path comes from the starting intent; a missing extra makes the File constructor
		// throw NullPointerException.
		file = new File(getIntent().getStringExtra("file"));
		txt_ok = (TextView) findViewById(R.id.tv_OK);
		bt_Back = (Button) findViewById(R.id.bt_Back);
		rl_devbg = (RelativeLayout) findViewById(R.id.rl_devbg);
		txt_ok.setOnClickListener(this);
		bt_Back.setOnClickListener(this);
		
		Display display = getWindowManager().getDefaultDisplay();  
        int screenWidth = display.getWidth();
        // The preview box is 16:9 of the screen width, for example 1080 wide gives 1080*9/16 =
        // 607.5, truncated to 607.
        int screenHeight = (int) (screenWidth*9F/16F);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
		// Converts a 60dp top margin to pixels, with +0.5 rounding; at density 3 that is 180.5,
		// giving 180.
		params.setMargins(0, (int)(60*getResources().getDisplayMetrics().density+0.5f), 0, 0);
		rl_devbg.setLayoutParams(params);
		BitmapDrawable preview = null;
		if(file.exists()){
			try {
				String filePath = file.getCanonicalPath();
				Bitmap bitmap = BitmapFactory.decodeFile(filePath);
				if(bitmap == null)
					throw new IOException("Not a picture: " + filePath);
				// extractThumbnail scales and center-crops to exactly the preview box, so any
				// source aspect fills it.
				Bitmap bitmapThumb = ThumbnailUtils.extractThumbnail(bitmap, screenWidth, screenHeight); 
				preview = new BitmapDrawable(bitmapThumb);
		        
				int bitWidth  = bitmap.getWidth(); 
			    
				bitWidth = bitWidth > 1280 ? 1280 : bitWidth;  
			    // The upload keeps the preview's aspect ratio; a 4000-wide photo on a 1080x607
			    // screen gives 1280 wide and 1280*607/1080 = 719 high.
			    int bitHeight = bitWidth * screenHeight / screenWidth; 
	  
			    // 按固定大小对图片进行缩放  
			    bitmapThumb = ThumbnailUtils.extractThumbnail(bitmap, bitWidth, bitHeight); 
			    ByteArrayOutputStream out = new ByteArrayOutputStream();  
		        bitmapThumb.compress(Bitmap.CompressFormat.JPEG, 100, out);  
		        content = out.toByteArray();  
		        
			} catch (IOException e) {
			}
	        
		}
		// Either is still null if the file is absent, is no picture, or reading its path threw, so
		// nothing is shown and the screen closes.
		if(preview == null || content == null){
			ToastUtil.textToastBottom(this, "Unable to get the file", Toast.LENGTH_SHORT);
			finish();
		}else{
			rl_devbg.setBackground(preview);
			// The limit is 2 MiB on the chosen picture's file (the upload, re-encoded at most 1280
			// wide, never comes near it).
			if(file.length() > 2097152){
				ToastUtil.textToastBottom(this, getResources().getString(R.string.DevBgOver2M), Toast.LENGTH_SHORT);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.bt_Back:
			finish();
			break;

		case R.id.tv_OK:
			
			new StartAsyncTask(this, new StartAsyncTask.IStartAsyncTask() {
				
				@Override
				public void onFinish(Object result) {
					ToastUtil.textToastBottom(SetDevBgActivity.this, getResources().getString(R.string.SetDevBgSuc), Toast.LENGTH_SHORT);
					// The screen closes only after a successful upload; on failure onException
					// just shows the error and OK can be tapped again.
					finish();
				}
				
				@Override
				public void onException(String error) {
					ToastUtil.textToastBottom(SetDevBgActivity.this, error, Toast.LENGTH_SHORT);
				}
				
				@Override
				public Object onExecute(Object... params) throws Exception {
					// Base64.DEFAULT wraps the text with line breaks, and those line breaks are
					// sent inside the JSON string.
					byte [] headBytes = Base64.encode(content, Base64.DEFAULT);
					String sHead = new String(headBytes, "UTF-8");
					String url = appParameter.DEVICESETBG_URL;
					UpLoadPetHeadPhoto upLoadPetHeadPhoto = new UpLoadPetHeadPhoto(PtouchApplication.Token, DevicesCache.Instance.
							getCurDevice().getOpenID(), sHead);
					String json = gson.toJson(upLoadPetHeadPhoto);
					json = httpUtil.safetySendPost(url, json);
					ErrCodeInfo errCodeInfo = HttpUtil.errAnalysis(json);
					// A non-zero server code is thrown, so the task does not take the success path
					// and onFinish is not reached.
					if (errCodeInfo.getErrCode() != 0) {
						throw new Exception(errCodeInfo.toString());
					}
					return null;
				}
			}).executeOnExecutor(StartAsyncTask.exec);
			break;
			 
		default:
			break;
		}
	}
}
