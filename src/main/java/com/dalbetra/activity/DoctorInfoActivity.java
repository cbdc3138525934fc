/*
 * Shows a doctor's profile passed in the launching intent. The profile comes as a serialized
 * MedicalListInfo under "docInfo", and avatar bytes may come under "avator". onCreate reads both
 * extras before initView, which binds the views, draws the avatar and then calls setData to fill
 * the text fields. Email and phone are shown only when the doctor's sharing flags allow; otherwise
 * a localized "not shared" string takes their place.
 */
package com.dalbetra.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galronia.weishibao.R;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.MedicalListInfo;
import com.dalbetra.utils.HttpUtil;
import com.dalbetra.utils.ImgUtil;
import com.dalbetra.utils.Time2TimeUtils;

public class DoctorInfoActivity extends BaseActivity {
    private Gson gson;
    private Button to_back;//返回
    private TextView docName;//姓名
    private TextView docEmail;//邮箱
    private TextView docCellphone;//电话
    private TextView docBirth;//出生日期
    private TextView docComments;//评论
    private TextView docGrade;//评分
    private TextView docSex;//性别
    private ImageView docAvator;//头像
    private TextView docAuditTime;//审核时间
    private TextView docRegistTime;//注册时间
    private TextView docBrief;//简介

    private HttpUtil httpUtil=new HttpUtil();
    private byte[] avator;
    private MedicalListInfo docInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_info);
        PtouchApplication.tempList.add(this);
        gson=new Gson();
        docInfos = (MedicalListInfo) getIntent().getSerializableExtra("docInfo");
        avator = getIntent().getByteArrayExtra("avator");
        // The extras must be read first, because initView uses avator and setData dereferences
        // docInfos.
        initView();
    }
    //初始化
    public void initView(){
        to_back=(Button) findViewById(R.id.bt_DocDetailsBack);
        docName=(TextView) findViewById(R.id.tv_doctor_name);
        docBirth=(TextView) findViewById(R.id.tv_doctor_birthday);
        docCellphone=(TextView) findViewById(R.id.tv_doctor_cellphone);
        docComments=(TextView) findViewById(R.id.tv_doctor_comments);
        docGrade=(TextView) findViewById(R.id.tv_doctor_grade);
        docEmail=(TextView) findViewById(R.id.tv_doctor_email);
        docSex=(TextView) findViewById(R.id.tv_doctor_sex);
        docAvator=(ImageView) findViewById(R.id.iv_doctor_avator);
        docAuditTime=(TextView) findViewById(R.id.tv_doctor_audit_time);
        docRegistTime=(TextView) findViewById(R.id.tv_doctor_regist_time);
        docBrief=(TextView) findViewById(R.id.tv_doctor_brief);

        to_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoctorInfoActivity.this.finish();
            }
        });
        //以图片形式显示医生头像
        if(avator!=null){
            Bitmap avatorBitmap=BitmapFactory.decodeByteArray(avator, 0, avator.length);
            Bitmap roundBitmap = ImgUtil.toRoundBitmap(avatorBitmap);
            docAvator.setImageBitmap(roundBitmap);
        }

        setData();
    }
    public void setData(){

        docName.setText(docInfos.getUserName());
        if(docInfos.isIsOpenEmail()){
            docEmail.setText(docInfos.getEmail());
        }else{
            docEmail.setText(getResources().getString(R.string.notShare));
        }
        if(docInfos.isIsOpenMobile()){
            docCellphone.setText(docInfos.getMobile());
        }else{
            docCellphone.setText(getResources().getString(R.string.notShare));
        }
        docBirth.setText(Time2TimeUtils.cutDateString(docInfos.getBirthday()));
        // The count of grades is shown as a plain number; concatenating with an empty string turns
        // it into text.
        docComments.setText(docInfos.getGradeNum()+"");

        // The grade is turned into five stars by rounding up to the next whole number: 0 to 1
        // gives one star, 3.2 gives four, 5 gives five. A value below 0 or above 5 matches no
        // branch, so the text stays as laid out.
        float grade = docInfos.getGrade();
        if(grade<=1&&grade>=0){
            docGrade.setText("★☆☆☆☆");
        }else if( grade<=2&&grade>1){
            docGrade.setText("★★☆☆☆");
        }else if(grade<=3&&grade>2){
            docGrade.setText("★★★☆☆");
        }else if(grade<=4&&grade>3){
            docGrade.setText("★★★★☆");
        }else if(grade<=5&&grade>4){
            docGrade.setText("★★★★★");
        }

        // Sex code 0 shows the Woman string; any other value shows Man.
        if(docInfos.getSex()==0){
            docSex.setText(getResources().getString(R.string.Woman));
        }else{
            docSex.setText(getResources().getString(R.string.Man));
        }
        docAuditTime.setText(Time2TimeUtils.cutDateString(docInfos.getAuditTime()));
        docRegistTime.setText(Time2TimeUtils.cutDateString(docInfos.getRegisterTime()));
        docBrief.setText(docInfos.getBrief());

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
