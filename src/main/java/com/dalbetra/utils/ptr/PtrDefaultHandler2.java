package com.dalbetra.utils.ptr;

/**
 * 下拉刷新 + 上拉加载更多回调（Mode.BOTH时上拉才有效）
 */
public abstract class PtrDefaultHandler2 extends PtrDefaultHandler {
	/**
	 * 上拉松手后开始加载更多，结束时调用 frame.refreshComplete()
	 * 
	 * @param frame
	 */
	public abstract void onLoadMoreBegin(PtrFrameLayout frame);
}
