package com.dalbetra.videos;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbetra.AppTest;
import com.dalbetra.activity.VideoListActivity;
import com.dalbetra.cache.DevicesCache;
import com.galronia.weishibao.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import stubserver.Host;

import static org.robolectric.Shadows.shadowOf;

/** What the video tests share: the signed-in user's feeder, its video list screen and what shows on it. */
abstract class VideoScreens extends AppTest {
	/** Signs in, makes the first feeder current and opens its video list as the function page does. */
	protected VideoListActivity openList() throws Exception {
		login();
		DevicesCache.Instance.getDeviceList();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class);
		intent.putExtra("curDevice", new Gson().toJson(DevicesCache.Instance.getCurDevice()));
		final VideoListActivity a = (VideoListActivity) Host.launch(VideoListActivity.class, intent);
		Host.waitFor(() -> list(a).getAdapter() != null || a.findViewById(R.id.tv_video_text).getVisibility() == View.VISIBLE
				|| ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure) != null, 5000);
		return a;
	}

	protected static ListView list(VideoListActivity a) {
		return (ListView) a.findViewById(R.id.videoLists);
	}

	/** The rows as they show: the name, with "※ " before the feeding video's. */
	protected static List<String> rows(VideoListActivity a) {
		ListView lv = list(a);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; lv.getAdapter() != null && i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			String sign = row.findViewById(R.id.tvSign).getVisibility() == View.VISIBLE ? ((TextView) row.findViewById(R.id.tvSign)).getText() + " " : "";
			rows.add(sign + ((TextView) row.findViewById(R.id.tvVideoName)).getText());
		}
		return rows;
	}

	/** Taps the row's menu and then the menu entry at index which. */
	protected static void rowMenu(VideoListActivity a, int row, int which) {
		rows(a);
		list(a).getChildAt(row).findViewById(R.id.iv_videoDelete).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ListView menu = (ListView) d.findViewById(R.id.lv_pop);
		menu.performItemClick(null, which, which);
		Host.settle();
	}

	/** The content of the popup window shown last (the bottom sheet, the URL or the name dialog). */
	protected static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Opens the add sheet and taps one of its rows. */
	protected static void addBy(VideoListActivity a, int rowId) {
		a.findViewById(R.id.bt_VideoAdd).performClick();
		popup().findViewById(rowId).performClick();
	}

	/** Types the name into the name dialog and taps OK. */
	protected static void name(String text) {
		View d = popup();
		((TextView) d.findViewById(R.id.et_videoFileNameAlert)).setText(text);
		d.findViewById(R.id.bt_editVideoName).performClick();
		Host.settle();
	}

	/** The message of the notice dialog that shows, or null. */
	protected static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() || d.findViewById(R.id.tv_content) == null ? null : ((TextView) d.findViewById(R.id.tv_content)).getText().toString();
	}

	/** Taps the notice dialog's OK. */
	protected static void dialogOk() {
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
	}

	/** Taps "local video" in the add sheet; the file chooser (another app) picks the file. Answers the chooser's request. */
	protected static Intent choose(VideoListActivity a, File file) {
		addBy(a, R.id.ll_localVideo);
		return pick(a, file);
	}

	/** The file chooser that the screen opened last picks the file. */
	protected static Intent pick(VideoListActivity a, File file) {
		ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Host.settle();
		return chooser.intent;
	}

	/** A file of the given size (sparse where big) in the phone's storage. */
	protected static File videoFile(String name, long size) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		raf.setLength(size);
		raf.write(new byte[] {0, 0, 0, 32, 'f', 't', 'y', 'p'});
		raf.close();
		return f;
	}

	/** The feeder's videos in the server stand-in's store. */
	protected JsonArray files() {
		return server.db.getAsJsonObject("Files").getAsJsonArray("PT20160001");
	}

	protected JsonObject file(String name) {
		for (int i = 0; i < files().size(); i++) {
			if (files().get(i).getAsJsonObject().get("Name").getAsString().equals(name)) {
				return files().get(i).getAsJsonObject();
			}
		}
		return null;
	}

	protected static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
