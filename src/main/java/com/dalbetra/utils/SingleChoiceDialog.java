/*
 * A list dialog with a title and OK and Cancel buttons. Each row is a CheckedTextView whose state
 * comes from isChecked. A tap calls choose, then notifyDataSetChanged, so every visible row asks
 * isChecked again. isChecked and choose are package-private hooks: this class tracks one index,
 * and a subclass can track selection its own way. Either button dismisses the dialog; only OK
 * calls mOkListener with which 0, after which getSelectItem gives the choice.
 */
package com.dalbetra.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
 * 单选列表对话框：点击列表项选中，点确定回调
 */
public class SingleChoiceDialog extends Dialog implements View.OnClickListener {
	private TextView mTitle;
	private int mSelectItem;
	private ArrayAdapter<String> mAdapter;
	protected DialogInterface.OnClickListener mOkListener;

	/**
	 * @param context
	 * @param items
	 * @param selectItem
	 *            初始选中项，-1为不选
	 */
	public SingleChoiceDialog(Context context, List<String> items, int selectItem) {
		this(context, items, selectItem, R.layout.single_choice_list_item_layout);
	}

	/** itemLayout: 列表项布局（CheckedTextView，id为textView） */
	SingleChoiceDialog(Context context, List<String> items, int selectItem, int itemLayout) {
		super(context);
		mSelectItem = selectItem;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popwindow_listview_layout);
		mTitle = (TextView) findViewById(R.id.tv_title);
		ListView listView = (ListView) findViewById(R.id.lv_pop);
		mAdapter = new ArrayAdapter<String>(context, itemLayout, R.id.textView, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				CheckedTextView item = (CheckedTextView) super.getView(position, convertView, parent);
				// The checked state is set on every bind because recycled row views still carry
				// the state of the row they showed before.
				item.setChecked(isChecked(position));
				return item;
			}
		};
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(position);
				// Rebinding the visible rows unchecks the previously chosen row and checks the new
				// one.
				mAdapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.btnOK).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	public void setTitle(CharSequence title) {
		// The window title is removed, so the title is shown in the layout's own tv_title view
		// instead.
		mTitle.setText(title);
	}

	/**
	 * 设置确定按钮的点击事件（which为0）
	 * 
	 * @param listener
	 */
	public void setOnOKButtonListener(DialogInterface.OnClickListener listener) {
		mOkListener = listener;
	}

	boolean isChecked(int position) {
		// With mSelectItem = -1, no row matches and none is checked.
		return position == mSelectItem;
	}

	/** 点击列表项 */
	void choose(int position) {
		mSelectItem = position;
	}

	/**
	 * 当前选中项
	 * 
	 * @return
	 */
	public int getSelectItem() {
		return mSelectItem;
	}

	@Override
	public void onClick(View v) {
		// The dialog closes before the OK listener runs. Cancel only closes it.
		if (isShowing()) {
			dismiss();
		}
		if (v.getId() == R.id.btnOK && mOkListener != null) {
			mOkListener.onClick(this, 0);
		}
	}
}
