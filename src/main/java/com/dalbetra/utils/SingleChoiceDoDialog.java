/*
 * An action list dialog. A row tap goes to the listener set by setDiamissListener, or dismisses
 * the dialog when no listener is set. A non-negative mSelectItem checks that row. With -1, the
 * default and the case of the boolean constructor, the check mark image is removed from every row.
 * Only the boolean constructor sets cancelability; the int constructor keeps the Dialog defaults.
 */
package com.dalbetra.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.galronia.weishibao.R;

import java.util.List;

/**
 * 操作列表对话框：点击列表项即执行，没有确定按钮
 */
public class SingleChoiceDoDialog extends Dialog {
	private TextView mTitle;
	/**
	 * -1 means no current value is marked.
	 */
	private int mSelectItem = -1;
	private AdapterView.OnItemClickListener mListener;

	/**
	 * @param context
	 * @param items
	 * @param isCancelable
	 *            返回键和点击外部是否可关闭
	 */
	public SingleChoiceDoDialog(Context context, List<String> items, boolean isCancelable) {
		super(context);
		initView(context, items);
		// The back key and a tap outside the dialog both follow the one flag.
		setCancelable(isCancelable);
		setCanceledOnTouchOutside(isCancelable);
	}

	/**
	 * @param context
	 * @param items
	 * @param selectItem
	 *            标记为当前值的项
	 */
	public SingleChoiceDoDialog(Context context, List<String> items, int selectItem) {
		super(context);
		mSelectItem = selectItem;
		initView(context, items);
	}

	private void initView(Context context, List<String> items) {
		// The feature is requested before setContentView, as Dialog requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popwindow_dolistview_layout);
		mTitle = (TextView) findViewById(R.id.tv_title);
		ListView listView = (ListView) findViewById(R.id.lv_pop);
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.single_choice_list_item_layout,
				R.id.textView, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				CheckedTextView item = (CheckedTextView) super.getView(position, convertView, parent);
				if (mSelectItem < 0) {
					// With no current value, each row drops its check mark image, so no check mark
					// is drawn at all.
					item.setCheckMarkDrawable(null);
				}
				item.setChecked(position == mSelectItem);
				return item;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 由回调决定何时关闭（如请求结束后再关闭），没有回调时直接关闭
				if (mListener != null) {
					// When a listener is set, the dialog stays open; the listener must dismiss it.
					mListener.onItemClick(parent, view, position, id);
				} else {
					dismiss();
				}
			}
		});
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	/**
	 * 设置列表项点击事件，回调里关闭对话框
	 * 
	 * @param listener
	 */
	public void setDiamissListener(AdapterView.OnItemClickListener listener) {
		// Replaces any earlier listener; passing null brings back dismiss-on-tap.
		mListener = listener;
	}
}
