/*
 * Checks the video list screen against the server's seeded data: three videos with the feeding one
 * marked, a feeder with no videos, and an offline feeder.
 */
package com.dalbetra.videos;

import android.view.View;
import android.widget.TextView;

import com.dalbetra.activity.VideoListActivity;
import com.galronia.weishibao.R;
import com.google.gson.JsonArray;

import org.junit.Test;

import java.util.Arrays;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1: the feeder's videos, the feeding video marked, the remark, the empty text. */
public class VideoListTest extends VideoScreens {
	@Test
	public void showsTheFeedersVideos() throws Exception {
		VideoListActivity a = openList();
		// The first row is the feeding video, shown with the ※ sign that the remark explains.
		assertEquals(Arrays.asList("※ Dinner bell", "Hello kitty", "Birds [Web]"), rows(a));
		assertEquals("※ Feeding video", ((TextView) a.findViewById(R.id.tv_remark)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.tv_video_text).getVisibility());
	}

	@Test
	public void noVideosShowsTheEmptyText() throws Exception {
		// An empty array under the feeder's code leaves the list without rows and shows the empty
		// text instead.
		server.db.getAsJsonObject("Files").add("PT20160001", new JsonArray());
		VideoListActivity a = openList();
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_video_text).getVisibility());
		assertTrue(Host.texts(a).contains(text(R.string.video_no_data)));
		assertEquals(0, rows(a).size());
	}

	@Test
	public void offlineFeederClosesTheScreenAfterTheNotice() throws Exception {
		// Marking the device offline in the server's store makes the screen show a notice, and its
		// OK closes the screen.
		server.find("Devices", "DeviceCode", "PT20160001").addProperty("Online", false);
		VideoListActivity a = openList();
		assertEquals("The feeder is offline", dialogText());
		dialogOk();
		assertTrue(a.isFinishing());
	}
}
