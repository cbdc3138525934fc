/*
 * Parameter body for the video-list command; it holds only the type.
 */
package com.dalbetra.bean;

/**
 * 取视频列表命令的参数，Type为视频类型（"V"）
 */
public class VideoPara {
	private String Type;

	public VideoPara(String type) {
		super();
		Type = type;
	}
}
