package com.dalbetra.pet;

import android.app.Activity;
import android.content.Intent;

import com.dalbetra.AppTest;
import com.dalbetra.activity.FunctionActivity;
import com.dalbetra.cache.DevicesCache;
import com.galronia.weishibao.R;
import com.google.gson.JsonObject;


import stubserver.Host;

import static org.robolectric.Shadows.shadowOf;

/** The pet tab's tests: the seed user signed in, the pet tab opened. */
abstract class PetTest extends AppTest {

	/** Signs the seed user in and loads its feeders as the main tabs do. */
	void signIn() throws Exception {
		login();
		DevicesCache.Instance.getDeviceList();
	}

	/** The pet tab of the signed-in seed user, once its first refresh has shown. */
	FunctionActivity open() throws Exception {
		signIn();
		FunctionActivity a = (FunctionActivity) Host.launch(FunctionActivity.class, null);
		until(() -> !text(a, R.id.tv_next_feed).equals(a.getString(R.string.getting)));
		return a;
	}

	/** A second feeder of the seed user, as the server already holds it. */
	JsonObject addFeeder(String code, String name) {
		JsonObject dev = server.find("Devices", "DeviceCode", "PT20160001").deepCopy();
		dev.addProperty("DeviceCode", code);
		dev.addProperty("OpenID", "OPEN-" + code);
		dev.addProperty("DeviceName", name);
		server.db.getAsJsonArray("Devices").add(dev);
		server.find("Users", "UserName", "alice").getAsJsonArray("Devices").add(code);
		return dev;
	}

	JsonObject state(String code) {
		return server.find("Devices", "DeviceCode", code).getAsJsonObject("State");
	}


	/** The class name of the next screen the activity started. */
	static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}
}
