package com.dalbetra.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.galronia.weishibao.R;

import java.util.ArrayList;
import java.util.List;

public class DialogUtil {
	/**
	 * 显示只有一个按钮的对话框，全局提示对话框
	 * 
	 * @param context
	 * @param msg
	 * @return
	 */

	public static SingleButtonClickDialog ShowDialog(Context context, String msg) {
		return showSingleDialog(context, msg, true,
				context.getResources().getString(R.string.OK));
	}

	/**
	 * 显示只有一个按钮的对话框
	 * 
	 * @param context
	 * @param msg
	 * @param cancelEnabl
	 *            是否可取消
	 * @param btnText
	 * @return
	 */

	public static SingleButtonClickDialog showSingleDialog(Context context,
			String msg, boolean cancelEnabl, String btnText) {
		SingleButtonClickDialog dialog = new SingleButtonClickDialog(context);
		dialog.setContent(msg);
		dialog.setTitle(context.getResources().getString(R.string.warnToast));
		dialog.setButtonTitle(btnText);
		dialog.setCancelable(cancelEnabl);
		dialog.show();
		return dialog;
	}

	/**
	 * 确定对话框
	 * 
	 * @param context
	 * @param title
	 * @param msg
	 * @param okText
	 * @param cancleText
	 * @param contentShowView
	 * @param cancelEnable
	 *            是否可取消
	 * @param OkOnclick
	 * @param CancleOnclick
	 * @return
	 */
	public static TwoButtonClickDialog ShowDialog(Context context,
			String title, String msg, String okText, String cancleText,
			View contentShowView, boolean cancelEnable,
			DialogInterface.OnClickListener OkOnclick,
			DialogInterface.OnClickListener CancleOnclick) {
		TwoButtonClickDialog dialog = new TwoButtonClickDialog(context);
		dialog.setContent(msg);
		dialog.setButtonClick(OkOnclick, CancleOnclick);
		dialog.setButtonTitle(okText, cancleText);
		dialog.setTitle(title);
		dialog.setView(contentShowView);
		dialog.setCancelable(cancelEnable);
		dialog.show();
		return dialog;
	}

	/**
	 * 确定对话框不显示contentShowView
	 * 
	 * @param context
	 * @param title
	 * @param msg
	 * @param okText
	 * @param cancleText
	 * @param textSize
	 * @param cancelEnable
	 *            是否可取消
	 * @param OkOnclick
	 * @param CancleOnclick
	 * @return
	 */
	public static TwoButtonClickDialog ShowDialog(Context context,
			String title, String msg, String okText, String cancleText,
			float textSize, boolean cancelEnable,
			DialogInterface.OnClickListener OkOnclick,
			DialogInterface.OnClickListener CancleOnclick) {
		TwoButtonClickDialog dialog = new TwoButtonClickDialog(context);
		dialog.setContent(msg);
		dialog.setButtonClick(OkOnclick, CancleOnclick);
		dialog.setButtonTitle(okText, cancleText);
		dialog.setTitle(title);

		dialog.setTitleTextSize(textSize);
		dialog.setCancelable(cancelEnable);
		dialog.show();
		return dialog;
	}

	/**
	 * 提示内容，自带确认取消
	 * 
	 * @param context
	 * @param msg
	 *            提示信息
	 * @param OkOnclick
	 *            确定事件回调
	 * @param CancleOnclick
	 *            取消事件回调
	 * @return
	 */
	public static TwoButtonClickDialog ShowDialog(Context context,
			String msg, DialogInterface.OnClickListener OkOnclick,
			DialogInterface.OnClickListener CancleOnclick) {
		return ShowDialog(context, context.getResources().getString(
				R.string.warnToast), msg, context.getResources().getString(
				R.string.OK), context.getResources()
				.getString(R.string.Cancel), 22F, true, OkOnclick,
				CancleOnclick);
	}

	/**
	 * 重载上面的DialogUtil.ShowDialog(Context context, String msg,
	 * 
	 * OnClickListener OkOnclick, OnClickListener CancleOnclick)
	 */
	public static TwoButtonClickDialog ShowDialog(Context context,
			String msg, boolean cancelEnable,
			DialogInterface.OnClickListener OkOnclick,
			DialogInterface.OnClickListener CancleOnclick) {
		return ShowDialog(context, context.getResources().getString(
				R.string.warnToast), msg, context.getResources().getString(
				R.string.OK), context.getResources()
				.getString(R.string.Cancel), 22F, cancelEnable, OkOnclick,
				CancleOnclick);
	}

	/**
	 * 只有确定按钮、不可取消的提示对话框
	 * 
	 * @param context
	 * @param msg
	 * @param OkOnclick
	 * @return
	 */
	public static SingleButtonClickDialog showDialog(Context context,
			String msg, DialogInterface.OnClickListener OkOnclick) {
		SingleButtonClickDialog dialog = new SingleButtonClickDialog(context);
		dialog.setContent(msg);
		dialog.setTitle(context.getResources().getString(R.string.warnToast));
		dialog.setButtonTitle((context.getResources().getString(R.string.OK)));
		dialog.setButtonClick(OkOnclick);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	/**
	 * 列表选择对话框
	 * 
	 * @param context
	 * @param title
	 * @param msgItems
	 * @param selectItem
	 *            选中项
	 * @param OkOnclick
	 *            确定事件回调
	 * @return
	 */
	public static SingleChoiceDialog ShowListDialog(Context context,
			String title, String[] msgItems, int selectItem,
			DialogInterface.OnClickListener OkOnclick) {
		List<String> msgList = new ArrayList<String>();
		for (int i = 0; i < msgItems.length; i++) {
			msgList.add(msgItems[i]);
		}
		SingleChoiceDialog dialog = new SingleChoiceDialog(context, msgList,
				selectItem);
		dialog.setTitle(title);
		dialog.setOnOKButtonListener(OkOnclick);
		return dialog;
	}

	/**
	 * 列表对话框
	 * 
	 * @param context
	 * @param title
	 * @param msgItems
	 * @param listener
	 *            item点击事件监听回调
	 * @param isCancle
	 * @return
	 */
	public static SingleChoiceDoDialog ShowListDoDialog(Context context,
			String title, String[] msgItems, AdapterView.OnItemClickListener listener,
			boolean isCancle) {
		List<String> msgList = new ArrayList<String>();
		for (int i = 0; i < msgItems.length; i++) {
			msgList.add(msgItems[i]);
		}
		SingleChoiceDoDialog dialog = new SingleChoiceDoDialog(context, msgList,
				isCancle);
		dialog.setTitle(title);
		dialog.setDiamissListener(listener);
		return dialog;
	}

	/**
	 * 默认是可以取消的
	 * 
	 * @param context
	 * @param title
	 * @param msgItems
	 * @param listener
	 * @return
	 */
	public static SingleChoiceDoDialog ShowListDoDialog(Context context,
			String title, String[] msgItems, AdapterView.OnItemClickListener listener) {
		return ShowListDoDialog(context, title, msgItems, listener, true);
	}

	/**
	 * 加入选中项
	 * 
	 * @param context
	 * @param title
	 * @param msgItems
	 * @param selectItem
	 * @param listener
	 * @return
	 */
	public static SingleChoiceDoDialog ShowListDoDialog(Context context,
			String title, String[] msgItems, int selectItem,
			AdapterView.OnItemClickListener listener) {
		List<String> msgList = new ArrayList<String>();
		for (int i = 0; i < msgItems.length; i++) {
			msgList.add(msgItems[i]);
		}
		SingleChoiceDoDialog dialog = new SingleChoiceDoDialog(context, msgList,
				selectItem);
		dialog.setTitle(title);
		dialog.setDiamissListener(listener);
		return dialog;
	}

	/**
	 * 多选对话框
	 * 
	 * @param context
	 * @param title
	 * @param msgItems
	 * @param OkOnclick
	 *            确定事件回调
	 * @return
	 */
	public static MultiChoicDialog ShowListMoreDialog(Context context,
			String title, String[] msgItems, DialogInterface.OnClickListener OkOnclick) {
		List<String> msgList = new ArrayList<String>();
		for (int i = 0; i < msgItems.length; i++) {
			msgList.add(msgItems[i]);
		}
		boolean[] selectItem = new boolean[msgItems.length];
		MultiChoicDialog dialog = new MultiChoicDialog(context, msgList,
				selectItem);
		dialog.setTitle(title);
		dialog.setOnOKButtonListener(OkOnclick);
		return dialog;
	}
}
