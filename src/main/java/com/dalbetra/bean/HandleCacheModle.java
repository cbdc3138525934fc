/*
 * Pairs a handling time with the reply it produced, so a repeated command can be answered from the
 * cache. Both parts can be updated in place.
 */
package com.dalbetra.bean;

/**
 * UDP命令处理结果的缓存：处理时间和返回值，重复的请求直接回复缓存的值
 */
public class HandleCacheModle {
	private long RunTime;
	private Object Value;

	public HandleCacheModle(long runTime, Object value) {
		super();
		RunTime = runTime;
		Value = value;
	}

	public long getRunTime() {
		return RunTime;
	}

	public void setRunTime(long runTime) {
		RunTime = runTime;
	}

	public Object getValue() {
		return Value;
	}

	public void setValue(Object value) {
		Value = value;
	}
}
