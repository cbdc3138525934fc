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
		assertEquals(10, log().get(0).getAsJsonObject().get("Grams").getAsInt());
	}

	@Test
	public void refusedFeedOffersForcedFeed() throws Exception {
		feeder().addProperty("BowlFull", true);
		open();
		click(R.id.lv_feed);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.forceFeedNotice), ((TextView) d.findViewById(R.id.tv_content)).getText().toString());
		assertNull(feeder().get("FeedLog"));
		d.findViewById(R.id.bt_sure).performClick();
		Host.settle();
		assertFalse(d.isShowing());
		assertEquals(screen.getString(R.string.succedFeed), toast());
		assertEquals(1, log().size());
	}

	@Test
	public void olderFeederShowsRefusal() throws Exception {
		feeder().addProperty("BowlFull", true);
		feeder().addProperty("Version", 42);
		open();
		click(R.id.lv_feed);
		assertEquals("There is still food in the bowl", toast());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(feeder().get("FeedLog"));
	}

	private JsonArray log() {
		return feeder().getAsJsonArray("FeedLog");
	}
}
