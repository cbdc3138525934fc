package com.dalbetra.live;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;

import com.dalbetra.AppTest;
import com.dalbetra.activity.InteractActivity;
import com.dalbetra.cache.DevicesCache;
import com.galronia.weishibao.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;


import fm.android.conference.webrtc.App;
import stubserver.Host;

/** Opens the live screen of the seed user's feeder, as the interact tile does. */
abstract class LiveBase extends AppTest {
	protected InteractActivity screen;

	protected InteractActivity open() throws Exception {
		login();
		DevicesCache.Instance.getDeviceList();
		Intent in = new Intent(RuntimeEnvironment.getApplication(), InteractActivity.class);
		in.putExtra("curDevice", new Gson().toJson(DevicesCache.Instance.getCurDevice()));
		screen = (InteractActivity) Host.launch(InteractActivity.class, in);
		return screen;
	}

	/** The user leaves the screen, which ends its session (App is one for the process). */
	@After
	public void leave() {
		if (screen != null && !screen.isDestroyed()) {
			screen.finish();
			Host.settle();
		}
	}

	protected JsonObject feeder() {
		return server.find("Devices", "DeviceCode", "PT20160001");
	}

	protected void click(int id) {
		screen.findViewById(id).performClick();
		Host.settle();
	}

	/** Starts the video in the given mode and waits for the feeder's picture. */
	protected void startVideo(int radio) throws Exception {
		click(radio);
		Host.waitFor(() -> app().getCurState() > 0 && videos() == 2
				&& screen.findViewById(R.id.inter_animation).getVisibility() == View.GONE, 10000);
	}

	/** The phone turns the screen the way the activity asks; the activity handles the change itself. */
	protected void turn() {
		boolean land = screen.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
		screen.onConfigurationChanged(screen.getResources().getConfiguration());
		Host.settle();
	}

	protected static App app() {
		try {
			return App.getInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The views in the video container: the feeder's video and the phone's preview. */
	protected int videos() {
		return ((ViewGroup) screen.findViewById(R.id.container)).getChildCount();
	}
}
