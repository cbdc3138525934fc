/*
 * Checks how App behaves on the live screen: the spinner during a start, what its timeout task
 * does, a refused start, and its I420 to RGB conversion. timeout() builds App's private MyTask by
 * reflection and runs it on the test thread, so no real 30 s wait is needed. field() reads a
 * private App field the same way.
 */
package com.dalbetra.live;

import android.view.View;
import android.widget.RadioButton;

import com.galronia.weishibao.R;

import org.junit.Test;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.TimerTask;

import fm.android.conference.webrtc.App;
import stubserver.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The rules App.java rests on: the spinner while starting, the 30 s timeout, refusals, I420 to RGB. */
public class AppRulesTest extends LiveBase {

	@Test
	public void spinnerRunsUntilTheFeedersVideoComes() throws Exception {
		open();
		// A raw performClick with no settle, so the spinner is checked before queued work runs.
		screen.findViewById(R.id.rbt_single).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.inter_animation).getVisibility());
		startVideo(R.id.rbt_single);
		// a timeout that fires late changes nothing once the video came
		timeout();
		Host.settle();
		assertEquals(1, app().getCurState());
		assertEquals(2, videos());
	}

	@Test
	public void noVideoIn30sStopsWithTimeout() throws Exception {
		// With CameraDown set, no feeder video arrives in this test, so the start stays pending
		// until the timeout runs.
		feeder().addProperty("CameraDown", true);
		open();
		click(R.id.rbt_single);
		assertEquals(1, app().getCurState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.inter_animation).getVisibility());
		// A non-null outTimer shows that the start armed the timeout.
		assertNotNull(field("outTimer"));
		// what the 30 s timer runs
		timeout();
		Host.settle();
		assertEquals("Connection timeout", toast());
		assertEquals(0, app().getCurState());
		assertEquals(View.GONE, screen.findViewById(R.id.inter_animation).getVisibility());
		assertTrue(((RadioButton) screen.findViewById(R.id.rbt_close)).isChecked());
		assertEquals(0, videos());
	}

	@Test
	public void refusedStartShowsItsMessage() throws Exception {
		open();
		// Going offline after open lets the screen load but makes the server refuse the start.
		feeder().addProperty("Online", false);
		click(R.id.rbt_bothway);
		assertEquals("The feeder is offline", toast());
		assertEquals(0, app().getCurState());
		assertTrue(((RadioButton) screen.findViewById(R.id.rbt_close)).isChecked());
	}

	@Test
	public void i420ToRgb() throws Exception {
		// 4x2: Y all 128; chroma (U,V) is (128,128) left and (128,255) right, for both rows
		byte[] frame = {(byte) 128, (byte) 128, (byte) 128, (byte) 128, (byte) 128, (byte) 128, (byte) 128, (byte) 128,
				(byte) 128, (byte) 128, (byte) 128, (byte) 255};
		// I420 stores the full width by height luma plane, then U and V planes of a quarter size
		// each, so 4x2 takes 8 + 2 + 2 = 12 bytes. Each chroma pair covers a 2x2 block, so columns
		// 0-1 of both rows share the neutral pair and turn grey 0x80.
		int grey = 0xff808080, red = 0xffff2480;
		assertArrayEquals(new int[] {grey, grey, red, red, grey, grey, red, red}, app().I420ToRGB24(frame, 4, 2));
		// black and white; a channel out of 0..255 is clamped
		byte[] bw = {0, (byte) 255, (byte) 255, 0, (byte) 128, (byte) 128};
		// A 2x2 frame takes 4 luma bytes and one U and one V byte; with both chroma values at 128,
		// luma 0 and 255 map straight to black and white.
		assertArrayEquals(new int[] {0xff000000, 0xffffffff, 0xffffffff, 0xff000000}, app().I420ToRGB24(bw, 2, 2));
		// Luma 255 with V 255 pushes red past 255, which ends pinned at ff. Luma 0 pushes green
		// below 0, which ends pinned at 00.
		byte[] clamped = {(byte) 255, (byte) 255, 0, 0, (byte) 128, (byte) 255};
		assertArrayEquals(new int[] {0xffffa3ff, 0xffffa3ff, 0xffb20000, 0xffb20000}, app().I420ToRGB24(clamped, 2, 2));
	}

	private static void timeout() throws Exception {
		// Builds the private inner task with the shared App as its outer instance and runs it at
		// once on the test thread.
		Constructor<?> c = Class.forName("fm.android.conference.webrtc.App$MyTask").getDeclaredConstructor(App.class);
		c.setAccessible(true);
		((TimerTask) c.newInstance(app())).run();
	}

	private static Object field(String name) throws Exception {
		Field f = App.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(app());
	}
}
