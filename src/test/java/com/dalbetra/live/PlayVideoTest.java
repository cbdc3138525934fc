/*
 * Opens the feeder's video list dialog from the live screen and clicks rows by position; the stub
 * feeder's Playing field shows what was sent. With the seed files the list has five rows, the last
 * two being close all and a cancel row. With no files, only those two rows remain.
 */
package com.dalbetra.live;

import android.widget.ListView;

import com.galronia.weishibao.R;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Job 5: the feeder's video list, play one, close all, cancel; an empty list still opens. */
public class PlayVideoTest extends LiveBase {

	@Test
	public void playsWebVideoThenClosesAll() throws Exception {
		open();
		ListView list = videoList();
		assertEquals("Birds [Web]", list.getAdapter().getItem(2));
		assertEquals(5, list.getCount());
		pick(list, 2);
		// The Web suffix appears only in the label; the name sent is Birds.
		assertEquals("Birds", feeder().get("Playing").getAsString());
		assertEquals(screen.getString(R.string.succedPlay), toast());

		list = videoList();
		assertEquals(screen.getString(R.string.CloseAllVideos), list.getAdapter().getItem(3));
		pick(list, 3);
		assertNull(feeder().get("Playing"));
	}

	@Test
	public void playsFeederVideoAndCancels() throws Exception {
		open();
		pick(videoList(), 1);
		assertEquals("Hello kitty", feeder().get("Playing").getAsString());

		pick(videoList(), 4);
		// Row 4 only closes the dialog, and Playing keeps the earlier video.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Hello kitty", feeder().get("Playing").getAsString());
	}

	@Test
	public void noVideosShowsCloseAndCancel() throws Exception {
		server.db.getAsJsonObject("Files").add("PT20160001", new JsonArray());
		open();
		ListView list = videoList();
		assertEquals(2, list.getCount());
		pick(list, 0);
		assertNull(feeder().get("Playing"));
		assertEquals(screen.getString(R.string.succedPlay), toast());
	}

	private ListView videoList() {
		click(R.id.lv_plan_vedio);
		return ShadowDialog.getLatestDialog().findViewById(R.id.lv_pop);
	}

	private void pick(ListView list, int row) {
		// The row index doubles as the item id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Host.settle();
	}
}
