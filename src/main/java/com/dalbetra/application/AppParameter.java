/*
 * Gathers constants shared across the app: preference and intent keys, storage folders, server
 * endpoint URLs, numeric field codes and device command names. Static members are fixed when the
 * class loads, with BaseUrl taken from the "ptouch.baseUrl" system property or its default. The
 * URL fields are instance fields, so each new AppParameter builds them from BaseUrl, the path and
 * a language query from the application's serverLanTag at that moment; WelcomeActivity creates one
 * right before the version check.
 */
package com.dalbetra.application;

import android.os.Environment;

import com.dalbetra.utils.HttpUtil;

import java.io.File;

public class AppParameter {
	public static String LOGINNAME="LoginName";
	public static String LOGINPASSWORD="LoginPassword";
	public static String DEVICECODE="DeviceCode";
	public static String DEVICEPSD="DevicePsd";
	public static String CurDEVICENAME="DeviceName";
	public static String FLAG_USERINFO = "USERINFO";
	public static String FLAG_PETINFO = "PETINFO";

	/**
	 * Both folders sit under the external storage root and are fixed at class load; creating a
	 * File only names the path and does not make the folder.
	 */
	public static File GALLERY_FILE = new File(Environment.getExternalStorageDirectory(), "/DalbeTra/PtouchGallery/");
	public static String THIRD3DESPASSWORD = "REPLACE_WITH_24BYTE_KEY!";
	public static File APK_DIR = new File(Environment.getExternalStorageDirectory(), "/DalbeTra/Apk");
	/**
	 * Every endpoint below starts with this value; because it is read when an instance is built, a
	 * change reaches only instances created afterwards.
	 */
	public static String BaseUrl = System.getProperty("ptouch.baseUrl", "http://203.0.113.10");
	/**
	 * Lan begins with "?", so it opens each URL's query string: for a tag T, LOGIN_URL is BaseUrl
	 * + "/Users/Login?lan=T".
	 */
	public String Lan = "?lan=" + PtouchApplication.getInstance().serverLanTag;
	public String LOGIN_URL = BaseUrl + "/Users/Login" + Lan;
	public String DEVICESTATE_URL = BaseUrl + "/Devices/SelectDevices" + Lan;
	public String CHANNAL_URL = BaseUrl + "/Users/GetIMInfo" + Lan;
	public String EMAIL_URL = BaseUrl + "/Users/EmailExists" + Lan;
	public String USERNAME_URL = BaseUrl + "/Users/AccountExists" + Lan;
	public String PHONE_URL = BaseUrl + "/Users/MoblieExists" + Lan;
	public String REGISTER_URL = BaseUrl + "/Users/Register" + Lan;
	public String REGVERIFYCODE = BaseUrl + "/Users/VCode" + Lan;

	public String DEVICEONLINE_URL = BaseUrl + "/Devices/DeviceLinkedCheck" + Lan;
	public String RECENTFEED_URL = BaseUrl + "/Info/NearFeedInfo" + Lan;
	/*绑定设备*/
	public String BINDDEVIVE_URL = BaseUrl + "/Devices/RegisterDevice" + Lan;
	public String DELETE_DEVIVE_URL = BaseUrl + "/Devices/DelDevice" + Lan;
	// 月喂食统计
	public String MONFEEDINFO_URL = BaseUrl + "/Info/MonFeedInfo" + Lan;
	// 同步历史视频记录
	public String UPLOADVIDEO_URL = BaseUrl + "/Devices/UpdateAV" + Lan;
	// 修改密码
	public String ALTERPASSWORD_URL = BaseUrl + "/Users/AlterPassword" + Lan;
	// 获取人员信息
	public String GETUSERINFO_URL = BaseUrl + "/Users/GetInfo" + Lan;
	// 设置设备背景
	public String DEVICESETBG_URL = BaseUrl + "/Devices/SetDevBG" + Lan;
	// 更新用户资料
	public String UPDATAUSERINFO_URL = BaseUrl + "/Users/UpdateInfo" + Lan;
	// 更新设备配置信息
	public String UPDATAPETINFO_URL = BaseUrl + "/Devices/UpdateDeviceInfo" + Lan;
	// 查询用户头像
	public String GETUSERIMG_URL = BaseUrl + "/Users/GetUserHead" + Lan + "&";
	// 查询宠物头像
	public String GETPETIMG_URL = BaseUrl + "/Devices/GetPetHead" + Lan + "&";
	// 变更用户头像
	public String UPLOADUSERPHOTO_URL = BaseUrl + "/Users/SetUserHead" + Lan;
	// 变更宠物头像
	public String UPLOADPETPHOTO_URL = BaseUrl + "/Devices/SetPetHead" + Lan;
	// 从服务器端获取设备配置信息
	public String GETPETINFO_URL = BaseUrl + "/Devices/GetDeviceInfo" + Lan;
	public String FINDPASSWORD_URL = BaseUrl + "/Users/FundPsd" + Lan;
	public String DEVCTRL_URL = BaseUrl + "/Devices/ExecuteDeviceCmd" + Lan;
	// 在线会话
	public String INTERACT_URL = BaseUrl + "/Devices/ToVideo" + Lan;
	public String INTERACT_GET_URL = BaseUrl + "/Devices/VideoDomains" + Lan;
	// 在线问诊专科
	public String SUBJECT_CHOOSE_URL = BaseUrl + "/Subjects/QAll" + Lan;
	public String MEDICAL_lIST_URL = BaseUrl + "/TISs/SelectBySubject" + Lan;
	/**
	 * Like the two head-image URLs above, this one ends with "&", so query parameters appended to
	 * it join the existing query.
	 */
	public String DOCTOR_AVATOR_URL = BaseUrl + "/TISs/GetUserHead" + Lan + "&";
	public String DOCTOR_INFO_URL = BaseUrl + "/TISs/GetInfo" + Lan;
	public String HISTORY_LIST_URL = BaseUrl + "/Cases/QForDevice" + Lan;
	public String HISTORY_DETAILS_URL = BaseUrl + "/Cases/Details" + Lan;
	public String HISTORY_GRADE_URL = BaseUrl + "/Cases/Grade" + Lan;
	//挂号
	public String MECHINE_STATE_URL = BaseUrl + "/Reg/Details" + Lan;
	public String REGIST_SURE_URL = BaseUrl + "/Reg/ToReg" + Lan;
	//取消挂号
	public String REGIST_CANCLE_URL = BaseUrl + "/Reg/Cancel" + Lan;
	public String LIST_STATE_URL = BaseUrl + "/Reg/DeviceRegState" + Lan;
	// 设备分享功能
	public String DEVICE_SHARE_LIST_URL = BaseUrl + "/ShareDevices/SelectShareDevices" + Lan;
	public String USER_SHARE_LIST_URL = BaseUrl + "/ShareDevices/DeviceShareInfo" + Lan;
	public String USER_CANCLE_SHARE_URL = BaseUrl + "/ShareDevices/CancelShare" + Lan;
	/**
	 * This URL and USER_SCAN_QR_URL hold the same endpoint.
	 */
	public String USER_NAME_SHARE_URL = BaseUrl + "/ShareDevices/Share" + Lan;
	public String USER_SCAN_QR_URL = BaseUrl + "/ShareDevices/Share" + Lan;
	/**
	 * Same address as ABOUTUS_URL below.
	 */
	public String SHOP_URL = BaseUrl + "/Home/Aboutus" + Lan;
	public String SHOP_LOGIN_URL = BaseUrl + "/QunionApi/GetLoginInfo" + Lan;

	/**
	 * The token is URL-encoded when the instance is built, so a token set later appears only in
	 * instances created after it.
	 */
	public String HELP_URL = BaseUrl + "/Home/Help" + Lan + "&token=" + HttpUtil.toURLEncoded(PtouchApplication.Token);
	public String ABOUTUS_URL = BaseUrl + "/Home/Aboutus" + Lan;
	/**
	 * Differs from DOCTOR_DOWNLOAD_URL in path and in its source value, 1 here and 2 there.
	 */
	public String CLIENTUPDATECHECK_URL = BaseUrl + "/Info/VersionCheck" + Lan + "&source=1";
	public String DOCTOR_DOWNLOAD_URL = BaseUrl + "/Info/ApkDownload" + Lan + "&source=2";
	public String GETPETBREED_URL = BaseUrl + "/Devices/PetBreeds" + Lan;

    /**
     * WelcomeActivity passes this value to Intent.setFlags when it opens the update screen, and
     * setFlags replaces any flags the intent already had.
     */
    public static final int FLAG_STARTJUMPFROMWELCOME = 20;
    /**
     * The first seven codes run 0x01 to 0x07 and the pet-named codes 0x0b to 0x10, all distinct.
     */
    public static final int QQ = 0x01;
    public static final int PHONE = 0x02;
    public static final int MAIL = 0x03;
    public static final int SEX = 0x04;
    public static final int LOGNAME = 0x05;
    public static final int PERSONNAME = 0x06;
    public static final int BIRTHDAY = 0x07;
    public static final int DEVICENAME=0x0b;
    public static final int PETBREED=0x0c;
    public static final int PETWEIGHT=0x0d;
    public static final int PETSEX=0x0e;
    public static final int PETBIRTHDAY=0x0f;
    public static final int DEWORMING=0x10;
    /**
     * Key strings, kept apart from the numeric codes above.
     */
    public static String USERBITMAP="UserBitmap";
    public static String PETBITMAP="PetBitmap";
    public static String USERQQ="UserQQ";
    public static String USERPHONE="UserPhone";
    public static String USERMAIL="UserMail";
    public static String USERNAEM="UserName";
    public static String USERBIRTHDAY="UserBirthday";
    public static String USERSEX="UsrSex";


    /**
     * 声音监听命令
     */
    public static String WHISTLE = "CMD_Whistle";
    /**
     * 即时透食命令
     */
    public static String IMFEED = "CMD_IMFeed";
    /**
     * 获取音量大小命令
     */
    public static String GETVOLUME = "CMD_Volume";
    /**
     * 获取设备状态命令
     */
    public static String GETDEVICESTATE = "CMD_DeviceState";
    /**
     * 连接设备WIFI
     */
    public static String WIFILOGIN = "CMD_LoginWifi";
    /**
     * 获取设备Wifi列表
     */
    public static String GETWIFILIST = "CMD_GetWifi";
    /**
     * 蓝牙登录
     */
    public static String BLUELOGIN = "CMD_BluethLogin";
    /**
     * 播放视频
     */
    public static String VIDEOPLAY = "CMD_PlayVideo";
    /**
     * 删除视频
     */
    public static String VIDEODELETECMD = "CMD_NoticeDelete";
    /**
     * 定时喂食设置
     */
    public static String VIDEOFEEDSET = "CMD_SetFeedFile";
    /**
     * 获取视频列表
     */
    public static String VIDEOLISTGET = "CMD_GetFileList";
    /**
     * 获取工作设置
     */
    public static String GETJOB = "CMD_JobGet";
    /**
     * 获取视频列表
     */
    public static String GETVIDEOLIST = "CMD_GetFileList";
    /**
     * 工作设置
     */
    public static String SETJOB = "CMD_JobSet";
    /**
     * 设置探测器时间
     */
    public static String SETTIME = "CMD_TimeSet";
    /**
     *绑定设备
     */
    public static String BINDDEVICE="CMD_BindDevice";
}
