package com.dalbetra.netset;

import android.app.Activity;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalbetra.AppTest;
import com.dalbetra.activity.FunctionActivity;
import com.dalbetra.cache.DevicesCache;
import com.galronia.weishibao.R;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowDialog;

import stubserver.Host;

import static org.junit.Assert.assertTrue;


/** The feeder settings' tests: the seed user signed in, its feeder current. */
abstract class NetsetBase extends AppTest {
	static final String CODE = "PT20160001";

	/** Signs in and loads the feeders as the main tabs do. */
	void signIn() throws Exception {
		login();
		DevicesCache.Instance.getDeviceList();
	}

	/** The pet tab, its settings popup, and the row: the screen the row opens. */
	Activity fromSettings(int row) throws Exception {
		signIn();
		FunctionActivity pet = (FunctionActivity) Host.launch(FunctionActivity.class, null);
		until(() -> !text(pet, R.id.tv_next_feed).equals(pet.getString(R.string.getting)));
		pet.findViewById(R.id.lly_set_item).performClick();
		((PopupWindow) field(pet, "pw")).getContentView().findViewById(row).performClick();
		Host.waitFor(() -> Host.top() != pet, 5000);
		return Host.top();
	}

	JsonObject device() {
		return server.find("Devices", "DeviceCode", CODE);
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The screen tells that the feeder is offline, and its OK closes the screen. */
	static void closesOnTheOfflineNotice(Activity a) {
		Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString().contains("offline"));
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
		Host.settle();
		assertTrue(a.isDestroyed());
	}
}
