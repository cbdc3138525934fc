/*
 * One video entry on the feeder. The three-argument constructor leaves Content null, as for a
 * local video; the four-argument one also sets Content, the address of a web video. Only
 * IsFeedHint can change after construction, and toString leaves Content out.
 */
package com.dalbetra.bean;

/**
 * 喂食器里的一个视频：Type为"V"（本地视频）或"N"（网址视频，Content为其地址），
 * IsFeedHint表示是否为喂食提示视频
 */
public class VideoSet {
	private String Type;
	private String Name;
	private boolean IsFeedHint;
	private String Content;

	public VideoSet(String type, String name, boolean isFeedHint) {
		super();
		Type = type;
		Name = name;
		IsFeedHint = isFeedHint;
	}

	public VideoSet(String type, String name, boolean isFeedHint, String content) {
		super();
		Type = type;
		Name = name;
		IsFeedHint = isFeedHint;
		Content = content;
	}

	public String getType() {
		return Type;
	}

	public String getName() {
		return Name;
	}

	public String getContent() {
		return Content;
	}

	public boolean isIsFeedHint() {
		return IsFeedHint;
	}

	public void setIsFeedHint(boolean isFeedHint) {
		IsFeedHint = isFeedHint;
	}

	@Override
	public String toString() {
		return "VideoSet [Type=" + Type + ", Name=" + Name + ", IsFeedHint="
				+ IsFeedHint + "]";
	}
}
