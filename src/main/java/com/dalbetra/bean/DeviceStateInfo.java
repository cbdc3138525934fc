/*
 * Holds a device status snapshot: activity form, food state, details of the next feeding, the
 * planned feed, the volume and a time zone. There is no explicit constructor, so the int fields
 * start at 0 and the strings at null until the setters run.
 */
package com.dalbetra.bean;

/**
 * Title: DeviceStateInfo.java
 * Description: 设备状态信息
 */
public class DeviceStateInfo {

	private String ActivityForm;
	private int FoodState;
	/**
	 * The time until the next feed is stored as minutes here and also as the string NextFeedTime;
	 * the class does not keep the two consistent.
	 */
	private int NextFeedMinutes;
	private String NextFeedTime;
	private int NextFeeding;
	private int PlanFeed;
	private int Volume;
	private String TimeZone;
	
	public String getActivityForm() {
		return ActivityForm;
	}

	public void setActivityForm(String activityForm) {
		ActivityForm = activityForm;
	}

	public int getFoodState() {
		return FoodState;
	}

	public void setFoodState(int foodState) {
		FoodState = foodState;
	}

	public int getNextFeedMinutes() {
		return NextFeedMinutes;
	}

	public void setNextFeedMinutes(int nextFeedMinutes) {
		NextFeedMinutes = nextFeedMinutes;
	}

	public String getNextFeedTime() {
		return NextFeedTime;
	}

	public void setNextFeedTime(String nextFeedTime) {
		NextFeedTime = nextFeedTime;
	}

	public int getNextFeeding() {
		return NextFeeding;
	}

	public void setNextFeeding(int nextFeeding) {
		NextFeeding = nextFeeding;
	}

	public int getPlanFeed() {
		return PlanFeed;
	}

	public void setPlanFeed(int planFeed) {
		PlanFeed = planFeed;
	}

	public int getVolume() {
		return Volume;
	}

	public void setVolume(int volume) {
		Volume = volume;
	}

	public String getTimeZone() {
		return TimeZone;
	}

	public void setTimeZone(String timeZone) {
		TimeZone = timeZone;
	}

	@Override
	public String toString() {
		return "DeviceStateInfo [ActivityForm=" + ActivityForm + ", FoodState="
				+ FoodState + ", NextFeedMinutes=" + NextFeedMinutes
				+ ", NextFeedTime=" + NextFeedTime + ", NextFeeding="
				+ NextFeeding + ", PlanFeed=" + PlanFeed + ", Volume=" + Volume
				+ ", TimeZone=" + TimeZone + "]";
	}	
	
}
