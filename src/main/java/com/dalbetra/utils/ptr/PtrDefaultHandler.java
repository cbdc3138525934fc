package com.dalbetra.utils.ptr;

/**
 * 下拉刷新回调
 */
public abstract class PtrDefaultHandler {
	/**
	 * 下拉松手后开始刷新，刷新结束时调用 frame.refreshComplete()
	 * 
	 * @param frame
	 */
	public abstract void onRefreshBegin(PtrFrameLayout frame);
}
