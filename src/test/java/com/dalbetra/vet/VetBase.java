package com.dalbetra.vet;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dalbetra.AppTest;
import com.dalbetra.activity.MedicalRoomActivity;
import com.dalbetra.activity.WaitingActivity;
import com.dalbetra.cache.DevicesCache;
import com.galronia.weishibao.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Host;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** What the vet tests share: a signed-in user with the seed feeder current, gestures and the clock. */
abstract class VetBase extends AppTest {
	/** Signs in and makes the seed feeder current, as the start does before the pet tab shows. */
	void signIn() throws Exception {
		login();
		DevicesCache.Instance.getDeviceList();
	}

	/** Registers with Dr. Wang (Digestion) as the user does: the doctor's register button, a complaint, register. */
	WaitingActivity register(String complaint) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MedicalRoomActivity.class);
		i.putExtra("SubjectID", 11);
		i.putExtra("SubjecName", "Digestion");
		MedicalRoomActivity room = (MedicalRoomActivity) Host.launch(MedicalRoomActivity.class, i);
		ListView list = (ListView) room.findViewById(R.id.doc_listview);
		Host.waitFor(() -> list.getChildCount() > list.getHeaderViewsCount(), 10000);
		list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.bt_to_register).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) pop.findViewById(R.id.ed_pet_question)).setText(complaint);
		pop.findViewById(R.id.regist_ok).performClick();
		Host.waitFor(() -> Host.top() instanceof WaitingActivity && shown(Host.top(), R.id.ll_waitting_all), 10000);
		return (WaitingActivity) Host.top();
	}

	/** Taps OK on the newest two-button dialog. */
	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
	}

	/** Lets the main looper's clock run on, for the screens' postDelayed work. */
	static void clock(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A finger drag over the view: down, ten moves by dy in all, up. */
	static void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		int x = v.getWidth() / 2, y = v.getHeight() / 2;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static boolean shown(android.app.Activity a, int id) {
		return shown(a.getWindow().getDecorView(), id);
	}

	static boolean shown(View root, int id) {
		return root.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The row of a list as its adapter shows it. */
	static View row(android.widget.ListView list, int position) {
		return list.getAdapter().getView(position, null, (ViewGroup) list);
	}
}
