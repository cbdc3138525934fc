/*
 * Presses feed now on the live screen and reads the outcome from the stub feeder's record. The
 * stub's BowlFull flag makes the feeder refuse, and Version 42 marks the older feeder, which gets
 * a plain refusal toast instead of the forced-feed dialog. today() keeps only the log entries
 * whose time starts with today's date in the default time zone.
 */
package com.dalbetra.live;

import android.app.Dialog;
import android.widget.TextView;

import com.galronia.weishibao.R;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Job 3: feed now; a full bowl on a feeder newer than 42 offers the forced feed. */
public class FeedTest extends LiveBase {

	@Test
	public void feedsOnePortion() throws Exception {
		open();
		click(R.id.lv_feed);
		assertEquals(screen.getString(R.string.succedFeed), toast());
		assertEquals(1, today().size());
		// One portion is logged as 10 grams.
		assertEquals(10, today().get(0).getAsJsonObject().get("Grams").getAsInt());
	}

	@Test
	public void refusedFeedOffersForcedFeed() throws Exception {
		feeder().addProperty("BowlFull", true);
		open();
		click(R.id.lv_feed);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.forceFeedNotice), ((TextView) d.findViewById(R.id.tv_content)).getText().toString());
		// Confirming the notice sends the forced feed, which succeeds despite the full bowl.
		d.findViewById(R.id.bt_sure).performClick();
		Host.settle();
		assertFalse(d.isShowing());
		assertEquals(screen.getString(R.string.succedFeed), toast());
		assertEquals(1, today().size());
	}

	@Test
	public void olderFeederShowsRefusal() throws Exception {
		feeder().addProperty("BowlFull", true);
		feeder().addProperty("Version", 42);
		open();
		click(R.id.lv_feed);
		assertEquals("There is still food in the bowl", toast());
		assertNull(ShadowDialog.getLatestDialog());
		// FeedLog is absent altogether, so the refusal logged nothing.
		assertNull(feeder().get("FeedLog"));
	}

	/** The feeding log's lines of today (the seeded history ends yesterday). */
	private JsonArray today() {
		JsonArray today = new JsonArray();
		String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		for (com.google.gson.JsonElement e : feeder().getAsJsonArray("FeedLog")) {
			if (e.getAsJsonObject().get("Time").getAsString().startsWith(day)) {
				today.add(e);
			}
		}
		return today;
	}
}
