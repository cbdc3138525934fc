package com.dalbetra.login;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbetra.AppTest;
import com.galronia.weishibao.R;

import org.robolectric.shadows.ShadowDialog;

import java.net.DatagramSocket;

import stubserver.Host;

/** What the tests of the start and sign-in screens share: typing, clicking, the newest dialog. */
abstract class LoginBase extends AppTest {
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
	}

	static String dialogText() {
		return ((TextView) dialog().findViewById(R.id.tv_content)).getText().toString();
	}

	/** The newest dialog that shows. */
	static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** Waits for a showing dialog (DialogUtil's) whose message holds text; returns it. */
	static Dialog waitDialog(String text, long ms) {
		Host.waitFor(() -> dialog() != null && ((TextView) dialog().findViewById(R.id.tv_content)).getText().toString().contains(text), ms);
		return dialog();
	}

	void waitToast(String text, long ms) {
		Host.waitFor(() -> text.equals(toast()), ms);
	}

	/** The app's IM channel binds the fixed UDP port 9466; another test run on this machine may hold it a while. */
	static void waitForPort9466() {
		Host.waitFor(() -> {
			try (DatagramSocket s = new DatagramSocket(9466)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		}, 120000);
	}
}
