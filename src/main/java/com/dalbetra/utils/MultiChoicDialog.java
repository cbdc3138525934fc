/*
 * Reuses SingleChoiceDialog's list and buttons, passing -1 so no single index is selected. It
 * overrides isChecked and choose so each row toggles its own entry in a boolean array supplied by
 * the caller.
 */
package com.dalbetra.utils;

import android.content.Context;

import com.galronia.weishibao.R;

import java.util.List;

/**
 * 多选列表对话框：点击列表项切换选中状态（写入selectItems），点确定回调
 */
public class MultiChoicDialog extends SingleChoiceDialog {
	private boolean[] mSelectItems;

	public MultiChoicDialog(Context context, List<String> items, boolean[] selectItems) {
		super(context, items, -1, R.layout.choice_list_item_layout);
		// Only the reference is stored, so the toggles in choose write straight into the caller's
		// array. The array must have at least as many entries as items.
		mSelectItems = selectItems;
	}

	@Override
	boolean isChecked(int position) {
		return mSelectItems[position];
	}

	@Override
	void choose(int position) {
		mSelectItems[position] = !mSelectItems[position];
	}
}
