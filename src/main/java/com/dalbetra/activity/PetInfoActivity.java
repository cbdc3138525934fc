/*
 * Shows one device's pet profile and lets the user edit it: photo, name, breed, birthday with a
 * derived age, weight, sex, vaccination, sterilization and deworming. onCreate reads the device
 * and an edit flag from the intent extras and wires the click listeners. It then calls
 * initPetInfoDta, which loads the pet record, avatar bytes and breed list on a background task and
 * hands them to showPetInfoData. Sex, breed, vaccination and sterilization change in place: a
 * choice dialog posts one field to the update URL, and an error code of 0 updates the label and
 * petInfo. Name, birthday, weight and deworming open EditPetInfoActivity and close this screen.
 * The photo flow picks or captures an image, sends it to a crop activity, then uploads the cropped
 * JPEG as Base64.
 */
package com.dalbetra.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.bean.LoginInfo;
import com.dalbetra.bean.PetBreedInfo;
import com.dalbetra.bean.PetInfo;
import com.dalbetra.bean.UpLoadPetHeadPhoto;
import com.dalbetra.cache.BaseCahche;
import com.dalbetra.cache.PetAvatorCahche;
import com.dalbetra.cache.PetBreedListCache;
import com.dalbetra.cache.PetInfoCahche;
import com.dalbetra.task.StartAsyncTask;
import com.dalbetra.utils.DialogUtil;
import com.dalbetra.utils.HttpUtil;
import com.dalbetra.utils.ImgUtil;
import com.dalbetra.utils.SingleChoiceDialog;
import com.dalbetra.utils.SingleChoiceDoDialog;
import com.dalbetra.utils.Time2TimeUtils;
import com.dalbetra.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * 宠物信息界面
 */
public class PetInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 从相册获取调用方法
     */
    public static final int PHOTOZOOM = 2;
    /**
     * 裁剪图片
     */
    public static final int PHOTORESOULT = 3;
    /**
     * 拍照调用方法
     */
    public static final int PHOTOHRAPH = 1;
    /**
     * Type of the gallery pick intent, so an image of any format can be chosen.
     */
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * onActivityResult compares resultCode with this value. 0 equals Activity.RESULT_CANCELED, so
     * a cancelled pick, capture or crop stops there.
     */
    public static final int NONE = 0;
    private static final String TAG = "PetInfoActivity";
    private ImageView ivpetIMG;
    private TextView tvpetStyle, tvpetYear, tvpetName, tvpetWeigth, tvpetBirthday, tvpetSex;
    /**
     * Null until initPetInfoDta's load finishes, which is why the sex, vaccination and
     * sterilization rows return early while it is null. The update callbacks change this object in
     * place after a successful post.
     */
    private PetInfo petInfo = null;

    private HttpUtil httpUtil = new HttpUtil();
    /**
     * One Gson instance builds every request body, both the Hashtable payloads and the
     * UpLoadPetHeadPhoto object.
     */
    private Gson gson = new Gson();
    private Bitmap petBitmap = null;
    private Context mContext;
    /**
     * Breed list from the cache. showPetInfoData searches it for the pet's breed ID, and the breed
     * dialog is built from it in the same order, so its indexes line up with position.
     */
    private List<PetBreedInfo> petBreedList = null;
    private TableRow trPetSex, trPetStyle, trPetWeight, trPetBirth;
    /**
     * Rebuilt from petBreedList on each click of the breed row; index i of this array and of
     * petBreedIDs refers to the same breed.
     */
    private String[] petBreedNames = null;
    private int[] petBreedIDs = null;
    /**
     * Index into petBreedList of the pet's current breed, or -1 while no entry matches. It
     * preselects the breed dialog and moves to the chosen index after a successful breed update.
     */
    private int position = -1;
    /**
     * Supplies UPDATAPETINFO_URL and UPLOADPETPHOTO_URL for the posts below.
     */
    private AppParameter appParameter = new AppParameter();
    /**
     * 是否允许编辑宠物信息
     */
    private boolean isEdit = true;
    /**
     * Device whose pet is shown, taken from the "curDevice" extra. Its device code keys the avatar
     * caches, its OpenID identifies the pet in every post, and it is passed on to
     * EditPetInfoActivity.
     */
    LoginInfo curDevice = null;
    /**
     * Shared by the sex, vaccination, sterilization and photo-source dialogs. Each confirm
     * listener reads getSelectItem from the dialog last assigned here, which is the one it was
     * built with, since each assignment is followed directly by show.
     */
    private SingleChoiceDialog mSingleChoiceDialog;
    private SingleChoiceDoDialog singleChoiceDoDialog;

    private Boolean isVaccinationFlag;//初始是否打针

    /**
     * Preselected index of the vaccination dialog: 0 for not vaccinated or unknown (null), and 1
     * for vaccinated, matching the order of its option array.
     */
    private int vaccinationChoice;
    private TextView tv_vaccination;

    private Boolean isSterilizationFlag;//初始是否结扎

    /**
     * Preselected index of the sterilization dialog, using the same 0 and 1 mapping as
     * vaccinationChoice.
     */
    private int sterilizationChoice;
    private TextView tv_sterilization;

    private TextView tv_deworming;

    private TableRow tr_vaccination, tr_sterilization, tr_deworming;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_info);
        try {
            // Any exception in this block, for example from an intent sent without extras, ends in
            // the catch below, which shows the message and finishes the activity.
            curDevice = (LoginInfo) getIntent().getExtras().get("curDevice");
            // isEdit keeps its default of true when the caller sends no such extra. When it is
            // false, onClick ignores every view except the back button.
            if (getIntent().getExtras().get("isEdit") != null) {
                isEdit = getIntent().getExtras().getBoolean("isEdit");
            }
            ivpetIMG = (ImageView) findViewById(R.id.iv_petIMG);
            tvpetStyle = (TextView) findViewById(R.id.tv_petStyle);
            tvpetYear = (TextView) findViewById(R.id.tv_petYear);
            tvpetName = (TextView) findViewById(R.id.tv_petName);
            tvpetWeigth = (TextView) findViewById(R.id.tv_petWeight);
            tvpetBirthday = (TextView) findViewById(R.id.tv_petBirthday);
            tvpetSex = (TextView) findViewById(R.id.tv_petSex);
            Button bt_petInfoBack = (Button) findViewById(R.id.bt_petInfoBack);
            bt_petInfoBack.setOnClickListener(this);

            LinearLayout llPetImg = (LinearLayout) findViewById(R.id.llPetImg);
            // The photo container and the image itself both lead to showChangePetImg.
            llPetImg.setOnClickListener(this);
            trPetSex = (TableRow) findViewById(R.id.tr_petSex);
            trPetStyle = (TableRow) findViewById(R.id.tr_petStyle);
            trPetWeight = (TableRow) findViewById(R.id.tr_petWeight);
            trPetBirth = (TableRow) findViewById(R.id.tr_petBirth);


            tv_vaccination = (TextView) findViewById(R.id.tv_vaccination);
            tv_sterilization = (TextView) findViewById(R.id.tv_sterilization);
            tv_deworming = (TextView) findViewById(R.id.tv_deworming);
            tr_vaccination = (TableRow) findViewById(R.id.tr_vaccination);
            tr_sterilization = (TableRow) findViewById(R.id.tr_sterilization);
            tr_deworming = (TableRow) findViewById(R.id.tr_deworming);
            tr_vaccination.setOnClickListener(this);
            tr_sterilization.setOnClickListener(this);
            tr_deworming.setOnClickListener(this);

            tvpetName.setOnClickListener(this);
            ivpetIMG.setOnClickListener(this);
            trPetStyle.setOnClickListener(this);

            trPetBirth.setOnClickListener(this);
            trPetWeight.setOnClickListener(this);
            trPetSex.setOnClickListener(this);
            bt_petInfoBack.setOnClickListener(this);
            // Set before initPetInfoDta because the task callbacks use mContext for their toasts
            // and dialogs.
            mContext = this;

            initPetInfoDta();
        } catch (Exception e) {
            ToastUtil.textToastBottom(mContext, "" + e.getMessage(), Toast.LENGTH_SHORT);
            finish();
        }
    }

    /**
     * onExecute reads the pet record, avatar bytes and breed list off the main thread and returns
     * them in a Hashtable keyed "PetInfo", "PetIMG" and "PetBreed". onFinish unpacks them on the
     * UI side. A failure in any of the three lookups reaches onException, whose dialog closes the
     * screen once dismissed.
     */
    protected void initPetInfoDta() {
        new StartAsyncTask(this, new StartAsyncTask.IStartAsyncTask() {
            @Override
            public void onFinish(Object result) {
                // With no result the screen keeps the layout's default texts and image.
                if (result == null) {
                    return;
                }
                Hashtable data = (Hashtable) result;
                try {
                    // Null avatar bytes throw on .length here. The empty catch swallows that, so
                    // the default image stays and the remaining fields are still filled in.
                    byte[] bitmapByte = (byte[]) data.get("PetIMG");

                    petBitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
                    ivpetIMG.setImageBitmap(ImgUtil.toRoundBitmap(petBitmap));
                } catch (Exception e) {

                }

                // petBreedList has to be assigned before showPetInfoData, which searches it for
                // the pet's breed.
                petBreedList = (List<PetBreedInfo>) data.get("PetBreed");
                petInfo = (PetInfo) data.get("PetInfo");

                showPetInfoData(petInfo);
            }

            @Override
            public Object onExecute(Object... objects) throws Exception {
                Hashtable<String, Object> data = new Hashtable<>();

                // curDevice provides the cache keys, and the breed list is requested with the
                // session token held by PtouchApplication.
                data.put("PetInfo", PetInfoCahche.Instance.getInfo(curDevice));
                data.put("PetIMG", PetAvatorCahche.Instance.getAvator(curDevice.getDeviceCode()));
                data.put("PetBreed", PetBreedListCache.Instance.getPetBreedList(PtouchApplication.Token));

                return data;
            }

            @Override
            public void onException(String errorMessage) {
                DialogUtil.showDialog(mContext, errorMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                });
            }
        }).executeOnExecutor(StartAsyncTask.exec);
    }

    /**
     * Copies petinfo into the labels. Name and birthday keep the layout text when null or empty.
     * The breed label is set only when the pet's breed ID matches an entry in petBreedList.
     */
    private void showPetInfoData(PetInfo petinfo) {

        // The linear search stops at the first match. With breed IDs 3, 7 and 9 in the list and a
        // pet breed of 7, position becomes 1.
        for (int i = 0; i < petBreedList.size(); i++) {
            if (petinfo.getBreedID() == petBreedList.get(i).getBreedID()) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            tvpetStyle.setText(petBreedList.get(position).getBreedName());
        }

        if (petinfo.getDeviceName() == null || petinfo.getDeviceName().equals("")) {
        } else {
            tvpetName.setText(petinfo.getDeviceName());
        }

        if (petinfo.getPetBirthday() == null || petinfo.getPetBirthday().equals("")) {
        } else {
            // The date from Time2TimeUtils.cutDateString is both shown and passed to showPetAge,
            // which parses it as yyyy-MM-dd.
            String birthDay = Time2TimeUtils.cutDateString(petinfo.getPetBirthday());
            tvpetBirthday.setText(birthDay);

            tvpetYear.setText(showPetAge(birthDay));
        }

        if (!(petinfo.getPetWeight() + "").equals("")) {
            // Weight is shown as stored, followed by a "Kg" suffix.
            tvpetWeigth.setText(petinfo.getPetWeight() + "Kg");
        }
        if (!(petinfo.getPetSex() + "").equals("")) {
            String sexText = null;
            // Sex code 0 shows R.string.PetWoman and every other code shows R.string.PetMan. The
            // sex dialog lists the two strings in that order, so its indexes 0 and 1 match the
            // codes.
            if (petinfo.getPetSex() == 0) {
                sexText = getResources().getString(R.string.PetWoman);
            } else {
                sexText = getResources().getString(R.string.PetMan);
            }
            tvpetSex.setText(sexText);
        }

        if (!(petinfo.getVaccination() + "").equals("")) {
            String vaccinationText = null;
            // A null vaccination value is shown the same way as false.
            if (petinfo.getVaccination() == null) {
                vaccinationText = getResources().getString(R.string.unvaccinated);
                tv_vaccination.setText(vaccinationText);
            } else {
                if (!petinfo.getVaccination()) {//未打疫苗
                    vaccinationText = getResources().getString(R.string.unvaccinated);

                } else {
                    vaccinationText = getResources().getString(R.string.has_vaccinated);
                }
                tv_vaccination.setText(vaccinationText);
            }
        }
        if (!(petinfo.getSterilization() + "").equals("")) {
            String sterilizationText = null;
            // A null sterilization value is shown the same way as false.
            if (petinfo.getSterilization() == null) {
                sterilizationText = getResources().getString(R.string.unneutered);
                tv_sterilization.setText(sterilizationText);
            } else {
                if (!petinfo.getSterilization()) {
                    sterilizationText = getResources().getString(R.string.unneutered);

                } else {
                    sterilizationText = getResources().getString(R.string.neutered);
                }
                tv_sterilization.setText(sterilizationText);
            }
        }

        if (!(petinfo.getBodyExpellingParasite() + "").equals("")) {
            // The deworming text is displayed exactly as the record holds it.
            tv_deworming.setText(petinfo.getBodyExpellingParasite());
        }
    }


    /**
     * 日期格式 yyyy-MM-dd
     */
    private String showPetAge(String str) {

        // Builds the age label from calendar year and month only; the day of the month is ignored,
        // so the age goes up at the start of the birth month.
        Date finalDate = new Date();
        Date petDate = null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            petDate = sdf.parse(str);

        } catch (ParseException e) {
            ToastUtil.textToastBottom(mContext, getResources().getString(R.string.DataFormatChangeException) + e.getMessage(), Toast.LENGTH_SHORT);
        }
        // getYear counts from 1900 and getMonth from 0, but both dates share those offsets, so the
        // differences are true year and month counts.
        int year = finalDate.getYear() - petDate.getYear();
        int month = finalDate.getMonth() - petDate.getMonth();
        // A negative month difference borrows a year. Example: birth month 9 and current month 3,
        // two years later, give year 2 and month -6, which become year 1 and month 6.
        if (month < 0) {
            year--;
        }
        if (month < 0) {
            month += 12;
        }
        String result = null;
        // A birthday in the future leaves year negative after the borrow and is shown as zero
        // years.
        if (year < 0) {
            result = "0" + getResources().getString(R.string.YearsOld);
        } else if (month == 0) {
            result = year + getResources().getString(R.string.YearsOld);
        } else if (year == 0) {
            result = month + getResources().getString(R.string.Month);


        } else {
            // Mixed case: for the example above this yields "1" + YearsOlds + "6" + Month.
            result = year + getResources().getString(R.string.YearsOlds)
                    + month + getResources().getString(R.string.Month);
        }
        return result;
    }

    @Override
    public void onClick(View view) {

        // Handled before the isEdit check so a read-only screen can still be left.
        if (view.getId() == R.id.bt_petInfoBack) {
            onBackPressed();
            return;
        }

        if (!isEdit) {
            return;
        }
        switch (view.getId()) {
            case R.id.tr_petBirth:
                // Fields edited as text go to EditPetInfoActivity with an AppParameter code, and
                // jumpToEditActivity then finishes this activity.
                jumpToEditActivity(AppParameter.PETBIRTHDAY);
                break;

            case R.id.iv_petIMG:
                showChangePetImg();
                break;
            case R.id.llPetImg:
                showChangePetImg();
                break;

            case R.id.tv_petName:
                jumpToEditActivity(AppParameter.DEVICENAME);
                break;

            case R.id.tr_petWeight:
                jumpToEditActivity(AppParameter.PETWEIGHT);
                break;
            case R.id.tr_deworming:
                jumpToEditActivity(AppParameter.DEWORMING);
                break;
            case R.id.tr_petSex:
                // The dialog is not built until the background load has set petInfo.
                if (petInfo == null) {
                    return;
                }
                String[] petSex = new String[2];
                petSex[0] = getResources().getString(R.string.PetWoman);
                petSex[1] = getResources().getString(R.string.PetMan);
                // Preselects the current sex with the same 0 for PetWoman and otherwise PetMan
                // mapping that showPetInfoData uses.
                int sexChoice = 0;
                if (petInfo.getPetSex() == 0) {
                } else {
                    sexChoice = 1;
                }

                mSingleChoiceDialog = DialogUtil.ShowListDialog(PetInfoActivity.this, getResources().getString(R.string.setSex),
                        petSex, sexChoice, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The index is read from the dialog rather than the which
                                // argument, and 0 or 1 becomes the sex code sent to the server.
                                int sexTag = mSingleChoiceDialog.getSelectItem();
                                updataPetSex(sexTag);
                            }
                        });
                mSingleChoiceDialog.show();
                break;


            case R.id.tr_petStyle:
                // The breed dialog waits for the breed list to load.
                if (petBreedList == null) {
                    return;
                }
                petBreedNames = new String[petBreedList.size()];
                petBreedIDs = new int[petBreedList.size()];

                for (int i = 0; i < petBreedList.size(); i++) {
                    petBreedNames[i] = petBreedList.get(i).getBreedName();

                    petBreedIDs[i] = petBreedList.get(i).getBreedID();
                }

                // position preselects the pet's current breed; it is still -1 when that breed was
                // not found in the list.
                singleChoiceDoDialog = DialogUtil.ShowListDoDialog(PetInfoActivity.this, getString(R.string.setPetBreed),
                        petBreedNames, position, new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View itemView,
                                                    int itemPosition, long itemId) {

                                // itemPosition indexes petBreedList directly because petBreedNames
                                // was filled in list order.
                                updataPetStyle(itemPosition);
                                singleChoiceDoDialog.dismiss();
                            }
                        });
                singleChoiceDoDialog.show();
                break;

            case R.id.tr_vaccination:
                if (petInfo == null) {
                    return;
                }
                String[] petVaccination = new String[2];
                petVaccination[0] = getResources().getString(R.string.unvaccinated);
                petVaccination[1] = getResources().getString(R.string.has_vaccinated);


                // Null is treated as not vaccinated, matching what showPetInfoData displays.
                if (petInfo.getVaccination() == null) {
                    vaccinationChoice = 0;//初始为未打针
                } else {
                    if (!petInfo.getVaccination()) {
                        vaccinationChoice = 0;//未打针
                    } else {
                        vaccinationChoice = 1;
                    }
                }
                mSingleChoiceDialog = DialogUtil.ShowListDialog(PetInfoActivity.this, getResources().getString(R.string.please_choose),
                        petVaccination, vaccinationChoice, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 or 1 of petVaccination; updataIsVaccination turns it
                                // into a boolean.
                                int choice = mSingleChoiceDialog.getSelectItem();
                                updataIsVaccination(choice);
                            }
                        });
                mSingleChoiceDialog.show();


                break;
            case R.id.tr_sterilization:
                if (petInfo == null) {
                    return;
                }
                String[] petSterilization = new String[2];
                petSterilization[0] = getResources().getString(R.string.unneutered);
                petSterilization[1] = getResources().getString(R.string.neutered);

                // Null is treated as not sterilized, matching what showPetInfoData displays.
                if (petInfo.getSterilization() == null) {
                    sterilizationChoice = 0;
                } else {
                    if (!petInfo.getSterilization()) {

                        sterilizationChoice = 0;
                    } else {
                        sterilizationChoice = 1;
                    }
                }
                mSingleChoiceDialog = DialogUtil.ShowListDialog(PetInfoActivity.this, getResources().getString(R.string.please_choose),
                        petSterilization, sterilizationChoice, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int choice = mSingleChoiceDialog.getSelectItem();
                                updataIsSterilization(choice);
                            }
                        });
                mSingleChoiceDialog.show();

                break;
        }
    }

    private void jumpToEditActivity(int flag) {
        // The field code travels in the intent flags through setFlags, together with curDevice.
        // Finishing right after means this screen is not on the back stack behind the editor.
        startActivity(new Intent(mContext, EditPetInfoActivity.class)
                .setFlags(flag)
                .putExtra("curDevice", curDevice));
        finish();
    }

    /**
     * Offers two sources. Option 0 picks an existing image from the gallery under PHOTOZOOM.
     * Option 1 captures a new photo into temp.jpg on external storage under PHOTOHRAPH. Both
     * results reach onActivityResult, which sends the image on to cropping.
     */
    private void showChangePetImg() {
        String[] petImgChange = new String[2];
        petImgChange[0] = getResources().getString(R.string.localPhoto);
        petImgChange[1] = getResources().getString(R.string.phonePhoto);

        mSingleChoiceDialog = DialogUtil.ShowListDialog(PetInfoActivity.this, getResources().getString(R.string.operation),
                petImgChange, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int whichItem = mSingleChoiceDialog.getSelectItem();
                        switch (whichItem) {
                            case 0:
                                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                                pickIntent.setType(IMAGE_UNSPECIFIED);
                                startActivityForResult(pickIntent, PHOTOZOOM);
                                break;
                            case 1:
                                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                //下面这句指定调用相机拍照后的照片存储的路径
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                            FileProvider.getUriForFile(PetInfoActivity.this,
                                                    "com.dalbetra.file",
                                                    new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                                } else {
                                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                                }
                                startActivityForResult(captureIntent, PHOTOHRAPH);
                                break;
                            default:
                                break;
                        }
                    }
                });
        mSingleChoiceDialog.show();
    }

    /**
     * Runs the photo pipeline by request code. A capture sends temp.jpg to the crop activity, and
     * a gallery pick sends the chosen URI there. A crop result yields a Bitmap that is cached,
     * compressed to JPEG, and uploaded when it is no more than 2 MB.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancellation of any of the three requests stops processing here.
        if (resultCode == NONE) {
            return;
        }
        // Handled before the null-data check because the camera writes to the EXTRA_OUTPUT file
        // and may return no intent data. The same temp.jpg URI is rebuilt here in the same
        // per-version way as when the capture started.
        if (requestCode == PHOTOHRAPH) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                startPhotoZoom(FileProvider.getUriForFile(this,
                        "com.dalbetra.file",
                        new File(Environment.getExternalStorageDirectory() + "/temp.jpg")));
            } else {
                startPhotoZoom(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/temp.jpg")));
            }
        }

        // Gallery and crop results carry what they need in the returned intent, so they cannot go
        // on without it.
        if (data == null) {
            return;
        }

        if (requestCode == PHOTOZOOM) {
            try {
                // A pick without a data URI only shows the not-found toast.
                if (data.getData() != null) {
                    startPhotoZoom(data.getData());
                } else {
                    ToastUtil.textToastBottom(mContext, getResources().getString(R.string.cannotFindFileInSDCard), Toast.LENGTH_SHORT);
                }
            } catch (Exception e) {
                ToastUtil.textToastBottom(mContext, e.getMessage(), Toast.LENGTH_SHORT);
            }
        }
        if (requestCode == PHOTORESOULT) {
            Bundle extras = data.getExtras();

            if (extras != null) {
                // Because startPhotoZoom sets return-data to true, the cropped bitmap arrives in
                // the "data" extra.
                petBitmap = (Bitmap) extras.getParcelable("data");
                // Cached under the device code plus "petAvator" before the upload, so this entry
                // changes whether or not the upload later succeeds.
                BaseCahche.set(curDevice.getDeviceCode() + "petAvator", petBitmap);

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // JPEG at quality 75. The byte count of this output, not the bitmap's memory size,
                // decides the checks below.
                petBitmap.compress(Bitmap.CompressFormat.JPEG, 75, byteArrayOutputStream);
                bPics = byteArrayOutputStream.toByteArray();
                // Only outputs under 1024 * 1024 * 1024 bytes reach the megabyte check. Larger
                // ones are neither uploaded nor reported.
                if (bPics.length < 1024 * 1024 * 1024) {
                    // A '.' separator in any locale, so Double.valueOf can read the text back.
                    DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
                    // Megabytes rounded to two decimals, then cut to an int by the cast. For
                    // example, 2,621,440 bytes is 2.50 MB and gives 2, which uploads. 3,145,728
                    // bytes gives 3, which shows the too-big dialog.
                    int num = (int) Double.valueOf(df.format((double) bPics.length / (1024 * 1024))).doubleValue();
                    if (num > 2) {
                        // The first button reopens the source chooser so another image can be
                        // picked; the second only closes the dialog.
                        DialogUtil.ShowDialog(mContext, getResources().getString(R.string.choosePhotoTooBig), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                showChangePetImg();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                    } else {
                        upLoadPicture(bPics);
                    }
                }

            }

        }

    }

    /**
     * Last compressed crop, written in onActivityResult; upLoadPicture gets the bytes as its
     * argument.
     */
    private byte[] bPics;

    /**
     * Sends the JPEG bytes Base64-encoded in an UpLoadPetHeadPhoto JSON body with the token and
     * the device OpenID. On error code 0 the same bytes go to the avatar cache and are decoded
     * into the round image. Otherwise the error info is toasted and the previous image stays.
     */
    private void upLoadPicture(final byte[] bPicture) {
        new StartAsyncTask(this, new StartAsyncTask.IStartAsyncTask() {
            @Override
            public void onFinish(Object result) {
                ErrCodeInfo info = HttpUtil.errAnalysis((String) result);
                if (info.getErrCode() != 0) {
                    ToastUtil.textToastBottom(mContext, info.toString(), Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.textToastBottom(mContext, getResources().getString(R.string.succedUploadheadPhoto), Toast.LENGTH_SHORT);
                    PetAvatorCahche.Instance.setAvator(bPicture);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bPicture, 0, bPicture.length);
                    ivpetIMG.setImageBitmap(ImgUtil.toRoundBitmap(bitmap));
                }
            }

            @Override
            public Object onExecute(Object... objects) throws Exception {
                // Base64 output is ASCII, so reading it as UTF-8 maps each byte to one character.
                // DEFAULT also inserts line breaks, and they end up in the JSON string.
                byte[] base64Bytes = Base64.encode(bPicture, Base64.DEFAULT);
                String photoBase64 = new String(base64Bytes, "UTF-8");
                UpLoadPetHeadPhoto upLoadPetHeadPhoto = new UpLoadPetHeadPhoto(PtouchApplication.Token,
                        curDevice.getOpenID(), photoBase64);
                String sendMessage = gson.toJson(upLoadPetHeadPhoto, UpLoadPetHeadPhoto.class);
                return httpUtil.safetySendPost(appParameter.UPLOADPETPHOTO_URL, sendMessage);
            }

            @Override
            public void onException(String errorMessage) {
                ToastUtil.textToastBottom(mContext, errorMessage, Toast.LENGTH_SHORT);
            }
        }).executeOnExecutor(StartAsyncTask.exec);
    }

    /**
     * Asks a crop activity for a square 200 by 200 crop of uri, returned as bitmap data under
     * PHOTORESOULT. The read and write grant flags let the cropper open content URIs from the
     * FileProvider or the gallery.
     */
    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("outputFormat", "JPEG");
        // Makes the cropper return the image inside the result intent rather than writing it to a
        // file, which is what the PHOTORESOULT branch reads.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);
    }

    /**
     * Looks up the MediaStore DATA column of a content URI and returns the first row's value, or
     * null when the URI's authority is empty. managedQuery ties the cursor to this activity's
     * lifecycle.
     */
    public String getPath(Uri uri) {

        if (uri.getAuthority().isEmpty()) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Posts Token, OpenID and PetSex as a JSON map to the update URL. On error code 0 the label,
     * petInfo and the pet-info cache take the new code. A non-zero code or an exception only shows
     * a toast, and the old value stays.
     */
    private void updataPetSex(final int sexTag) {

        new StartAsyncTask(this, new StartAsyncTask.IStartAsyncTask() {
            @Override
            public void onFinish(Object result) {
                ErrCodeInfo info = HttpUtil.errAnalysis((String) result);

                if (info.getErrCode() != 0) {
                    ToastUtil.textToastBottom(mContext, info.toString(), Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.textToastBottom(mContext, getResources().getString(R.string.successUpdatePetInformation), Toast.LENGTH_SHORT);
                    String avPetSex;
                    if (sexTag == 0) {
                        avPetSex = getResources().getString(R.string.PetWoman);
                    } else {
                        avPetSex = getResources().getString(R.string.PetMan);
                    }
                    tvpetSex.setText(avPetSex);
                    petInfo.setPetSex(sexTag);
                    PetInfoCahche.Instance.setInfo(petInfo);
                }
            }

            @Override
            public Object onExecute(Object... objects) throws Exception {
                Hashtable data = new Hashtable();
                data.put("Token", PtouchApplication.Token);
                data.put("OpenID", curDevice.getOpenID());
                // sexTag is the dialog index: 0 for PetWoman and 1 for PetMan.
                data.put("PetSex", sexTag);
                String sendMessage = gson.toJson(data);

                return httpUtil.safetySendPost(appParameter.UPDATAPETINFO_URL,
                        sendMessage);
            }

            @Override
            public void onException(String errorMessage) {
                ToastUtil.textToastBottom(mContext, errorMessage, Toast.LENGTH_SHORT);
            }
        }).executeOnExecutor(StartAsyncTask.exec);
    }

    /**
     * 更新疫苗
     */
    private void updataIsVaccination(final int choice) {
        // Posts Token and OpenID with IsVaccination, which is false for choice 0 and true for any
        // other value. On error code 0 it updates the label, petInfo and the pet-info cache. A
        // failure only shows a toast.
        new StartAsyncTask(this, new StartAsyncTask.IStartAsyncTask() {
            @Override
            public void onFinish(Object result) {
                ErrCodeInfo info = HttpUtil.errAnalysis((String) result);
                if (info.getErrCode() != 0) {
                    ToastUtil.textToastBottom(mContext, info.toString(), Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.textToastBottom(mContext, getResources().getString(R.string.successUpdatePetInformation), Toast.LENGTH_SHORT);
                    String vaccinationText;

                    if (choice == 0) {
                        vaccinationText = getResources().getString(R.string.unvaccinated);
                    } else {
                        vaccinationText = getResources().getString(R.string.has_vaccinated);
                    }
                    tv_vaccination.setText(vaccinationText);
                    // The flag is derived again from choice here rather than relying on the value
                    // written in onExecute. 0 means false, and any other value means true.
                    if (choice == 0) {
                        isVaccinationFlag = false;
                    } else {
                        isVaccinationFlag = true;
                    }
                    petInfo.setVaccination(isVaccinationFlag);
                    PetInfoCahche.Instance.setInfo(petInfo);
                }
            }

            @Override
            public Object onExecute(Object... objects) throws Exception {
                Hashtable data = new Hashtable();
                data.put("Token", PtouchApplication.Token);
                data.put("OpenID", curDevice.getOpenID());


                if (choice == 0) {
                    isVaccinationFlag = false;
                } else {
                    isVaccinationFlag = true;
                }

                // Gson writes the Boolean as a JSON true or false literal.
                data.put("IsVaccination", isVaccinationFlag);

                String sendMessage = gson.toJson(data);

                return httpUtil.safetySendPost(appParameter.UPDATAPETINFO_URL,
                        sendMessage);
            }

            @Override
            public void onException(String errorMessage) {
                ToastUtil.textToastBottom(mContext, errorMessage, Toast.LENGTH_SHORT);
            }
        }).executeOnExecutor(StartAsyncTask.exec);
    }

    /**
     * 更新是否绝育
     */
    private void updataIsSterilization(final int choice) {
        // Same flow as updataIsVaccination but for IsSterilization: choice 0 sends false and any
        // other value sends true, and success updates the label, petInfo and the pet-info cache.
        new StartAsyncTask(this, new StartAsyncTask.IStartAsyncTask() {
            @Override
            public void onFinish(Object result) {
                ErrCodeInfo info = HttpUtil.errAnalysis((String) result);
                if (info.getErrCode() != 0) {
                    ToastUtil.textToastBottom(mContext, info.toString(), Toast.LENGTH_SHORT);

                } else {
                    ToastUtil.textToastBottom(mContext, getResources().getString(R.string.successUpdatePetInformation), Toast.LENGTH_SHORT);
                    String sterilizationText;

                    if (choice == 0) {
                        sterilizationText = getResources().getString(R.string.unneutered);
                    } else {
                        sterilizationText = getResources().getString(R.string.neutered);
                    }
                    tv_sterilization.setText(sterilizationText);
                    if (choice == 0) {
                        isSterilizationFlag = false;
                    } else {
                        isSterilizationFlag = true;
                    }
                    petInfo.setSterilization(isSterilizationFlag);
                    PetInfoCahche.Instance.setInfo(petInfo);
                }
            }

            @Override
            public Object onExecute(Object... objects) throws Exception {
                Hashtable data = new Hashtable();
                data.put("Token", PtouchApplication.Token);
                data.put("OpenID", curDevice.getOpenID());


                if (choice == 0) {
                    isSterilizationFlag = false;
                } else {
                    isSterilizationFlag = true;
                }

                // Gson writes the Boolean as a JSON true or false literal.
                data.put("IsSterilization", isSterilizationFlag);

                String sendMessage = gson.toJson(data);

                return httpUtil.safetySendPost(appParameter.UPDATAPETINFO_URL,
                        sendMessage);
            }

            @Override
            public void onException(String errorMessage) {
                ToastUtil.textToastBottom(mContext, errorMessage, Toast.LENGTH_SHORT);
            }
        }).executeOnExecutor(StartAsyncTask.exec);
    }


    /**
     * style is an index into petBreedList, turned into a BreedID for the post. On success position
     * moves to that index so the next breed dialog preselects it, and petInfo's breed ID and the
     * label change to match.
     */
    private void updataPetStyle(final int style) {
        new StartAsyncTask(this, new StartAsyncTask.IStartAsyncTask() {
            @Override
            public void onFinish(Object result) {
                ErrCodeInfo info = HttpUtil.errAnalysis((String) result);
                if (info.getErrCode() != 0) {
                    ToastUtil.textToastBottom(mContext, info.toString(), Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.textToastBottom(mContext, getResources().getString(R.string.successUpdatePetInformation), Toast.LENGTH_SHORT);
                    position = style;
                    // The list is read again here, so petBreedList must still hold the same order
                    // it had when the dialog was built.
                    petInfo.setBreedID(petBreedList.get(style).getBreedID());
                    tvpetStyle.setText(petBreedList.get(position).getBreedName());
                }
            }

            @Override
            public Object onExecute(Object... objects) throws Exception {
                Hashtable data = new Hashtable();
                data.put("Token", PtouchApplication.Token);
                data.put("OpenID", curDevice.getOpenID());
                data.put("BreedID", petBreedList.get(style).getBreedID());

                String sendMessage = gson.toJson(data);

                return httpUtil.safetySendPost(appParameter.UPDATAPETINFO_URL,
                        sendMessage);
            }

            @Override
            public void onException(String errorMessage) {
                ToastUtil.textToastBottom(mContext, errorMessage, Toast.LENGTH_SHORT);
            }
        }).executeOnExecutor(StartAsyncTask.exec);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
