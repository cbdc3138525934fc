package com.dalbetra.care;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalbetra.AppTest;
import com.dalbetra.bean.LoginInfo;
import com.dalbetra.cache.DevicesCache;
import com.galronia.weishibao.R;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Host;

/** What the care screens' tests share: the signed-in seed user, its feeder, dialogs. */
abstract class CareScreens extends AppTest {
	static final String CODE = "PT20160001";

	/** Signs in and makes the seed feeder the current one, as the pet tab does. */
	protected LoginInfo feeder() throws Exception {
		login();
		DevicesCache.Instance.getDeviceList();
		return DevicesCache.Instance.getCurDevice();
	}

	protected JsonObject device() {
		return server.find("Devices", "DeviceCode", CODE);
	}

	protected JsonObject pet() {
		return server.db.getAsJsonObject("Pets").getAsJsonObject(CODE);
	}

	protected static Intent intent(Class<? extends Activity> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		Host.settle();
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Taps a button of the newest dialog (bt_sure, btnOK ...). */
	protected static void tap(int id) {
		dialog().findViewById(id).performClick();
		Host.settle();
	}

	/** Taps a line of the newest list dialog. */
	protected static void choose(int position) {
		ListView lv = (ListView) dialog().findViewById(R.id.lv_pop);
		View row = lv.getAdapter().getView(position, null, lv);
		lv.performItemClick(row, position, position);
		Host.settle();
	}
}
