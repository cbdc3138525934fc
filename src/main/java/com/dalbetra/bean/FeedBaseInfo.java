/*
 * Pairs an int weight with a feed date string for one feeding record.
 */
package com.dalbetra.bean;

/**
 * Title: FeedBaseInfo.java
 */
public class FeedBaseInfo {

	private int Weight;
	private String FeedDate;
	
	public int getWeight() {
		return Weight;
	}

	public void setWeight(int weight) {
		Weight = weight;
	}

	public String getFeedDate() {
		return FeedDate;
	}

	public void setFeedDate(String feedDate) {
		FeedDate = feedDate;
	}

	@Override
	public String toString() {
		return "FeedBaseInfo [Weight=" + Weight + ", FeedDate=" + FeedDate
				+ "]";
	}
}
