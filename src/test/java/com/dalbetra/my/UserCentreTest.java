package com.dalbetra.my;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbetra.AppTest;
import com.dalbetra.activity.MyActivity;
import com.dalbetra.cache.DevicesCache;
import com.galronia.weishibao.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


import stubserver.Host;

/** What the user centre's tests share: the signed-in user's tab 2 and the dialogs it opens. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class UserCentreTest extends AppTest {
	/** Signed in as the main tabs leave it (current feeder chosen), on the user centre. */
	protected MyActivity openMy() throws Exception {
		login();
		DevicesCache.Instance.getDeviceList();
		return (MyActivity) Host.launch(MyActivity.class, null);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		Host.settle();
	}

	protected static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The message of the newest two-button or one-button dialog. */
	protected static String dialogText() {
		return ((TextView) dialog().findViewById(R.id.tv_content)).getText().toString();
	}

	/** Presses OK (the right button) of the newest dialog. */
	protected static void ok() {
		dialog().findViewById(R.id.bt_sure).performClick();
		Host.settle();
	}

	/** Picks a row of the newest list dialog and presses its OK (what it starts is left unsettled). */
	protected static void choose(int position) {
		Dialog d = dialog();
		ListView list = (ListView) d.findViewById(R.id.lv_pop);
		list.performItemClick(null, position, position);
		d.findViewById(R.id.btnOK).performClick();
	}
}
