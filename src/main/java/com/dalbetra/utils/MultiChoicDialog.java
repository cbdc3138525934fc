package com.dalbetra.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
 * 多选列表对话框：点击列表项切换选中状态（写入selectItems），点确定回调
 */
public class MultiChoicDialog extends Dialog implements View.OnClickListener {
	private TextView mTitle;
	private boolean[] mSelectItems;
	private ArrayAdapter<String> mAdapter;
	protected DialogInterface.OnClickListener mOkListener;

	public MultiChoicDialog(Context context, List<String> items, boolean[] selectItems) {
		super(context);
		mSelectItems = selectItems;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popwindow_listview_layout);
		mTitle = (TextView) findViewById(R.id.tv_title);
		ListView listView = (ListView) findViewById(R.id.lv_pop);
		mAdapter = new ArrayAdapter<String>(context, R.layout.choice_list_item_layout,
				R.id.textView, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				CheckedTextView item = (CheckedTextView) super.getView(position, convertView, parent);
				item.setChecked(mSelectItems[position]);
				return item;
			}
		};
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelectItems[position] = !mSelectItems[position];
				mAdapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.btnOK).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}

	@Override
	public void setTitle(CharSequence title) {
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

	@Override
	public void onClick(View v) {
		if (isShowing()) {
			dismiss();
		}
		if (v.getId() == R.id.btnOK && mOkListener != null) {
			mOkListener.onClick(MultiChoicDialog.this, 0);
		}
	}
}
