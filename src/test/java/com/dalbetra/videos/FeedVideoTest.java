/*
 * Opens the feeder's video list and works each row's menu, checking the toast, the shown titles
 * and the stub server's files after each choice. Menu item 0 sets the feed video, or clears it on
 * the row that already has it, item 1 deletes and item 2 cancels; the ※ prefix marks the feed
 * video. The feed flag is checked on both the new and the old file.
 */
package com.dalbetra.videos;

import com.dalbetra.activity.VideoListActivity;
import com.galronia.weishibao.R;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 2: a row's menu sets or clears the feeding video (CMD_SetFeedFile) and deletes a video (CMD_NoticeDelete). */
public class FeedVideoTest extends VideoScreens {
	@Test
	public void setClearAndDeleteFromTheRowMenu() throws Exception {
		VideoListActivity a = openList();
		rowMenu(a, 1, 0);
		assertEquals(text(R.string.succedSetFeedPlayVideo), toast());
		assertEquals(Arrays.asList("Dinner bell", "※ Hello kitty", "Birds [Web]"), rows(a));
		assertTrue(file("Hello kitty").get("IsFeedHint").getAsBoolean());
		assertFalse(file("Dinner bell").get("IsFeedHint").getAsBoolean());

		// The same item on the row already holding the feed video clears it, leaving no row
		// marked.
		rowMenu(a, 1, 0);
		assertEquals(Arrays.asList("Dinner bell", "Hello kitty", "Birds [Web]"), rows(a));
		assertFalse(file("Hello kitty").get("IsFeedHint").getAsBoolean());

		rowMenu(a, 2, 1);
		assertEquals(text(R.string.succedDeleteVideo), toast());
		assertEquals(Arrays.asList("Dinner bell", "Hello kitty"), rows(a));
		assertNull(file("Birds"));
	}

	@Test
	public void cancelChangesNothing() throws Exception {
		VideoListActivity a = openList();
		rowMenu(a, 0, 2);
		assertEquals(Arrays.asList("※ Dinner bell", "Hello kitty", "Birds [Web]"), rows(a));
		assertEquals(3, files().size());
	}

	@Test
	public void aFailedDeleteKeepsTheRow() throws Exception {
		VideoListActivity a = openList();
		// With the feeder offline the delete fails with the server's message and the row stays.
		server.find("Devices", "DeviceCode", "PT20160001").addProperty("Online", false);
		rowMenu(a, 0, 1);
		assertEquals("The feeder is offline", toast());
		assertEquals(3, rows(a).size());
	}
}
