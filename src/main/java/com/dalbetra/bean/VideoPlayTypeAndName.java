/*
 * Parameter body that names one video by its type and name.
 */
package com.dalbetra.bean;

/**
 * 播放或设置喂食提示视频的参数：视频类型和名称
 */
public class VideoPlayTypeAndName {
	private String Type;
	private String Name;

	public VideoPlayTypeAndName(String type, String name) {
		super();
		Type = type;
		Name = name;
	}
}
