/*
 * Shows the signed-in user's profile from the in-memory user cache and lets the user change it. A
 * tap on a row does one of three things: it opens the edit screen for one field, it picks a new
 * sex in a single-choice dialog and posts it at once, or it starts the avatar flow. The avatar
 * flow chains three activity results: a gallery pick or camera capture, then a square crop, then
 * JPEG compression, a size check and a Base64 upload. userInfo, userBitmap and bPics are shared
 * between these steps and the background task callbacks, and the request code tells
 * onActivityResult which step has just returned.
 */
package com.dalbetra.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.EditUserInfo;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.bean.UpLoadHeadPhoto;
import com.dalbetra.bean.UserInfo;
import com.dalbetra.cache.UserCahche;
import com.dalbetra.task.StartAsyncTask;
import com.dalbetra.utils.DialogUtil;
import com.dalbetra.utils.HttpUtil;
import com.dalbetra.utils.ImgUtil;
import com.dalbetra.utils.SingleChoiceDialog;
import com.dalbetra.utils.Time2TimeUtils;
import com.dalbetra.utils.ToastUtil;
import com.dalbetra.utils.TwoButtonClickDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyInfoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG="MyInfoActivity";

    private Context mContext;
    private Button btMyInfoEditBack;
    private ImageView imuserImageView;

    private TextView tvLoginUserName,  tvUserMail, tvUserName,
            tvUserYear,  tvUserSex, tvUserBirhday, tvUserPhone;

    /**
     * Profile loaded from the cache in onCreate; the sex dialog and the sex update read it, and
     * updataUserSex writes the new sex back into it, so it must be non-null before those run.
     */
    private UserInfo userInfo;
    /**
     * JPEG bytes of the latest cropped avatar, set in onActivityResult and handed to
     * upLoadPicture.
     */
    private byte[] bPics;
    /**
     * Holds the decoded cached avatar at start, then the cropped bitmap; the upload's success
     * callback shows whatever this holds at that moment.
     */
    private Bitmap userBitmap;
    private HttpUtil httpUtil=new HttpUtil();
    private Gson gson=new Gson();
    /**
     * Read once when the activity object is built, so a token changed later in the application is
     * not seen by this screen's requests.
     */
    private String Token = PtouchApplication.Token;

    private TwoButtonClickDialog clickDialog;
    /**
     * Shared by the avatar-source dialog and the sex dialog; each click listener reads the
     * selection through this field, so it must point at the dialog being shown.
     */
    private SingleChoiceDialog mSingleChoiceDialog;
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Equals Activity.RESULT_CANCELED (0), and onActivityResult compares the result code against
     * it.
     */
    public static final int NONE = 0;
    /**
     * Request codes passed to startActivityForResult; onActivityResult routes each returned result
     * on them.
     */
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2; // 缩放
    public static final int PHOTORESOULT = 3;// 结果

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        btMyInfoEditBack = (Button) findViewById(R.id.btMyInfoEditBack);
        imuserImageView=(ImageView) findViewById(R.id.iv_userCenterIMG);
        tvLoginUserName=(TextView)findViewById(R.id.tv_userCenterName);
        tvUserMail = (TextView) findViewById(R.id.tv_userCenterMail);
        tvUserName = (TextView) findViewById(R.id.tv_userName);
        tvUserYear = (TextView) findViewById(R.id.tv_userYearsOld);
        tvUserSex = (TextView) findViewById(R.id.tv_userSex);
        tvUserBirhday = (TextView) findViewById(R.id.tv_userBirthDay);
        tvUserPhone = (TextView) findViewById(R.id.tv_userPhone);
        TableRow trMyInfoEditUserName = (TableRow) findViewById(R.id.tr_userName);
        TableRow trMyInfoEditSex=(TableRow)findViewById(R.id.tr_userSex);
        TableRow trMyInfoEditBirth=(TableRow)findViewById(R.id.tr_userBirth);
        TableRow trMyInfoEditMail=(TableRow)findViewById(R.id.tr_userMail);
        TableRow trMyInfoEditPhone=(TableRow)findViewById(R.id.tr_userMobile);
        TableRow trUserHead=(TableRow)findViewById(R.id.tr_userCenterIMG);
        trUserHead.setOnClickListener(this);

        btMyInfoEditBack.setOnClickListener(this);
        trMyInfoEditUserName.setOnClickListener(this);
        trMyInfoEditMail.setOnClickListener(this);
        trMyInfoEditSex.setOnClickListener(this);
        trMyInfoEditBirth.setOnClickListener(this);
        trMyInfoEditPhone.setOnClickListener(this);
        mContext = this;
        // Any failure here, such as a null avatar array, is swallowed and leaves the layout's
        // default texts and image; because the decode comes first, a failed avatar also skips the
        // text fields.
        try {
            userInfo = UserCahche.Instance.getInfo();
            byte[] bPicture = UserCahche.Instance.getAvator();
            userBitmap = BitmapFactory.decodeByteArray(bPicture, 0, bPicture.length);
            showUserInfoToUI(userInfo);
            // The bitmap is cut round by ImgUtil before display, the same as after a successful
            // upload.
            imuserImageView.setImageBitmap(ImgUtil.toRoundBitmap(userBitmap));
        } catch (Exception e) {
        }
    }

    /**
     * @Description: 显示用户信息到UI
     */
    private void showUserInfoToUI(UserInfo userInfo) {
        //在界面上显示用户信息
        if (userInfo.getUserName() != null &&
                !userInfo.getUserName().equals("")) {
            // Each field is written only when its value is non-null and non-empty, so a missing
            // value keeps whatever the layout already shows.
            tvLoginUserName.setText(userInfo.getUserName());
        }

        if (userInfo.getBirthday() != null &&
                !userInfo.getBirthday().equals("")) {
            // The cut birthday string feeds both the birthday label and the age text; showUserAge
            // parses it as yyyy-MM-dd.
            tvUserBirhday.setText(Time2TimeUtils.cutDateString(userInfo
                    .getBirthday()));
            tvUserYear.setText(showUserAge(Time2TimeUtils.cutDateString(userInfo
                    .getBirthday())));
        }
        if (userInfo.getEmail() != null && !userInfo.getEmail().equals("")) {
            tvUserMail.setText(userInfo.getEmail());
        }
        if (userInfo.getName() != null && !userInfo.getName().equals("")) {
            tvUserName.setText(userInfo.getName());
        }
        if (userInfo.getMobile() != null && !userInfo.getMobile().equals("")) {
            tvUserPhone.setText(userInfo.getMobile());
        }
        if (!(userInfo.getSex() + "").equals("")) {
            // Sex 0 maps to the Woman string and every other value to Man.
            String sex = userInfo.getSex() == 0 ? getResources().getString(R.string.Woman) : getResources()
                    .getString(R.string.Man);
            tvUserSex.setText(sex);
        }
    }

    /**
     * @Description:展示用户年龄
     */
    private String showUserAge(String birth) {
        // Compares only the year and month fields and ignores the day of month; Date.getYear
        // counts from 1900 and getMonth is 0-based, but both offsets cancel in the differences.
        Date nowDate = new Date(); //取时间
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
        Date birthDate = null;
        try {
            birthDate = formatter.parse(birth);
        } catch (ParseException e) {
            ToastUtil.textToastBottom(mContext, getResources().getString(R.string.DataFormatChangeException) + e.getMessage(), Toast.LENGTH_SHORT);

        }
        int years = nowDate.getYear() - birthDate.getYear();
        int months = nowDate.getMonth() - birthDate.getMonth();
        // A negative month difference borrows a year: a year difference of 30 and a month
        // difference of -2 become 29 years and 10 months.
        if (months < 0) {
            years--;
        }
        if (months < 0) {
            months += 12;
        }
        // A birth date in a later year than now gives a negative year count and is shown as 0
        // years.
        if (years < 0) {
            return "0" + getResources().getString(R.string.YearsOld);
        }
        // Whole years print alone, for example 29 with the YearsOld string, and a zero-month,
        // zero-year age prints as 0 with YearsOld; under a year only months print; otherwise both
        // parts use the YearsOlds and Month strings.
        if (months == 0) {
            return years + getResources().getString(R.string.YearsOld);
        }
        if (years == 0) {
            return months + getResources().getString(R.string.Month);
        }
        return years + getResources().getString(R.string.YearsOlds)
                + months + getResources().getString(R.string.Month);
    }

    @Override
    public void onClick(View v) {
        // Any exception thrown while handling a tap is caught here and shown as a toast with its
        // message.
        try {
            switch (v.getId()) {
                case R.id.btMyInfoEditBack://返回
                    onBackPressed();
                    break;
                case R.id.tr_userCenterIMG://账户头像
                    showChangeUserImg();
                    break;
                case R.id.tr_userName://昵称
                    jumpToEditActivity(AppParameter.PERSONNAME);
                    break;
                case R.id.tr_userSex: {//性别
                    // The sex dialog needs the cached profile both to preselect the current value
                    // and to build the update request.
                    if (userInfo == null) {
                        return;
                    }
                    String[] content = new String[]{getResources().getString(R.string.Woman),
                            getResources().getString(R.string.Man)};
                    // Index 0 is Woman and 1 is Man, matching the content array, and the chosen
                    // index is sent as the new sex value.
                    int tag = userInfo.getSex() == 0 ? 0 : 1;
                    mSingleChoiceDialog = DialogUtil.ShowListDialog(MyInfoActivity.this,
                            getResources().getString(R.string.setSex), content, tag, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The selection is read from the dialog itself, not from the
                                    // which argument.
                                    int sexIndex = mSingleChoiceDialog.getSelectItem();
                                    updataUserSex(sexIndex);
                                }
                            });
                    mSingleChoiceDialog.show();
                }
                break;
                case R.id.tr_userBirth://生日
                    jumpToEditActivity(AppParameter.BIRTHDAY);
                    break;
                case R.id.tr_userMail://邮箱
                    jumpToEditActivity(AppParameter.MAIL);
                    break;
                case R.id.tr_userMobile://电话
                    jumpToEditActivity(AppParameter.PHONE);
                    break;
            }
        } catch (Exception e) {
            ToastUtil.textToastBottom(mContext, e.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * 跳出此页，到编辑页面
     */
    private void jumpToEditActivity(int position) {
        // The field code travels as the Intent's flags value, and this screen finishes so the edit
        // screen takes its place.
        startActivity(new Intent(mContext, EditUserInfoActivity.class).setFlags(position));
        this.finish();
    }

    /**
     * @Description: 显示修改用户图像对话框
     */
    private void showChangeUserImg() {
        // Option 0 opens the gallery and option 1 the camera; both lead to startPhotoZoom through
        // onActivityResult.
        String[] content = new String[]{getResources().getString(R.string.localPhoto),
                getResources().getString(R.string.phonePhoto)};
        mSingleChoiceDialog = DialogUtil.ShowListDialog(MyInfoActivity.this,
                getResources().getString(R.string.operation), content, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int choice = mSingleChoiceDialog.getSelectItem();
                        switch (choice) {
                            case 0:
                                Intent intent = new Intent(Intent.ACTION_PICK);
                                intent.setType(IMAGE_UNSPECIFIED);
                                // The gallery result comes back under PHOTOZOOM and is cropped
                                // next.
                                startActivityForResult(intent, PHOTOZOOM);
                                break;
                            case 1:
                                Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                //下面这句指定调用相机拍照后的照片存储的路径
                                if (Build.VERSION.SDK_INT >= 24) {
                                    // From API 24 a file Uri placed in an Intent raises
                                    // FileUriExposedException, so the camera gets a FileProvider
                                    // content Uri; the authority must match a provider declared
                                    // for the app.
                                    Uri photoUri = FileProvider.getUriForFile(MyInfoActivity.this,
                                            "com.dalbetra.file", new File(Environment
                                                    .getExternalStorageDirectory(), "temp.jpg"));
                                    intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                } else {
                                    intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                                            .fromFile(new File(Environment
                                                    .getExternalStorageDirectory()
                                                    + "/temp.jpg")));
                                }
                                // The camera writes to temp.jpg in the external storage root, and
                                // onActivityResult rebuilds the same path for the PHOTOHRAPH
                                // result.
                                startActivityForResult(intentCamera, PHOTOHRAPH);
                                break;
                            default:
                                break;
                        }
                    }
                });
        mSingleChoiceDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 结果码为取消时直接返回
        if (resultCode == NONE) {
            return;
        }
        // The camera branch does not read data, since the photo is taken from temp.jpg; that is
        // why it comes before the null check on data below.
        if (requestCode == PHOTOHRAPH) {
            // 设置文件保存路径这里放在跟目录下
            if (Build.VERSION.SDK_INT >= 24) {
                Uri photoUri = FileProvider.getUriForFile(MyInfoActivity.this,
                        "com.dalbetra.file", new File(Environment.getExternalStorageDirectory() + "/" + "temp.jpg"));
                startPhotoZoom(photoUri); // 开始对图片进行裁剪处理
            } else {
                File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
                startPhotoZoom(Uri.fromFile(picture));
            }
        }
        // Gallery and crop results both need the returned Intent, so a null one stops here.
        if (data == null) {
            return;
        }
        if (requestCode == PHOTOZOOM) {
            try {//用try catch防止返回空值
                // A pick without a Uri shows the not-found toast instead of starting the crop.
                if (data.getData() != null) {
                    startPhotoZoom(data.getData()); // 开始对图片进行裁剪处理
                } else {
                    ToastUtil.textToastBottom(mContext,getResources().getString(R.string.cannotFindFileInSDCard),Toast.LENGTH_SHORT);
                }
            } catch (Exception e) {
                ToastUtil.textToastBottom(mContext, e.getMessage(), Toast.LENGTH_SHORT);
            }

        }
        if (requestCode == PHOTORESOULT) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // The crop was started with return-data set, so the bitmap arrives in the data
                // extra rather than in a file.
                userBitmap = extras.getParcelable("data");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // JPEG at quality 75; these bytes are both the upload body and the input to the
                // size check.
                userBitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
                bPics = baos.toByteArray();
                // Only arrays under 1073741824 bytes (1 GiB) go on to the size check; larger ones
                // get neither the warning nor an upload.
                if (bPics.length < 1073741824) {
                    DecimalFormat decimalFormat = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
                    // Bytes become MiB formatted to two decimals, with US symbols so
                    // Double.valueOf always gets a dot separator, then truncated to int. For
                    // example 2,621,440 bytes gives 2.50 and then 2, which uploads; 3,145,728
                    // bytes gives 3.00 and then 3, which warns, so anything that formats to 3.00
                    // or more triggers the warning.
                    int size = (int) Double.valueOf(decimalFormat.format(bPics.length / (double) (1024 * 1024))).doubleValue();
                    if (size > 2) {
                        showWarnAgainDialog();
                    } else {
                        upLoadPicture(bPics);
                    }
                }
            }
        }

    }

    /**
     * @Description: 图片过大时，等待用户点击重新选择图片或者取消
     */
    private void showWarnAgainDialog() {
        // The first listener dismisses the warning and reopens the source dialog so another image
        // can be chosen; the second only dismisses it.
        clickDialog = DialogUtil.ShowDialog(mContext, getResources().getString(R.string.choosePhotoTooBig),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clickDialog.dismiss();
                        showChangeUserImg();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clickDialog.dismiss();
                    }
                });
    }

    private void startPhotoZoom(Uri uri) {
        // Asks for a square 1:1 crop scaled to 300 by 300 pixels, returned inside the result
        // Intent under PHOTORESOULT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");// uri是已经选择的图片Uri
        // 设置裁剪
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The read and write grants let the crop activity open content Uris such as the
        // FileProvider one made for the camera photo.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);
    }

    public String getPath(Uri uri) {
        // Returns null for a Uri whose authority is empty; otherwise it looks up the MediaStore
        // DATA column and returns the file path from the first row.
        if (uri.getAuthority().isEmpty()) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor to this activity's lifecycle.
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * @Description: 上传用户头像
     */
    private void upLoadPicture(final byte[] bPictrue) {
        // onExecute Base64-encodes the JPEG, wraps it with the token in UpLoadHeadPhoto, posts it
        // as JSON and throws on a non-zero error code, so the avatar cache is only updated after
        // the server reports code 0.
        StartAsyncTask loadPicture = new StartAsyncTask(this, new StartAsyncTask.IStartAsyncTask() {
            @Override
            public void onFinish(Object o) {
                ToastUtil.textToastBottom(mContext, getResources().getString(R.string.succedUploadheadPhoto), Toast.LENGTH_SHORT);
                // userBitmap still holds the cropped image set in onActivityResult, shown round as
                // in onCreate.
                imuserImageView.setImageBitmap(ImgUtil.toRoundBitmap(userBitmap));
            }

            @Override
            public Object onExecute(Object... objects) throws Exception {
                // Base64.DEFAULT inserts line breaks into the encoded text.
                byte[] encode = Base64.encode(bPictrue, Base64.DEFAULT);
                String base64Text = new String(encode, "UTF-8");
                UpLoadHeadPhoto upLoadHeadPhoto = new UpLoadHeadPhoto(Token, base64Text);
                String userInfoJson = gson.toJson(upLoadHeadPhoto, UpLoadHeadPhoto.class);
                String responseInfo = httpUtil.safetySendPost(new AppParameter().UPLOADUSERPHOTO_URL, userInfoJson);
                ErrCodeInfo errCodeInfo = httpUtil.errAnalysis(responseInfo);
                if (errCodeInfo.getErrCode() != 0) {
                    throw new Exception(errCodeInfo.toString());
                }
                // Caching the new bytes here means the next opening of this screen shows the
                // uploaded avatar.
                UserCahche.Instance.setAvator(bPictrue);
                return responseInfo;
            }

            @Override
            public void onException(String message) {
                DialogUtil.ShowDialog(mContext, message);
                Log.i("TAG", message);
            }

        });
        loadPicture.executeOnExecutor(StartAsyncTask.exec);
    }

    /**
     * @Description: 修改用户性别
     */
    private void updataUserSex(final int tag) {
        // onExecute resends the whole profile with only the sex replaced; onFinish checks the
        // response code and updates the label and the cached profile only when it is 0.
        final StartAsyncTask startAsyncTask = new StartAsyncTask(this,
                new StartAsyncTask.IStartAsyncTask() {
                    @Override
                    public void onFinish(Object o) {
                        ErrCodeInfo errCodeInfo = httpUtil.errAnalysis((String) o);
                        if (errCodeInfo.getErrCode() != 0) {
                            ToastUtil.textToastBottom(mContext, "" + errCodeInfo.toString(), Toast.LENGTH_SHORT);
                        } else {
                            ToastUtil.textToastBottom(mContext, getResources().getString(R.string.succedUpdateUserIno), Toast.LENGTH_SHORT);
                            String sex = tag == 0 ? getResources().getString(R.string.Woman) : getResources().getString(R.string.Man);
                            tvUserSex.setText(sex);
                            // Keeping userInfo in step lets a later sex dialog preselect the new
                            // value.
                            userInfo.setSex(tag);
                        }

                    }

                    @Override
                    public Object onExecute(Object... objects) throws Exception {
                        String json;
                        // Every other field is copied from userInfo, so the server receives the
                        // current values along with the new sex.
                        EditUserInfo info = new EditUserInfo(Token, userInfo.getEmail(), userInfo.getMobile(),
                                userInfo.getUserName(), userInfo.getName(), tag, userInfo.getBirthday());
                        json = gson.toJson(info, EditUserInfo.class);
                        return httpUtil.safetySendPost(new AppParameter().UPDATAUSERINFO_URL, json);
                    }

                    @Override
                    public void onException(String message) {
                        ToastUtil.textToastBottom(mContext, message, Toast.LENGTH_SHORT);
                    }
                });
        startAsyncTask.executeOnExecutor(StartAsyncTask.exec);
    }

    @Override
    public void onBackPressed() {
        // Back handling here only finishes the activity, and the back button in the layout routes
        // here too.
        this.finish();
    }
}
