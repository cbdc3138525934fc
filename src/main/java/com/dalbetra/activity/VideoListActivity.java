/*
 * Shows the videos stored for one device and lets the user upload a new one, mark one as the feed
 * video, or delete one. The device comes as JSON in the launching intent, and its code and open ID
 * key every request. Each resume reloads the list in the background through VideoListCache.
 * Uploading starts from a four-option sheet. A local file goes through the system chooser, then
 * onActivityResult, then getVideoFile's type and size checks. A web URL goes through the URL
 * dialog. Both paths end in the name dialog and then upLoadVideo, which sends type "V" or "N".
 * Pasted URLs collect in the static myList, which onStop writes to shared preferences.
 */
package com.dalbetra.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.DeviceParaInfo;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.bean.LoginInfo;
import com.dalbetra.bean.VideoPlayTypeAndName;
import com.dalbetra.bean.VideoRecordUpLoadPostParas;
import com.dalbetra.bean.VideoSet;
import com.dalbetra.cache.VideoListCache;
import com.dalbetra.task.StartAsyncTask;
import com.dalbetra.utils.DialogUtil;
import com.dalbetra.utils.HttpUtil;
import com.dalbetra.utils.SingleChoiceDoDialog;
import com.dalbetra.utils.ToastUtil;
import com.dalbetra.utils.VideoFileUtil;
import com.widget.time.MyList;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoListActivity extends BaseActivity {
    private final static String Tag="VideoListActivity";

    private Context mContext;

    private ListView videoListView;
    private VideoAdapter videoAdapter;
    private HttpUtil httpUtil = new HttpUtil();
    private Gson gson = new Gson();

    /**
     * Replaced as a whole by each non-empty load in initVideo. The adapter built in that same call
     * holds this very list object, so the upload callback's append and the delete callback's
     * remove change what the adapter shows.
     */
    private ArrayList<VideoSet> videoSetLists = new ArrayList<VideoSet>();
    private AppParameter appParameter = new AppParameter();
    /**
     * Holds either the option sheet from showPopUp or the name dialog from editVideoFileName,
     * whichever was built last, so each dismiss call acts on the window held at that moment.
     */
    private PopupWindow popupWindow;
    /**
     * URL entry window. editUrl dismisses and drops any earlier one before it builds a new one,
     * and the upload callbacks dismiss it when it is present.
     */
    private PopupWindow popupWindowEditUrl;
    private ClipboardManager myClipboard;
    private String text;

    private SharedPreferences.Editor edit;
    private TextView showText;
    /**
     * Parsed in onCreate and never changed afterwards. Its device code keys the cache, its open ID
     * goes into every post, and it is passed on as JSON to the recording screen.
     */
    LoginInfo curDevice;
    private String videoPath;
    /**
     * Set by getVideoFile before any "V" upload; upLoadVideo reads this file's bytes rather than
     * taking a path argument.
     */
    private File videoChoosefile;
    /**
     * Request code matched in onActivityResult to recognise the chooser's result.
     */
    private static final int FILE_SELECT_CODE = 0;
    /**
     * Static, so its entries outlive a single instance of this screen and add up within the
     * process. Each entry is a map with "URL" and, once named, "name".
     */
    public static MyList myList = new MyList();
    /**
     * The map most recently added to myList by a paste. It stays non-null until a name is
     * confirmed for it.
     */
    private HashMap<String, String> hashMap;
    private TextView txtRemark;
    private String name = null;
    String inputName="";
    /**
     * Kept in a field so that the list dialog's own item listener can dismiss it.
     */
    SingleChoiceDoDialog sdlog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        // The launching intent must carry a "curDevice" extra that is a JSON string for LoginInfo.
        curDevice = gson.fromJson((String) getIntent().getExtras().get("curDevice"), LoginInfo.class);
        myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        Button btnback = (Button) findViewById(R.id.bt_videoListBack);
        Button btAdd = (Button) findViewById(R.id.bt_VideoAdd);
        Button refresh = (Button) findViewById(R.id.bt_videoRefresh);

        // The refresh button stays hidden, but its listener is still attached, so its branch in
        // MyOnclickLisener remains active.
        refresh.setVisibility(View.INVISIBLE);
        refresh.setOnClickListener(new MyOnclickLisener());
        btAdd.setOnClickListener(new MyOnclickLisener());
        btAdd.setVisibility(View.VISIBLE);

        btnback.setOnClickListener(new MyOnclickLisener());
        videoListView = (ListView) findViewById(R.id.videoLists);
        showText = (TextView) findViewById(R.id.tv_video_text);
        txtRemark= (TextView) findViewById(R.id.tv_remark);
        txtRemark.setText("\u203b "+getResources().getString(R.string.feedVideo));
        mContext = this;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after coming back from the recording screen
        // or the file chooser.
        initVideo();
    }

    /**
     * Loads the list off the UI thread through StartAsyncTask. onFinish updates the empty-list
     * hint and, for a non-empty result, builds a fresh adapter. A load failure shows a dialog
     * whose button also closes the activity.
     */
    public void initVideo(){
            new StartAsyncTask(this, new StartAsyncTask.IStartAsyncTask() {
                @Override
                public Object onExecute(Object... params) throws Exception {
                    return VideoListCache.Instance.getVideoList(curDevice.getDeviceCode(), curDevice.getOpenID());
                }

                @Override
                public void onFinish(Object result) {
                    // A null result shows the empty hint but keeps the earlier list and adapter.
                    if (result == null) {
                        showText.setVisibility(View.VISIBLE);
                        return;
                    }

                    videoSetLists = (ArrayList<VideoSet>) result;
                    if (videoSetLists.size() > 0) {
                        showText.setVisibility(View.GONE);
                    } else {
                        showText.setVisibility(View.VISIBLE);
                    }

                    // An empty result returns before an adapter is created, so whatever adapter
                    // was set earlier stays on the ListView.
                    if (videoSetLists.size() == 0) {
                        return;
                    }
                    videoAdapter = new VideoAdapter(mContext, videoSetLists);
                    videoListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                    videoListView.setAdapter(videoAdapter);
                    videoAdapter.notifyDataSetChanged();

                }

                @Override
                public void onException(String result) {
                    // Dismissing this dialog also finishes the activity, so a failed load always
                    // leaves the screen.
                    DialogUtil.showDialog(mContext, result, new DialogInterface.OnClickListener() {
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
     * One listener class serves the screen buttons and the sheet rows. It dispatches on view id
     * and holds no state, so each view gets its own instance.
     */
    class MyOnclickLisener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            try {
                switch(view.getId()){
                    case R.id.bt_videoListBack:{
                        onBackPressed();
                        break;
                    }
                    // The chosen file arrives later in onActivityResult. The sheet closes right
                    // after the chooser is launched.
                    case R.id.ll_localVideo:{
                        showFileChooser();
                        popupWindow.dismiss();
                        break;
                    }
                    case R.id.bt_VideoAdd:{
                        showPopUp(view);

                        break;
                    }
                    case R.id.ll_cancleUpLoad:{
                        popupWindow.dismiss();
                        break;
                    }
                    // The recording screen gets the same device JSON. On return, onResume reloads
                    // the list.
                    case R.id.ll_mobileRecord:{
                        Intent intent = new Intent(mContext, VideoRecordUpLoadActivity.class);
                        intent.putExtra("curDevice", gson.toJson(curDevice));
                        startActivity(intent);
                        popupWindow.dismiss();
                        break;
                    }
                    case R.id.bt_videoRefresh:
                        // Drops the cached entry for this device code before reloading, so
                        // initVideo asks the cache again.
                        VideoListCache.Instance.removeVideo(curDevice.getDeviceCode());
                        initVideo();
                        break;
                    case R.id.ll_internetUpload:
                        editUrl();//insure the name that you want to change and then upload call upLoadVideo function
                        popupWindow.dismiss();
                        break;
                }
            }catch(Exception e){
                // An exception from any branch is shown as a short bottom toast holding its
                // message.
                ToastUtil.textToastBottom(mContext, e.getMessage(), Toast.LENGTH_SHORT);
            }
        }
    }


    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * Builds the bottom option sheet at full width, with each of its four rows routed to
     * MyOnclickLisener, and stores it in popupWindow.
     */
    private void showPopUp(View view){
        try {
            LayoutInflater inflater = getLayoutInflater();

            final View layout = inflater.inflate(R.layout.videoload_dialog, null); // pop up View
            LinearLayout localVideo = (LinearLayout) layout.findViewById(R.id.ll_localVideo);
            LinearLayout mobileRecord = (LinearLayout) layout.findViewById(R.id.ll_mobileRecord);
            LinearLayout cancleUpload = (LinearLayout) layout.findViewById(R.id.ll_cancleUpLoad);
            LinearLayout internetUpload = (LinearLayout) layout.findViewById(R.id.ll_internetUpload);

            internetUpload.setOnClickListener(new MyOnclickLisener());
            localVideo.setOnClickListener(new MyOnclickLisener());
            mobileRecord.setOnClickListener(new MyOnclickLisener());
            cancleUpload.setOnClickListener(new MyOnclickLisener());

            popupWindow = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);

            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(false);
            // The window is focusable and touchable, does not take outside touches, and uses an
            // empty BitmapDrawable as its background.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            // Anchored to the bottom of the window that holds the tapped view, with a 10 px y
            // offset.
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 10);
        }catch (Exception e){
            ToastUtil.textToastBottom(mContext, e.getMessage(), Toast.LENGTH_SHORT);
        }

    }

    /**
     * Shows a centred URL dialog. Confirming a non-blank text hides the keyboard, closes this
     * dialog and passes the trimmed URL on as content, which later selects the "N" upload path.
     */
    private void editUrl(){
        if(popupWindowEditUrl!=null){
            popupWindowEditUrl.dismiss();
            popupWindowEditUrl=null;
        }

        try{
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_editvideouploadurl, null);
            final EditText editText = (EditText) dialogView.findViewById(R.id.et_videoUrlNameAlert);
            // Long press is disabled. Instead, a tap on an empty field pastes the first clipboard
            // item, when it is text, and records it in myList under "URL".
            editText.setLongClickable(false);
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)  {
                    ClipData myClip = myClipboard.getPrimaryClip();
                    // A paste happens only when there is a clip, its first item has text, and the
                    // field is blank after trimming. For example, a field holding only spaces is
                    // replaced, while one holding "a" is left as it is.
                    if(myClip!=null && myClip.getItemAt(0).getText()!=null && editText.getText().toString().trim().equals("")){
                        ClipData.Item item = myClip.getItemAt(0);
                        text = item.getText().toString();
                        editText.setText(text);
                        // Moves the cursor to the end of the pasted text.
                        editText.setSelection(text.length());
                        ToastUtil.textToastBottom(mContext, getResources().getString(R.string.autoCopy), Toast.LENGTH_SHORT);
                        // An empty clip text still fills the field but adds no entry to myList.
                        if (!TextUtils.isEmpty(text)) {//url
                            hashMap = new HashMap<String, String>();
                            hashMap.put("URL", text);
                            myList.getList().add(hashMap);
                        }

                    }
                }

            });
            Button btn = (Button) dialogView.findViewById(R.id.bt_editUrlName);
            TextView title = (TextView)dialogView.findViewById(R.id.tv_eidtUrlTitle);
            title.setText(R.string.urlUpload);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Whitespace-only input is treated as empty: the field is cleared and nothing
                    // is sent.
                    if(editText.getText().toString().trim().equals("")){
                        ToastUtil.textToastBottom(mContext, getResources().getString(R.string.urlNotNull), Toast.LENGTH_SHORT);
                        editText.setText("");
                        return;
                    }

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(),0);
                    // This dialog closes before the name dialog opens, so only one of the two
                    // windows is on screen.
                    popupWindowEditUrl.dismiss();

                    editVideoFileName(editText.getText().toString().trim());
                }

            });

            WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            // The dialog is 100 px narrower than the screen, for example 980 px wide on a 1080 px
            // display.
            popupWindowEditUrl = new PopupWindow(dialogView, screenWidth-100, WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindowEditUrl.setFocusable(true);
            popupWindowEditUrl.setTouchable(true);
            popupWindowEditUrl.setOutsideTouchable(false);
            popupWindowEditUrl.setBackgroundDrawable(new BitmapDrawable());

            popupWindowEditUrl.showAtLocation(videoListView, Gravity.CENTER, 0, 0);

        }catch(Exception e){
            ToastUtil.textToastBottom(mContext, e.getMessage(), Toast.LENGTH_SHORT);
        }

    }

    /**
     * Asks for any MIME type in the openable category, through a chooser titled with the length
     * hint. If no app can handle the request, a toast is shown instead.
     */
    private void showFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.chooseVideoTimeNotTooLong)), FILE_SELECT_CODE);
        } catch (ActivityNotFoundException ex) {
            ToastUtil.textToastBottom(mContext, getResources().getString(R.string.installFileManager)+ ex.getMessage(), Toast.LENGTH_SHORT);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for FILE_SELECT_CODE is handled here; every other result passes
        // straight to super.
        if (requestCode == FILE_SELECT_CODE && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            videoPath = VideoFileUtil.getFilePath(mContext, uri);
            // A URI that VideoFileUtil cannot resolve to a path ends here without a message, and
            // before super is called.
            if(videoPath==null){
                return;
            }
            getVideoFile(videoPath);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Accepts the picked file only if VideoFileUtil.isVideo accepts its extension and its size is
     * below the limits, then opens the name dialog for a file upload.
     */
    private void getVideoFile(String filePath) {
        try {
            videoChoosefile = new File(filePath);
            String fileName=videoChoosefile.getName();
            // The extension is the text after the last dot. For "clip.mp4" it is "mp4". For a name
            // with no dot, lastIndexOf gives -1, so the whole name is used.
            String extensionName = fileName.substring(fileName.lastIndexOf(".") + 1);
            if(!VideoFileUtil.isVideo(extensionName)){
                ToastUtil.textToastBottom(mContext, getResources().getString(R.string.chooseFileNotVideoFile), Toast.LENGTH_SHORT);
                return;
            }
            long fileLength = videoChoosefile.length();
            // Files of 1 GiB (1,073,741,824 bytes) or more are dropped without any message.
            if(fileLength>=1024*1024*1024){
                return;
            }

            // The US symbols make the decimal separator '.', so Double.valueOf can parse the
            // formatted text in any device locale.
            DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
            double size = fileLength/(double)(1024*1024);
            // The size is rounded to two decimals and then truncated to whole MB. For example,
            // 22,544,384 bytes is 21.50 MB, which gives 21 and passes, while 23,068,672 bytes is
            // 22.00 MB, which gives 22 and is rejected. Rounding first means 21.996 MB already
            // formats as "22.00" and is rejected.
            int mbSize=(int)(Double.valueOf(df.format(size)).doubleValue());
            if(mbSize>21){
                // The first listener closes the dialog and reopens the chooser so another file can
                // be picked. The second only closes it.
                DialogUtil.ShowDialog(mContext, getResources().getString(R.string.chooseVideoTimeTooLong), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showFileChooser();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                return;
            }

            // A null content is what sends the later upload down the "V" file path.
            editVideoFileName(null);//insure the name that you want to change and then upload call upLoadVideo function
        }catch(Exception e){
            ToastUtil.textToastBottom(mContext, e.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * vFileName is the name the user typed, uploadName is the URL (an empty string for files), and
     * type is "V" or "N". The post runs in the background. onFinish reads the server error code; a
     * non-zero code ends in a toast, while success reloads the list.
     */
    private void upLoadVideo(final String vFileName, final String uploadName, final String type) {

        new StartAsyncTask(this, new StartAsyncTask.IStartAsyncTask() {
            @Override
            public Object onExecute(Object... params) throws Exception {
                String responseData = null;
                 if(type.equals("V")) {
                     // Reads the whole file into memory and Base64-encodes it. Base64 makes about
                     // 4 bytes out of every 3, so a 21 MB file becomes roughly 28 MB of text.
                     // DEFAULT also inserts line breaks.
                     byte[] videoBytes = VideoFileUtil.getBytesFromFile(videoChoosefile);
                     byte[] videoByteBase64 = Base64.encode(videoBytes, Base64.DEFAULT);
                     String videoContentBase64 = new String(videoByteBase64, "UTF-8");

                     // File uploads use the VideoRecordUpLoadPostParas bean, while URL uploads
                     // build a plain map. Both are sent as JSON to the same UPLOADVIDEO_URL.
                     VideoRecordUpLoadPostParas videoRecordUpLoadPostParas = new VideoRecordUpLoadPostParas(PtouchApplication.Token,
                             curDevice.getOpenID(), type, vFileName, videoContentBase64);
                     String paraJson = gson.toJson(videoRecordUpLoadPostParas, VideoRecordUpLoadPostParas.class);
                     responseData = httpUtil.safetySendPost(appParameter.UPLOADVIDEO_URL, paraJson);
                 }else{
                     // The URL text is sent as it is, not Base64-encoded. The round
                     // trip through UTF-8 bytes returns the same string.
                     byte[] urlBytes =  uploadName.getBytes("utf-8");
                     String urlContent = new String(urlBytes, "UTF-8");
                     // The Hashtable keys become the JSON field names. Hashtable throws on a null
                     // value, so the token, the open ID and the name must all be non-null here.
                     Hashtable videoUrlUpLoadPostParas = new Hashtable();
                     videoUrlUpLoadPostParas.put("Token", PtouchApplication.Token);
                     videoUrlUpLoadPostParas.put("OpenID", curDevice.getOpenID());
                     videoUrlUpLoadPostParas.put("Type", "N");
                     videoUrlUpLoadPostParas.put("Name", vFileName);

                     videoUrlUpLoadPostParas.put("Content", urlContent);
                     String paraJson = gson.toJson(videoUrlUpLoadPostParas);

                     responseData = httpUtil.safetySendPost(appParameter.UPLOADVIDEO_URL, paraJson);
                }
                return responseData;
            }

            @Override
            public void onFinish(Object result) {
                // The URL dialog is closed whatever the server answered.
                if(popupWindowEditUrl!=null)
                    popupWindowEditUrl.dismiss();
                ErrCodeInfo errCodeInfo = HttpUtil.errAnalysis((String) result);
                if (errCodeInfo.getErrCode() != 0) {
                    ToastUtil.textToastBottom(mContext, errCodeInfo.toString(), Toast.LENGTH_SHORT);
                    return;
                }

                // The local append shows the new entry until initVideo's result replaces
                // videoSetLists. A file upload records type "V" and a URL upload records "N".
                videoSetLists.add(new VideoSet(type, vFileName, false));


                if (videoAdapter != null) {
                    videoAdapter.notifyDataSetInvalidated();
                }
                initVideo();
                ToastUtil.textToastBottom(mContext, getResources().getString(R.string.succedUploadRecordVideo), Toast.LENGTH_SHORT);
            }

            @Override
            public void onException(String message) {
                // A failure only shows the message; the list is not reloaded.
                ToastUtil.textToastBottom(mContext, message, Toast.LENGTH_SHORT);
                if(popupWindowEditUrl!=null)
                    popupWindowEditUrl.dismiss();
            }
        }).executeOnExecutor(StartAsyncTask.exec);

    }

    /**
     * Builds the name dialog and stores it in popupWindow. content is null for a file upload and
     * holds the URL for a web upload; this choice decides the type passed to upLoadVideo.
     */
    private void editVideoFileName(final String content){
        try{
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_editvideofilename, null);
            final EditText editText = (EditText) dialogView.findViewById(R.id.et_videoFileNameAlert);
            Button btn = (Button) dialogView.findViewById(R.id.bt_editVideoName);
            TextView title = (TextView)dialogView.findViewById(R.id.tv_eidtVideoTitle);
            title.setText(R.string.fileOperater);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputName = editText.getText().toString().trim();
                    if(inputName.equals("")){
                        ToastUtil.textToastBottom(mContext, getResources().getString(R.string.fileNameCannotNull), Toast.LENGTH_SHORT);
                        editText.setText("");
                        return;
                    }

                    // reject names containing ASCII or full-width punctuation
                    Pattern p = Pattern.compile("[`~!@#$%\\^/&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
                    // For example, "clip-1" and "clip_1" pass, since ASCII '-' and '_' are not in
                    // the class, but "clip.1" is rejected because of the '.'.
                    Matcher m = p.matcher(editText.getText().toString().trim());

                    if(m.find()) {
                        Toast.makeText(VideoListActivity.this, getResources().getString(R.string.video_edit_err), Toast.LENGTH_SHORT).show();
                        editText.setText("");
                        return;
                    }
                    // The backslash is not in the character class, so it is checked on its own.
                    if(editText.getText().toString().trim().contains("\\")){
                        Toast.makeText(VideoListActivity.this, getResources().getString(R.string.video_edit_err), Toast.LENGTH_SHORT).show();
                        editText.setText("");
                        return;
                    }

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    // hashMap is non-null only after a clipboard paste in editUrl. The name is
                    // then added to that same map object, which myList already holds from the
                    // paste, and the map is let go so no later upload names it again.
                    if (!TextUtils.isEmpty(inputName) && hashMap != null) {
                        hashMap.put("name", inputName);
                        hashMap = null;
                    }
                    // popupWindow now holds this name dialog, because the option sheet was already
                    // dismissed on both paths that lead here.
                    popupWindow.dismiss();
                    // The trimmed name is sent as the video name. A non-null content sends the URL
                    // as type "N"; otherwise the selected file is sent as "V".
                    if(content!=null)
                        upLoadVideo(editText.getText().toString().trim(), content, "N");
                    else
                        upLoadVideo(editText.getText().toString().trim(), "", "V");
                }
            });


            WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            // This replaces the option sheet's reference held in popupWindow.
            popupWindow = new PopupWindow(dialogView, screenWidth-100, WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.showAtLocation(videoListView, Gravity.CENTER, 0, 0);
        }catch(Exception e){
            ToastUtil.textToastBottom(mContext, e.getMessage(), Toast.LENGTH_SHORT);
        }
    }
    /**
     * Writes the whole myList as JSON under "listGson" in the private "URLinfo.txt" preferences
     * file, each time the screen stops. An empty list writes nothing, so any earlier stored value
     * stays. apply() saves asynchronously.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(myList.getList().size()>0){
            edit = getSharedPreferences("URLinfo.txt", Context.MODE_PRIVATE).edit();
            String listJson = new Gson().toJson(myList.getList());
            edit.putString("listGson", listJson);
            edit.apply();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Logs at most the first two entries of myList.
        if(myList.getList().size()>0) {
            Log.i("我的测试2", "list[0].name: " + myList.getList().get(0));
            if (myList.getList().size() > 1) {
                Log.i("我的测试2", "list[1].name: " + myList.getList().get(1));
            }
        }
    }
    /**
     * Binds each VideoSet to a row showing its name and a feed mark. The row's icon opens a
     * three-item action dialog, whose background results change the shared list and then trigger
     * initVideo.
     */
    class VideoAdapter extends BaseAdapter{
        private Context context;
        private List<VideoSet> videoList;
        public VideoAdapter(Context context, List<VideoSet> videoList){
            this.context = context;
            this.videoList = videoList;
        }

        @Override
        public int getCount() {
            // A null list gives an empty ListView instead of an exception.
            if(videoList!=null)
                return videoList.size();
            else
                return 0;
        }

        @Override
        public Object getItem(int position) {
            if(videoList!=null)
                return videoList.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the positions.
            return position;
        }

        /**
         * Recycled rows reuse the ViewHolder stored in their tag. Each bind attaches a new icon
         * listener that captures this position, and the list actions later use that position to
         * find their entry.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;

            if(convertView==null){
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.list_videobianji,null);
                view.setTag(holder);
            }else{
                view=convertView;
                holder = (ViewHolder) view.getTag();
            }

            // These lookups run on every bind, recycled rows included.
            holder.ivVideoDel = (ImageView) view.findViewById(R.id.iv_videoDelete);
            holder.tvVideoName = (TextView) view.findViewById(R.id.tvVideoName);
            holder.tvSign = (TextView) view.findViewById(R.id.tvSign);


            holder.ivVideoDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String feedSet = getResources().getString(R.string.feedVideo);
                    // If this row is already the feed video, the first item is labelled with a
                    // Cancel suffix, since choosing it clears the mark.
                    if(videoList.get(position).isIsFeedHint()){
                        feedSet = feedSet + "(" + getResources().getString(R.string.Cancel) + ")";
                    }

                    String []items = new String[3];
                    items[0] = feedSet;
                    items[1] = getResources().getString(R.string.delete);
                    items[2] = getResources().getString(R.string.Cancel);

                    sdlog = DialogUtil.ShowListDoDialog(VideoListActivity.this, videoList.get(position).getName(), items, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                            try {
                                sdlog.dismiss();
                                // which follows the items array: 0 toggles the feed video, 1
                                // deletes and 2 only closes the dialog.
                                switch (which) {
                                    case 2:
                                        //cancle
                                        return;
                                    case 0:
                                        //set or clear the feed video
                                        new StartAsyncTask(VideoListActivity.this, new StartAsyncTask.IStartAsyncTask() {
                                            @Override
                                            public Object onExecute(Object... params) throws Exception {
                                                // flag is the new feed state. When it is true, the
                                                // row's name is sent; when it is false, an empty
                                                // name is sent. For example, tapping the current
                                                // feed video sends "" to clear it.
                                                boolean flag = !videoList.get(position).isIsFeedHint();
                                                String cmd = AppParameter.VIDEOFEEDSET;
                                                VideoPlayTypeAndName videoPlayTypeAndName = new VideoPlayTypeAndName(videoList.get(position).getType(),
                                                        flag ? videoList.get(position).getName() : "");
                                                String typeAndNameJson = gson.toJson(videoPlayTypeAndName, VideoPlayTypeAndName.class);
                                                DeviceParaInfo para = new DeviceParaInfo(PtouchApplication.Token, curDevice.getOpenID(), cmd, typeAndNameJson);
                                                String paraJson = gson.toJson(para, DeviceParaInfo.class);

                                                String responseData = httpUtil.safetySendPost(appParameter.DEVCTRL_URL, paraJson);
                                                ErrCodeInfo errCodeInfo = HttpUtil.errAnalysis(responseData);
                                                // A non-zero code is thrown so that onException
                                                // handles it, and the local marks are left
                                                // unchanged.
                                                if (errCodeInfo.getErrCode() != 0)
                                                    throw new Exception(errCodeInfo.toString());

                                                // Runs only after success. Clearing every entry and
                                                // then setting this one keeps at most one entry
                                                // marked.
                                                for(VideoSet videoSet: videoList){
                                                    videoSet.setIsFeedHint(false);
                                                }
                                                videoList.get(position).setIsFeedHint(flag);
                                                return null;
                                            }

                                            @Override
                                            public void onFinish(Object result) {
                                                videoAdapter.notifyDataSetInvalidated();
                                                ToastUtil.textToastBottom(mContext, getResources().getString(R.string.succedSetFeedPlayVideo), Toast.LENGTH_SHORT);
                                                initVideo();
                                            }

                                            // Failures also reload the list, so the marks match
                                            // what the cache returns.
                                            @Override
                                            public void onException(String result) {
                                                videoAdapter.notifyDataSetInvalidated();
                                                initVideo();
                                                ToastUtil.textToastBottom(mContext, result, Toast.LENGTH_SHORT);
                                            }
                                        }).executeOnExecutor(StartAsyncTask.exec);
                                        break;
                                    case 1:
                                        //delete
                                        new StartAsyncTask(VideoListActivity.this, new StartAsyncTask.IStartAsyncTask() {
                                            @Override
                                            public Object onExecute(Object... params) throws Exception {
                                                // Deletion posts the row's type and name with
                                                // VIDEODELETECMD to DEVCTRL_URL. The response is
                                                // parsed in onFinish on the UI side.
                                                String cmd = AppParameter.VIDEODELETECMD;
                                                String name = videoList.get(position).getName();
                                                VideoPlayTypeAndName videoPlayTypeAndName = new VideoPlayTypeAndName(videoList.get(position).getType(), name);
                                                String typeAndNameJson = gson.toJson(videoPlayTypeAndName, VideoPlayTypeAndName.class);
                                                DeviceParaInfo para = new DeviceParaInfo(PtouchApplication.Token, curDevice.getOpenID(), cmd, typeAndNameJson);
                                                String paraJson = gson.toJson(para, DeviceParaInfo.class);
                                                return httpUtil.safetySendPost(appParameter.DEVCTRL_URL, paraJson);
                                            }

                                            @Override
                                            public void onFinish(Object result) {
                                                ErrCodeInfo errCodeInfo = HttpUtil.errAnalysis((String) result);
                                                if (errCodeInfo.getErrCode() != 0){
                                                    ToastUtil.textToastBottom(context, errCodeInfo.toString(), Toast.LENGTH_SHORT);
                                                    return;
                                                }

                                                if(errCodeInfo.getErrCode()==0){
                                                    ToastUtil.textToastBottom(mContext, getResources().getString(R.string.succedDeleteVideo), Toast.LENGTH_SHORT);
                                                    // Removes the entry at the captured position from
                                                    // the list the adapter shares, updates the empty
                                                    // hint, and then reloads from the cache.
                                                    videoSetLists.remove(position);
                                                    videoAdapter.notifyDataSetInvalidated();

                                                    if (videoSetLists.size() > 0) {
                                                        showText.setVisibility(View.GONE);
                                                    } else {
                                                        showText.setVisibility(View.VISIBLE);
                                                    }
                                                    initVideo();
                                                }
                                            }

                                            @Override
                                            public void onException(String result) {
                                                ToastUtil.textToastBottom(mContext, result, Toast.LENGTH_SHORT);
                                            }
                                        }).executeOnExecutor(StartAsyncTask.exec);
                                        break;

                                }
                            }catch(Exception e){
                                ToastUtil.textToastBottom(VideoListActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
                            }
                        }
                    },false);
                    sdlog.show();
                }
            });



            // INVISIBLE rather than GONE keeps the row layout the same whether or not the mark
            // shows.
            if(videoList.get(position).isIsFeedHint()){
                holder.tvSign.setVisibility(View.VISIBLE);
            }else{
                holder.tvSign.setVisibility(View.INVISIBLE);
            }
            String showName = videoList.get(position).getName();

            // Web entries (type "N") show the name with a suffix added; the stored name stays
            // unchanged.
            if(videoList.get(position).getType().equals("N"))
                showName = showName + getResources().getString(R.string.webSuffix);

            holder.tvVideoName.setText(showName);

            return view;
        }
        /**
         * Stored as the row view's tag so that a recycled row can find its holder again.
         */
        class ViewHolder{
            public ImageView ivVideoDel;
            public TextView tvVideoName;
            public TextView tvSign;
        }
    }

}
