/*
 * Handles the device-users-changed command. It opens DevicesChangeNotifyActivity with the device
 * code as the code extra, where a null value gives a null extra, and always replies with success.
 */
package com.dalbetra.cmdTask;

import android.content.Intent;

import com.dalbetra.activity.DevicesChangeNotifyActivity;
import com.dalbetra.service.ICmd;
import com.dalbetra.service.RequestBack;

/**
 * CMD_UserDevicesChange：绑定设备的用户变更，参数为设备编号，弹出提示界面
 */
public class CmdDevicesChange extends ICmd {

	@Override
	public Object Execute(Object cmdValue) {
		Intent intent = new Intent(context, DevicesChangeNotifyActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("code", cmdValue == null ? null : cmdValue.toString());
		context.startActivity(intent);
		return RequestBack.requestSuccess();
	}
}
