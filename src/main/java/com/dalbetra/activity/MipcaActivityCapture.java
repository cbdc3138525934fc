/*
 * Runs a QR scanner on the back camera and acts on what it reads. The camera opens in onResume
 * once the camera permission is held and is released in onPause; the preview starts only when both
 * the camera and the surface exist, whichever arrives second. Frames are pulled one at a time with
 * a one-shot callback and decoded on a single background thread. The result goes back to the UI
 * thread, which either asks for the next frame or calls handleDecode. The handling flag stops
 * frame requests while a result is dealt with; restartScan clears it after a pause, and the
 * success paths close the screen.
 */
package com.dalbetra.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.BindDevInfo;
import com.dalbetra.bean.DeviceInfoForQr;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.bean.LoginInfo;
import com.dalbetra.bean.OpenID;
import com.dalbetra.cache.DevicesCache;
import com.dalbetra.task.StartAsyncTask;
import com.dalbetra.utils.HttpUtil;
import com.dalbetra.utils.MPermission;
import com.dalbetra.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 扫描二维码：喂食器的二维码（BatchCode、DeviceInfo）绑定设备，分享二维码（ShareOpenID）
 * 把设备分享给当前用户，网址询问后用浏览器打开。
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback, View.OnClickListener {

	private Camera camera;
	private SurfaceView surfaceView;
	/**
	 * True between surfaceCreated and surfaceDestroyed. openCamera and surfaceCreated both check
	 * it, so the preview starts once, when both the camera and the surface are ready.
	 */
	private boolean hasSurface = false;
	/**
	 * Preview frame size in pixels, set in startPreview; decode needs it to read the raw frame
	 * bytes.
	 */
	private int previewWidth, previewHeight;
	/**
	 * 正在处理一个扫描结果时为true，这期间不再解码新的帧
	 */
	private boolean handling = false;
	/**
	 * 解码在这个线程里进行，一次一帧
	 */
	private ExecutorService decodeExec = Executors.newSingleThreadExecutor();
	/**
	 * Kept so that onDestroy can dismiss the prompt if the screen closes while it is open.
	 */
	private OpenInternetPopupWindow internetPopupWindow;
	private Gson gson = new Gson();
	private HttpUtil httpUtil = new HttpUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceView.getHolder().addCallback(this);
		findViewById(R.id.button_back).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// No camera work is done for a screen that is already closing, e.g. after cannotScan has
		// finished it.
		if (isFinishing()) {
			return;
		}
		// 没有相机权限时先申请，结果在onRequestPermissionsResult里处理
		if (MPermission.requestPermission(this, Manifest.permission.CAMERA)) {
			openCamera();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array counts as denied, so the screen closes with a toast; only the
		// denied case is handled here.
		if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			cannotScan();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releasing the camera on every pause frees it for other apps; onResume opens it again.
		closeCamera();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupts a decode that is still running. A result that still reaches the UI thread is
		// dropped, because the camera was already set to null in onPause.
		decodeExec.shutdownNow();
		if (internetPopupWindow != null && internetPopupWindow.isShowing()) {
			internetPopupWindow.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_back) {
			finish();
		}
	}

	/**
	 * 打开后置相机；打不开时提示无法扫描并关闭界面
	 */
	private void openCamera() {
		// Runs on every resume; a camera that is already open is kept.
		if (camera != null) {
			return;
		}
		try {
			// Camera.open() returns null when there is no back-facing camera and throws when the
			// camera is busy or not allowed; both cases end in cannotScan below.
			camera = Camera.open();
		} catch (Exception e) {
			camera = null;
		}
		if (camera == null) {
			cannotScan();
			return;
		}
		// If the surface is not ready yet, surfaceCreated starts the preview instead.
		if (hasSurface) {
			startPreview(surfaceView.getHolder());
		}
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			// The preview has to be bound to the surface before startPreview is called.
			camera.setPreviewDisplay(holder);
			// Rotates only what is shown on screen, for portrait use; the bytes passed to
			// onPreviewFrame stay in the sensor's orientation.
			camera.setDisplayOrientation(90);
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			// Continuous focus is set only where the camera supports it; otherwise the camera
			// keeps its default focus mode.
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			// The size is read back from the camera, so decode gets the size the frames really
			// have.
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			camera.startPreview();
			// Starts the frame loop. Each callback is one-shot and is armed again by requestFrame.
			requestFrame();
		} catch (Exception e) {
			// Any failure during setup, such as a surface that has gone, closes the screen.
			cannotScan();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared first, so no pending frame arrives after the camera is
			// released.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// Null makes openCamera reopen the camera on resume and makes pending decode results
			// get dropped.
			camera = null;
		}
	}

	private void cannotScan() {
		ToastUtil.textToastBottom(this, getResources().getString(R.string.cameraExceptionCannotScan),
				Toast.LENGTH_SHORT);
		finish();
	}

	/**
	 * 请求下一帧预览数据
	 */
	private void requestFrame() {
		// Does nothing while a result is being handled or the camera is closed; this is how
		// scanning pauses.
		if (camera != null && !handling) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		// The size is taken here on the UI thread, so the background decode uses the size these
		// bytes were captured at.
		final int width = previewWidth;
		final int height = previewHeight;
		decodeExec.execute(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// State may have changed during the decode. A closed camera, a result
						// already being handled or a closing screen each discard this frame
						// without asking for another.
						if (camera == null || handling || isFinishing()) {
							return;
						}
						if (text == null) {
							// No code was found in this frame, so the callback is armed for the
							// next one.
							requestFrame();
						} else {
							handleDecode(text);
						}
					}
				});
			}
		});
	}

	/**
	 * 解码一帧YUV预览数据中的二维码，没有找到时返回null
	 */
	public static String decode(byte[] data, int width, int height) {
		// The whole frame is the crop window. Only the luminance bytes at the start of the YUV
		// data are read, and false means no horizontal flip.
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
					0, 0, width, height, false);
			// HybridBinarizer turns grey levels into black and white using local thresholds.
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			return new QRCodeReader().decode(bitmap).getText();
		} catch (ReaderException e) {
			// Raised when no QR code is found or it cannot be read; both cases count as no result.
			return null;
		} catch (RuntimeException e) {
			// 预览尺寸与数据不符
			return null;
		}
	}

	/**
	 * 处理扫描到的文本：网址、喂食器二维码或分享二维码
	 */
	public void handleDecode(String resultString) {
		// Set first, so that no further frame is decoded until restartScan clears it or the screen
		// closes.
		handling = true;
		playBeep();
		// Blank text is reported as unreadable, and scanning resumes after the usual pause.
		if (resultString == null || resultString.trim().length() == 0) {
			unknownCode();
			return;
		}
		String lower = resultString.trim().toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			internetPopupWindow = new OpenInternetPopupWindow(this, resultString.trim());
			internetPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// 点弹窗外关闭时继续扫描；取消和确定会关闭本界面
					if (!isFinishing()) {
						restartScan();
					}
				}
			});
			internetPopupWindow.showAtLocation(surfaceView, Gravity.CENTER, 0, 0);
			return;
		}
		// The same text is parsed as both bean types; the key that comes through non-null decides
		// which path is taken.
		DeviceInfoForQr devInfo = null;
		OpenID openID = null;
		try {
			devInfo = gson.fromJson(resultString, DeviceInfoForQr.class);
			openID = gson.fromJson(resultString, OpenID.class);
		} catch (Exception e) {
			// 不是JSON，当作无法识别的二维码
		}
		// BatchCode is checked first, so text with both keys binds a device. For example,
		// {"ShareOpenID":"a"} leaves BatchCode null and goes to shareDevice.
		if (devInfo != null && devInfo.getBatchCode() != null) {
			bindDevice(devInfo);
		} else if (openID != null && openID.getShareOpenID() != null) {
			shareDevice(openID);
		} else {
			unknownCode();
		}
	}

	/**
	 * Shows the scan-failed toast and resumes scanning after the pause.
	 */
	private void unknownCode() {
		ToastUtil.textToastBottom(this, getResources().getString(R.string.scanException),
				Toast.LENGTH_SHORT);
		restartScan();
	}

	/**
	 * 稍等片刻再继续扫描，避免同一个二维码马上又被识别
	 */
	private void restartScan() {
		// Posted on the view so it runs on the UI thread, where handling and the camera are also
		// read. The 2000 ms wait keeps the same code from being read again at once.
		surfaceView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// If the camera was closed in the meantime, requestFrame does nothing here, and
				// scanning waits for the next startPreview.
				handling = false;
				requestFrame();
			}
		}, 2000);
	}

	private void playBeep() {
		try {
			// MediaPlayer.create returns null when the sound cannot be loaded; the scan then goes
			// on without a beep.
			MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
			if (player == null) {
				return;
			}
			// Each beep gets its own player, which is released when playback ends.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按喂食器二维码绑定设备，成功后设为当前设备并打开主界面
	 */
	private void bindDevice(final DeviceInfoForQr devInfo) {
		// onExecute does the network call and the cache update; onFinish and onException update
		// the screen.
		new StartAsyncTask(this, new StartAsyncTask.IStartAsyncTask() {

			@Override
			public Object onExecute(Object... params) throws Exception {
				BindDevInfo bindDevInfo = new BindDevInfo(PtouchApplication.Token,
						devInfo.getBatchCode(), devInfo.getDeviceInfo(), 0);
				String ret = httpUtil.safetySendPost(new AppParameter().BINDDEVIVE_URL,
						gson.toJson(bindDevInfo));
				ErrCodeInfo ecinfo = HttpUtil.errAnalysis(ret);
				// A non-zero ErrCode becomes an exception whose message is ErrCodeInfo.toString():
				// the server's text or, if there is none, the bare code.
				if (ecinfo.getErrCode() != 0) {
					throw new Exception(ecinfo.toString());
				}
				// The bind reply is parsed as a LoginInfo and added to DevicesCache.
				LoginInfo loginInfo = gson.fromJson(ret, LoginInfo.class);
				DevicesCache.Instance.addDevice(loginInfo);
				return null;
			}

			@Override
			public void onFinish(Object result) {
				ToastUtil.textToastBottom(MipcaActivityCapture.this,
						getResources().getString(R.string.succedBindDevice), Toast.LENGTH_SHORT);
				// Opens SectionActivity and reports RESULT_OK to the caller before the scanner
				// closes.
				startActivity(new Intent(MipcaActivityCapture.this, SectionActivity.class));
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onException(String errMsg) {
				ToastUtil.textToastBottom(MipcaActivityCapture.this,
						getResources().getString(R.string.failureBindDevice) + " " + errMsg,
						Toast.LENGTH_SHORT);
				// Scanning resumes after the pause, so the user can try again.
				restartScan();
			}
		}).executeOnExecutor(StartAsyncTask.exec);
	}

	/**
	 * 按分享二维码把设备分享给当前用户
	 */
	private void shareDevice(final OpenID openID) {
		new StartAsyncTask(this, new StartAsyncTask.IStartAsyncTask() {

			@Override
			public Object onExecute(Object... params) throws Exception {
				// The body is {"Token":..., "ShareOpenID":...}, built from the current token and
				// the scanned ID.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("Token", PtouchApplication.Token);
				map.put("ShareOpenID", openID.getShareOpenID());
				String ret = httpUtil.safetySendPost(new AppParameter().USER_SCAN_QR_URL,
						gson.toJson(map));
				ErrCodeInfo ecinfo = HttpUtil.errAnalysis(ret);
				if (ecinfo.getErrCode() != 0) {
					throw new Exception(ecinfo.toString());
				}
				// The reply is passed on, but onFinish does not use it.
				return ret;
			}

			@Override
			public void onFinish(Object result) {
				ToastUtil.textToastBottom(MipcaActivityCapture.this,
						getResources().getString(R.string.share_completed), Toast.LENGTH_SHORT);
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onException(String errMsg) {
				ToastUtil.textToastBottom(MipcaActivityCapture.this,
						getResources().getString(R.string.share_failed) + " " + errMsg,
						Toast.LENGTH_SHORT);
				restartScan();
			}
		}).executeOnExecutor(StartAsyncTask.exec);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// If the camera opened first, the preview starts now; otherwise openCamera starts it.
		hasSurface = true;
		if (camera != null) {
			startPreview(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// From now on, openCamera waits for surfaceCreated before starting the preview.
		hasSurface = false;
	}
}
