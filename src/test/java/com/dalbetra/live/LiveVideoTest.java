/*
 * Drives the live video radio buttons and reads App's state: 1 while watching, 2 for two-way and 0
 * after close. local() reads App's private localMedia by reflection to see whether the phone's own
 * video is muted. The second test launches another live screen from the first one's intent while
 * the first still holds a started video.
 */
package com.dalbetra.live;

import android.widget.RadioButton;

import com.dalbetra.activity.InteractActivity;
import com.galronia.weishibao.R;

import org.junit.Test;

import fm.android.conference.webrtc.App;
import fm.icelink.webrtc.MediaStream;
import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 1: watch, two-way and close start, switch and end the feeder's live video. */
public class LiveVideoTest extends LiveBase {

	@Test
	public void watchThenTwoWayThenClose() throws Exception {
		open();
		startVideo(R.id.rbt_single);
		assertTrue(((RadioButton) screen.findViewById(R.id.rbt_single)).isChecked());
		// Watching keeps the phone's camera muted, and switching to two-way unmutes it.
		assertTrue(local().getVideoIsMuted());

		click(R.id.rbt_bothway);
		assertEquals(2, app().getCurState());
		assertFalse(local().getVideoIsMuted());

		click(R.id.rbt_close);
		assertEquals(0, app().getCurState());
		assertEquals(0, videos());
		assertTrue(((RadioButton) screen.findViewById(R.id.rbt_close)).isChecked());
	}

	/** A live screen opened beside a running one (the first stays started) starts its own video. */
	@Test
	public void aScreenOpenedBesideARunningOneStartsItsVideo() throws Exception {
		InteractActivity first = open();
		startVideo(R.id.rbt_single);
		screen = (InteractActivity) Host.launch(InteractActivity.class, first.getIntent());
		startVideo(R.id.rbt_single);
		assertEquals(1, app().getCurState());
	}

	private MediaStream local() throws Exception {
		java.lang.reflect.Field f = App.class.getDeclaredField("localMedia");
		f.setAccessible(true);
		return ((fm.android.conference.webrtc.LocalMedia) f.get(app())).getLocalMediaStream();
	}
}
