/*
 * A pull-to-refresh container with a header and a footer inflated from the classic layouts. Its
 * onUIChange override uses the header when offset >= 0 and the footer when it is negative. It then
 * sets the prompt text, progress visibility and arrow from status and overThreshold. Both layouts
 * are searched with the same ptr_classic_header ids, so the footer layout must contain views with
 * those ids too.
 */
package com.dalbetra.utils.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galronia.weishibao.R;

/**
 * 带经典头部（箭头 + 提示文字 + 进度）的下拉刷新容器，上拉加载时用同样样式的底部
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {
	private View mHeader;
	private View mFooter;

	public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with attachToRoot false returns views that are not attached yet; setHeaderView
		// and setFooterView take them from here.
		mHeader = inflater.inflate(R.layout.cube_ptr_classic_default_header, this, false);
		mFooter = inflater.inflate(R.layout.cube_ptr_classic_default_footer, this, false);
		setHeaderView(mHeader);
		setFooterView(mFooter);
	}

	@Override
	protected void onUIChange(int offset, int status, boolean overThreshold) {
		// An offset of exactly 0 counts as the header.
		boolean header = offset >= 0;
		View view = header ? mHeader : mFooter;
		View arrow = view.findViewById(R.id.ptr_classic_header_rotate_view);
		View progress = view.findViewById(R.id.ptr_classic_header_rotate_view_progressbar);
		TextView title = (TextView) view.findViewById(R.id.ptr_classic_header_rotate_view_header_title);
		int text;
		// The text is chosen in priority order: loading, then complete, then past threshold,
		// otherwise the pull prompt.
		if (status == STATUS_LOADING) {
			text = header ? R.string.cube_ptr_refreshing : R.string.cube_ptr_loading;
		} else if (status == STATUS_COMPLETE) {
			text = header ? R.string.cube_ptr_refresh_complete : R.string.cube_ptr_load_complete;
		} else if (overThreshold) {
			text = header ? R.string.cube_ptr_release_to_refresh : R.string.cube_ptr_release_to_load;
		} else {
			text = header ? R.string.cube_ptr_pull_down_to_refresh : R.string.cube_ptr_pull_up_to_load;
		}
		title.setText(text);
		// INVISIBLE keeps the progress view's layout space, so the title does not move when it
		// shows or hides.
		progress.setVisibility(status == STATUS_LOADING ? View.VISIBLE : View.INVISIBLE);
		arrow.setVisibility(status == STATUS_PREPARE ? View.VISIBLE : View.INVISIBLE);
		// The arrow turns 180 degrees once the pull passes the threshold and turns back below it.
		arrow.setRotation(overThreshold ? 180 : 0);
	}
}
