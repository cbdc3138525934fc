/*
 * Handles the logout command by opening LogOutNotifyActivity in a new task and replying with
 * success; the command value is not used.
 */
package com.dalbetra.cmdTask;

import android.content.Intent;

import com.dalbetra.activity.LogOutNotifyActivity;
import com.dalbetra.service.ICmd;
import com.dalbetra.service.RequestBack;

/**
 * CMD_Logout：账号在别处登录，本机被迫下线，弹出下线提示界面
 */
public class CmdLogOut extends ICmd {

	@Override
	public Object Execute(Object cmdValue) {
		Intent intent = new Intent(context, LogOutNotifyActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return RequestBack.requestSuccess();
	}
}
