/*
 * Upload request body holding the token, the OpenID, the file type and name, and the file content,
 * all set once by the constructor.
 */
package com.dalbetra.bean;

/**
 * 上传录音/视频的参数，Content为文件内容的Base64
 */
public class VideoRecordUpLoadPostParas {
	private String Token;
	private String OpenID;
	private String Type;
	private String Name;
	private String Content;

	public VideoRecordUpLoadPostParas(String token, String openID, String type,
			String name, String content) {
		super();
		Token = token;
		OpenID = openID;
		Type = type;
		Name = name;
		Content = content;
	}
}
