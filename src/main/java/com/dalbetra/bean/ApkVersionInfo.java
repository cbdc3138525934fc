/*
 * Holds version data for the installed app or for the server's latest release. Remark has only a
 * getter, so it is filled through reflection-based parsing such as Gson.
 */
package com.dalbetra.bean;

/**
 * 版本信息：本地安装的版本，或服务器返回的最新版本
 */
public class ApkVersionInfo {
	private float VersionCode;
	private String VersionName;
	/** 新版本APK的下载地址 */
	private String Url;
	/** 更新说明，各行之间用"&#160"分隔 */
	private String Remark;

	public ApkVersionInfo() {
		super();
	}

	public float getVersionCode() {
		return VersionCode;
	}

	public void setVersionCode(float versionCode) {
		VersionCode = versionCode;
	}

	public String getVersionName() {
		return VersionName;
	}

	public void setVersionName(String versionName) {
		VersionName = versionName;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public String getRemark() {
		return Remark;
	}
}
