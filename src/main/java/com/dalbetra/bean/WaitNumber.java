/*
 * Holds one int Index, and the only constructor requires it, so every instance starts with an
 * explicit value.
 */
package com.dalbetra.bean;

public class WaitNumber {

	private int Index; // 当前等待的次数

	public int getIndex() {
		return Index;
	}

	public void setIndex(int index) {
		Index = index;
	}

	public WaitNumber(int index) {
		super();
		Index = index;
	}

	@Override
	public String toString() {
		return "WaitNumber [Index=" + Index + "]";
	}

}
