/*
 * Records a short camera clip with sound and uploads it for the device passed in the launching
 * intent. The SurfaceHolder callbacks open the camera and run its preview. The start button spawns
 * VideoRecordTask, which configures MediaRecorder in recorder() and starts a one-second Timer. The
 * Timer's ticks go to UIRefreshHandler, which drives the countdown text and the progress bar.
 * Recording ends when the countdown runs out or when the start button is pressed again; both paths
 * call stopVideoRecord and then showVideoUpLOadDialog, which can lead to a naming popup and to
 * upLoadVideo. The fields camera, mediaRecorder, mTimer, videoRecordTask, videoFile and
 * rotationFlag are shared by all these steps.
 */
package com.dalbetra.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.bean.LoginInfo;
import com.dalbetra.bean.VideoRecordUpLoadPostParas;
import com.dalbetra.bean.VideoSet;
import com.dalbetra.cache.VideoListCache;
import com.dalbetra.task.StartAsyncTask;
import com.dalbetra.utils.DialogUtil;
import com.dalbetra.utils.FileUtil;
import com.dalbetra.utils.HttpUtil;
import com.dalbetra.utils.ToastUtil;
import com.dalbetra.utils.VideoFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//视频录制
@SuppressWarnings("deprecation")
public class VideoRecordUpLoadActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {

    private Context mContext;
    private static final String TAG = "VideoRecordUpLoadActivity";
    private MediaRecorder mediaRecorder; // 录制视频的类
    private SurfaceView surfaceView;// 显示视频的控件
    private SurfaceHolder surfaceHolder;
    private VideoRecordTask videoRecordTask;
    private ImageButton ibVideoRecordBack;   //退出按钮
    private ProgressBar pbVideoRecord;   //进度条
    private ImageButton ibVideoRecordStart;   //开始录制
    private ImageView changeCamera;//切换前置还是后置摄像头
    private ImageView changeLand;//画面是横屏还是竖屏
    private Camera camera;  //相机
    private File videoFile; //录制好的视频文件
    private File toUpLoadVideoFile;  //输入名称的文件
    private HttpUtil httpUtil = new HttpUtil();
    private Gson gson = new Gson();
    private boolean isRecording = false; // 记录是否正在录像，false为未录制，true为正在录制
    private LoginInfo curDevice;   //  上传当前设备
    private TextView tvVideoRecordTime;//录制倒计时
    private RelativeLayout layoutTop;//顶部布局
    /**
     * 1 means the back camera is in use and 0 the front one. The camera switch in onClick flips
     * it, and recorder() picks the orientation hint from it. It starts at 1 because surfaceCreated
     * opens the default camera.
     */
    private int cameraPosition = 1;// 前面还是后面
    /**
     * Holds the file-name popup while it is shown, so the confirm button can dismiss it.
     */
    private PopupWindow popupWindow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置窗口
        Window window = getWindow();
        window.setFormat(PixelFormat.TRANSLUCENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_record_up_load);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Matches the portrait request just above, so the first recording gets the portrait
        // rotation even if no configuration change is delivered.
        rotationFlag = 2;
        //获取当前设备
        String curDeviceStr = (String) getIntent().getExtras().get("curDevice");
        curDevice = gson.fromJson(curDeviceStr, LoginInfo.class);
        mContext = this;
        surfaceView = (SurfaceView) findViewById(R.id.sv_VideoRecordUpLoad);
        //初始化SurfaceHolder
        surfaceHolder = surfaceView.getHolder();
        // Legacy surface type needed for camera preview on old platform versions; newer versions
        // set it by themselves.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);
        ibVideoRecordBack = (ImageButton) findViewById(R.id.ib_VideoRecordBack);
        ibVideoRecordStart = (ImageButton) findViewById(R.id.ib_videoRecordStart);
        changeCamera = (ImageView) findViewById(R.id.ib_VideoRecordChange);
        changeLand = (ImageView) findViewById(R.id.change_landspace);
        layoutTop = (RelativeLayout) findViewById(R.id.ll_record_top);
        changeCamera.setOnClickListener(this);
        changeLand.setOnClickListener(this);
        ibVideoRecordBack.setOnClickListener(this);
        ibVideoRecordStart.setOnClickListener(this);
        pbVideoRecord = (ProgressBar) findViewById(R.id.pb_VideoRecord);
        tvVideoRecordTime = (TextView) findViewById(R.id.tv_VideoRecordTime);
        // Ten steps, one per timer tick, so the bar is full when the ten-second countdown reaches
        // 0.
        pbVideoRecord.setMax(10);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any recording, timer and worker thread, so nothing keeps using the camera or posts
        // to the views after the activity is gone.
        dispose();  //注销方法
    }

    /**
     * Read by recorder(), surfaceChanged and the camera switch to choose the preview rotation and
     * the orientation hint. Any other value leaves the preview rotation unchanged and sets no
     * hint.
     */
    private int rotationFlag = -1;   //2 为竖屏   1 为横屏

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs only when the system hands the change to this activity instead of recreating it,
        // and keeps rotationFlag in step with the actual orientation.
        if (this.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            rotationFlag = 2;
        } else {
            rotationFlag = 1;
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // A recording in progress is stopped first, so the recorder has finished with the file
            // before it is deleted.
            if (isRecording) {
                dispose();
            }
            // If videoFile is still null because nothing was recorded, the exception falls into
            // the empty catch and finish() still runs.
            if (videoFile.exists() && videoFile.length() > 0) {
                videoFile.delete();
            }
        } catch (Exception e) {
        } finally {
            finish();
        }
    }

    //定时器
    private Timer mTimer;

    //注销
    public void dispose() {
        // Each step checks for null and clears its field, so this can run more than once: from
        // onDestroy, from a back press during recording and after a failed start.
        try {
            releaseMediaRecorder();
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (videoRecordTask != null) {
                videoRecordTask.interrupt();
                videoRecordTask = null;
            }
        } catch (Exception e) {
            ToastUtil.textToastBottom(mContext, "" + e.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * 视频录像子线程
     */
    class VideoRecordTask extends Thread {
        int countdown = 10; //倒计时
        int progress = 0; //进度
        /**
         * Runs startRecordVideo off the UI thread. recorder() already turns its own failures into
         * a toast and a released recorder, so this catch sees only what escapes startRecordVideo.
         */
        public void run() {
            // A Looper is needed so the Toast call in the catch below can run on this thread.
            // loop() in finally serves what is queued by then and ends with the thread, as its
            // looper quits first.
            Looper.prepare();
            try {
                startRecordVideo();
            } catch (Exception e) {
                ToastUtil.textToastBottom(mContext, getResources().getString(R.string.failureRecord) + e.getMessage(), Toast.LENGTH_SHORT);
                // The views and the clean-up belong to the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        stopVideoRecord();
                        ibVideoRecordStart.setBackgroundResource(R.drawable.recordvideo);
                        dispose();
                    }
                });
            } finally {
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }
    }

    //开始录制视频
    public void startRecordVideo() {
        // The timer starts after recorder() returns, whether or not the recorder started. Its
        // first tick fires at once with 10 seconds and progress 0.
        recorder();
        // A non-null timer means a countdown is already running, and a second one would double the
        // ticks.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(timerTask, 0, 1000);
        }
    }

    //停止录制
    public void stopVideoRecord() {
        // Touches two views, so it has to run on the UI thread. Its callers do: the handler, the
        // click handler and the runOnUiThread block in VideoRecordTask.
        try {
            if (videoRecordTask != null) {
                videoRecordTask.interrupt();
                videoRecordTask = null;
            }
            releaseMediaRecorder();
            isRecording = false;
            // Brings back the camera and orientation toggles that the start button hid.
            changeLand.setVisibility(View.VISIBLE);
            changeCamera.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            ToastUtil.textToastBottom(mContext, "" + e.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    //录制结束后,释放MediaRecorder
    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            // stop() throws a RuntimeException when no valid data was recorded, for example right
            // after start. The recorder is released and cleared all the same.
            try {
                mediaRecorder.stop(); // 停止
            } finally {
                mediaRecorder.release(); // 释放实例
                // Clearing the field makes later calls no-ops and lets recorder() build a fresh
                // instance.
                mediaRecorder = null;
            }
        }
    }

    //设置并开始录像
    public void recorder() {
        try {
            // Reuses any existing recorder; reset() returns it to the idle state so the setters
            // below are accepted in order.
            if (mediaRecorder == null) {
                //实例化mediaRecorder
                mediaRecorder = new MediaRecorder();
            }
            //重置mediaRecorder
            mediaRecorder.reset();

            //根据屏幕方向设置预览角度
            if (rotationFlag == 2) {
                // Portrait needs the preview turned 90 degrees; landscape uses 0.
                camera.setDisplayOrientation(90);
            } else if (rotationFlag == 1) {
                camera.setDisplayOrientation(0);
            }
            Camera.Parameters parameters = camera.getParameters();
            // unlock() has to come before setCamera, so the recorder can take over the camera that
            // the preview holds.
            camera.unlock();
            // MediaRecorder accepts its settings only in this order. Sources come before the
            // output format, encoders and size after it, and prepare() before start(); otherwise
            // it throws IllegalStateException.
            mediaRecorder.setCamera(camera);
            // 设置视频的来源
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // 设置录制声音来源 为麦克
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // 设置视频的输出格式 为MP4
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            // 设置视频和音频的编码格式
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // 选取长边小于800的最大支持尺寸
            Camera.Size size = null;
            // Keeps the first size until a size whose longer side is under 800 turns up. After
            // that it switches only to a candidate whose longer side exceeds both sides of the
            // current pick. Example with 1920x1080, 640x480, 720x480, 320x240: 1920x1080 is taken
            // first, 640x480 replaces it, 720x480 replaces that, and 320x240 does not, giving
            // 720x480. If no size is under 800 on its long side, the first entry stays.
            for (int i = 0; i < parameters.getSupportedVideoSizes().size(); i++) {
                if (size == null) {
                    size = parameters.getSupportedVideoSizes().get(i);
                }
                int h = (parameters.getSupportedVideoSizes().get(i).height > parameters.getSupportedVideoSizes().get(i).width) ? parameters.getSupportedVideoSizes().get(i).height : parameters.getSupportedVideoSizes().get(i).width;
                if (h < 800) {
                    if (size.width > 800 || size.height > 800) {
                        size = parameters.getSupportedVideoSizes().get(i);
                    } else {
                        if ((h > size.width) && (h > size.height)) {
                            size = parameters.getSupportedVideoSizes().get(i);
                        }
                    }
                }
            }
            Log.e(">>>>>>>>>>>>>>>>>", size.width + ";" + size.height);
            // The larger side always goes first, so 480x720 and 720x480 both record as 720x480;
            // rotation is left to the orientation hint.
            if (size.width > size.height) {
                mediaRecorder.setVideoSize(size.width, size.height);
            } else {
                //设置录制的视频尺寸
                mediaRecorder.setVideoSize(size.height, size.width);
            }

            // 设置视频编码比特率
            mediaRecorder.setVideoEncodingBitRate(800000);

            // Both branches name the file after VideoFileUtil.getDate() plus ".mp4". It goes under
            // getSDPath() when that returns a path, creating the parent directory if needed, and
            // under the external storage root otherwise.
            String rootPath = VideoFileUtil.getSDPath();
            if (rootPath != null) {
                videoFile = new File(rootPath, VideoFileUtil.getDate() + ".mp4");
                File parentDir = videoFile.getParentFile();
                if (parentDir != null && !parentDir.exists()) {
                    parentDir.mkdirs();
                }
                mediaRecorder.setOutputFile(rootPath);
            } else {
                videoFile = new File(Environment.getExternalStorageDirectory(), VideoFileUtil.getDate() + ".mp4");
                mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
            }
            // This final call uses videoFile's full path, whichever branch ran. The limits below
            // cap the file at 2,097,152 bytes and ten seconds. At the 800000 bit/s rate set above,
            // ten seconds of video alone is about 1,000,000 bytes, under that cap.
            mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
            //设置视频被允许的最大尺寸為2兆
            mediaRecorder.setMaxFileSize(1024 * 1024 * 2);
            //设置最大录制时间为10秒
            mediaRecorder.setMaxDuration(10000);
            //设置录制视频的预览角度 后置摄像头为90度,前置的为270度
            if (cameraPosition == 1) {
                if (rotationFlag == 2) {
                    mediaRecorder.setOrientationHint(90);
                } else if (rotationFlag == 1) {
                    mediaRecorder.setOrientationHint(0);
                }
            } else if (cameraPosition == 0) {
                if (rotationFlag == 2) {
                    mediaRecorder.setOrientationHint(270);
                } else if (rotationFlag == 1) {
                    mediaRecorder.setOrientationHint(0);
                }
            }
            //设置预览
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            // 准备
            mediaRecorder.prepare();
            // isRecording is set only after start() returns, so any failure in the setup leaves it
            // false through the catch below.
            mediaRecorder.start();
            isRecording = true;
        } catch (Exception e) {
            ToastUtil.textToastBottom(mContext, "" + e.getMessage(), Toast.LENGTH_SHORT);
            // Releases whatever was set up, so the next start builds a new recorder.
            releaseMediaRecorder();
            isRecording = false;
        }
    }


    /**
     * Built on the UI thread with the activity, so its messages update the views there even though
     * timerTask runs on the Timer's own thread. what carries the seconds left and obj the progress
     * step.
     */
    Handler UIRefreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Over the first ten seconds the ticks send 10/0, 9/1 and so on down to 0/10. The
                // tick at eleven seconds sends -1, and because the bar then reads 10, the
                // recording is stopped and the upload prompt shown, about eleven seconds after the
                // start.
                if (msg.what > -1) {
                    tvVideoRecordTime.setText(msg.what + "s");
                    pbVideoRecord.setProgress((Integer) msg.obj);
                } else {
                    // A negative count means the countdown has passed 0; the bar at 10 confirms
                    // that all ten steps were shown.
                    if (pbVideoRecord.getProgress() == 10) {
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        stopVideoRecord();
                        ibVideoRecordStart.setBackgroundResource(R.drawable.recordvideo);
                        VideoRecordUpLoadActivity.this.showVideoUpLOadDialog();
                    }
                }
            } catch (Exception e) {
                ToastUtil.textToastBottom(mContext, getResources().getString(R.string.failureRecord), Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * 确认是否上传视频的提示窗
     */
    public void showVideoUpLOadDialog() {
        // Yes opens the naming popup. No deletes any non-empty recording and closes the activity.
        DialogUtil.ShowDialog(mContext, this.getResources().getString(R.string.sureToUploadVideo),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        editVideoFileName();
                        mediaRecorder = null;
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (videoFile.exists() && videoFile.length() > 0) {
                            videoFile.delete();
                        }
                        mediaRecorder = null;
                        finish();
                    }
                });
    }

    /**
     * 定时器
     */
    private TimerTask timerTask = new TimerTask() {
        // A single instance serves the activity. Its counters start at 10 and 0, and each run
        // posts the current pair and then counts down and up by one.
        int countdown = 10; //倒计时
        int progress = 0; //进度
        @Override
        public void run() {
            Message message = new Message();
            message.what = countdown--;  //接收倒数计时器
            message.obj = progress++;    //接收进度条的值
            UIRefreshHandler.sendMessage(message);
        }
    };

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.change_landspace://画面横屏切换

                    // Toggles the requested orientation and hides the top bar in landscape.
                    // rotationFlag is set at once, so the next recorder() call uses it even before
                    // any configuration callback arrives.
                    if (this.getResources().getConfiguration().orientation ==
                            Configuration.ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        layoutTop.setVisibility(View.GONE);
                        rotationFlag = 1;
                    } else {
                        setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        layoutTop.setVisibility(View.VISIBLE);
                        rotationFlag = 2;
                    }
                    break;
                case R.id.ib_VideoRecordBack:
                    onBackPressed();
                    break;
                case R.id.ib_videoRecordStart://开始录制
                    // The camera and orientation toggles stay hidden during the recording;
                    // stopVideoRecord shows them again.
                    changeCamera.setVisibility(View.GONE);
                    changeLand.setVisibility(View.GONE);
                    // Progress 0 means no countdown has run yet, so this press starts one. Any
                    // progress above 0 treats the press as a manual stop.
                    if (pbVideoRecord.getProgress() == 0) {
                        // A leftover recorder is released first, so the worker starts from a fresh
                        // one.
                        if (mediaRecorder != null) {
                            releaseMediaRecorder();
                            isRecording = false;
                        }
                        if (videoRecordTask == null) {
                            // Opens camera 0 only if the surface callback has not already opened a
                            // camera.
                            if (camera == null) {
                                camera = Camera.open(0);
                            }
                            videoRecordTask = new VideoRecordTask();
                            videoRecordTask.start();
                            // The theme preference, default "0", picks the recording icon: 0 for
                            // blue, 1 for red. Any other value leaves the icon unchanged.
                            if (Integer.parseInt(FileUtil.getPreferencesString("themeStyle", "theme", "0")) == 0) {
                                ibVideoRecordStart.setBackgroundResource(R.drawable.recordingvideo_blue);
                            } else if (Integer.parseInt(FileUtil.getPreferencesString("themeStyle", "theme", "0")) == 1) {
                                ibVideoRecordStart.setBackgroundResource(R.drawable.recordingvideo_red);
                            }
                        }
                    } else if (pbVideoRecord.getProgress() > 0 && pbVideoRecord.getProgress() < 100) {
                        // Cancelling the timer first keeps further ticks from reaching the handler
                        // while the recorder is stopped.
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        stopVideoRecord();
                        ibVideoRecordStart.setBackgroundResource(R.drawable.recordvideo);
                        //加载弹窗
                        showVideoUpLOadDialog();
                    }
                    break;
                case R.id.ib_VideoRecordChange:
                    // Scans camera ids for the first one facing the other way from cameraPosition.
                    // It swaps to that camera, reattaches the preview rotated for rotationFlag,
                    // and flips cameraPosition. If no such camera exists, nothing changes.
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    int cameraCount = Camera.getNumberOfCameras();
                    for (int i = 0; i < cameraCount; i++) {
                        Camera.getCameraInfo(i, cameraInfo);
                        if (cameraPosition == 1) {  //如果为1转换过去打开前置镜头
                            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                camera.stopPreview();
                                camera.release();
                                camera = null;
                                camera = Camera.open(i);
                                try {
                                    camera.setPreviewDisplay(surfaceHolder);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (rotationFlag == 2) {
                                    camera.setDisplayOrientation(90);
                                } else if (rotationFlag == 1) {
                                    camera.setDisplayOrientation(0);
                                }
                                camera.startPreview();
                                cameraPosition = 0;
                                break;
                            }
                        } else {   //如果为0转换过去打开后置镜头
                            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                                camera.stopPreview();
                                camera.release();
                                camera = null;
                                camera = Camera.open(i);
                                try {
                                    camera.setPreviewDisplay(surfaceHolder);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (rotationFlag == 2) {
                                    camera.setDisplayOrientation(90);
                                } else if (rotationFlag == 1) {
                                    camera.setDisplayOrientation(0);
                                }
                                camera.startPreview();
                                cameraPosition = 1;
                                break;
                            }
                        }
                    }

                    break;
            }
        } catch (Exception e) {
            // Any failure in these actions, such as a camera that cannot be opened, ends in this
            // toast.
            ToastUtil.textToastBottom(mContext, getResources().getString(R.string.failureRecord) + e.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the default camera only when none is held. If that fails, a dialog offers only
        // closing the activity, and the preview attach below then fails on the null camera and is
        // reported as a toast.
        if (camera == null) {   //设置录制摄像头
            try {
                camera = Camera.open();
            } catch (Exception e) {
                DialogUtil.showDialog(mContext, this.getResources().getString(R.string.cameraExceptionCannotRecord), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
            }
            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (Exception e) {
                ToastUtil.textToastBottom(mContext, e.getMessage(), Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Restarts the preview on every surface change, with the rotation for the current
        // rotationFlag.
        if (null != camera) {
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            if (rotationFlag == 2) {
                camera.setDisplayOrientation(90);
            } else if (rotationFlag == 1) {
                camera.setDisplayOrientation(0);
            }
            camera.startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releases the camera and any recorder when the surface goes away, so a new surface
        // reopens the camera through surfaceCreated.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }


    /**
     * 上传视频
     */
    private void upLoadVideo(final File videoFile, final String videoFileName) {
        // onExecute reads the whole file, Base64-encodes it and posts it as JSON. onFinish and
        // onException report the outcome, and every path ends by closing the activity, directly on
        // success or through a dialog's button otherwise.
        new StartAsyncTask(this, new StartAsyncTask.IStartAsyncTask() {
            @Override
            public void onFinish(Object result) {
                // errAnalysis turns the server reply into an error code. The file is deleted once
                // the reply arrives, whether the upload succeeded or not.
                ErrCodeInfo errCode = HttpUtil.errAnalysis((String) result);
                if (videoFile.length() > 0) {
                    videoFile.delete();
                }
                if (errCode.getErrCode() != 0) {
                    DialogUtil.showDialog(mContext, errCode.toString(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                } else if (errCode.getErrCode() == 0) {
                    try {
                        // The new clip is appended to the cached list for this device code and
                        // open ID, with type "V" and the name the user typed.
                        List<VideoSet> videoSets = VideoListCache.Instance.getVideoList(curDevice.getDeviceCode(), curDevice.getOpenID());

                        videoSets.add(new VideoSet("V", videoFileName, false, null));
                        ToastUtil.textToastBottom(mContext, VideoRecordUpLoadActivity.this.getResources().getString(R.string.succedUploadRecordVideo), Toast.LENGTH_SHORT);
                        finish();
                    } catch (Exception e) {
                        DialogUtil.showDialog(mContext, e.getMessage(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                    }
                }
            }

            @Override
            public Object onExecute(Object... params) throws Exception {
                //读取文件字节数组
                byte[] videoBytes = VideoFileUtil.getBytesFromFile(videoFile);
                // Base64.DEFAULT wraps lines and grows the data by about a third. A 2,097,152-byte
                // file, the recorder's cap, becomes roughly 2.8 million characters.
                videoBytes = Base64.encode(videoBytes, Base64.DEFAULT);
                String videoBase64 = new String(videoBytes, "UTF-8");
                // The request carries the session token, the device's open ID, the type "V", the
                // typed name and the encoded video.
                VideoRecordUpLoadPostParas postParas = new VideoRecordUpLoadPostParas(PtouchApplication.Token, curDevice.getOpenID(), "V", videoFileName, videoBase64);
                String paraJson = gson.toJson(postParas, VideoRecordUpLoadPostParas.class);
                return httpUtil.safetySendPost(new AppParameter().UPLOADVIDEO_URL, paraJson);
            }

            @Override
            public void onException(String msg) {
                // Failures reported by the task end in a dialog whose button closes the activity.
                DialogUtil.showDialog(mContext, msg,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
            }
        }).executeOnExecutor(StartAsyncTask.exec);
    }

    /**
     * 录制视频名称编辑和界面
     */
    private void editVideoFileName() {
        // Builds a popup holding a name field and a confirm button. It is sized to the screen
        // width minus 100 pixels and centred over the progress bar.
        try {
            View view = getLayoutInflater().inflate(R.layout.dialog_editvideofilename,
                    null);
            final EditText etVideoFileName = (EditText) view.findViewById(R.id.et_videoFileNameAlert);
            final Button button = (Button) view.findViewById(R.id.bt_editVideoName);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_eidtVideoTitle);
            tvTitle.setText(R.string.fileOperater);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View bt) {
                    // A blank name is refused. A name is also refused if it contains a backslash
                    // or any character from the ASCII and full-width punctuation set below,
                    // because it becomes part of a file name.
                    if (etVideoFileName.getText().toString().trim().equals("") || etVideoFileName.getText().toString().trim() == null) {
                        ToastUtil.textToastBottom(mContext, VideoRecordUpLoadActivity.this.getResources().getString(R.string.failureRecord) + VideoRecordUpLoadActivity.this.getResources().getString(R.string.fileNameCannotNull), Toast.LENGTH_SHORT);
                        etVideoFileName.setText("");
                    } else {
                        String regEx = "[`~!@#$%\\^/&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
                        Pattern pattern = Pattern.compile(regEx);
                        Matcher matcher = pattern.matcher(etVideoFileName.getText().toString().trim());
                        if (matcher.find()) {
                            Toast.makeText(VideoRecordUpLoadActivity.this, VideoRecordUpLoadActivity.this.getResources().getString(R.string.video_edit_err), Toast.LENGTH_SHORT).show();
                            etVideoFileName.setText("");
                        } else if (etVideoFileName.getText().toString().trim().contains("\\")){
                            Toast.makeText(VideoRecordUpLoadActivity.this, VideoRecordUpLoadActivity.this.getResources().getString(R.string.video_edit_err), Toast.LENGTH_SHORT).show();
                            etVideoFileName.setText("");
                        } else {
                            //隐藏键盘
                            InputMethodManager imm = (InputMethodManager) VideoRecordUpLoadActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                            // The keyboard is hidden and the popup closed before the upload
                            // starts.
                            imm.hideSoftInputFromWindow(etVideoFileName.getWindowToken(), 0);
                            if (popupWindow != null) {
                                popupWindow.dismiss();
                                popupWindow = null;
                            }
                            // The recording is renamed into the external storage root as the typed
                            // name plus ".mp4", and that renamed file is the one uploaded and
                            // later deleted. Example: typing " clip1 " renames the recording to
                            // clip1.mp4 and uploads it under the name clip1.
                            File recordedFile = new File(videoFile.getPath());

                            toUpLoadVideoFile = new File(Environment.getExternalStorageDirectory(), etVideoFileName.getText().toString().trim() + ".mp4");
                            recordedFile.renameTo(toUpLoadVideoFile);
                            upLoadVideo(toUpLoadVideoFile, etVideoFileName.getText().toString().trim());
                        }
                    }
                }
            });
            WindowManager wm = (WindowManager) (mContext.getSystemService(Context.WINDOW_SERVICE));
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            popupWindow = new PopupWindow(view, width - 100, WindowManager.LayoutParams.WRAP_CONTENT);
            // Focusable so the EditText inside can take keyboard input; touches outside the popup
            // do not dismiss it.
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.showAtLocation(pbVideoRecord, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            ToastUtil.textToastBottom(mContext, e.getMessage(), Toast.LENGTH_SHORT);
        }
    }
}
