/*
 * Runs the full-screen flow on the live screen, with the orientation changes applied by hand. Two
 * performClick calls on the video layout take the place of a double tap. The activity only
 * requests an orientation, so turn() applies it before the layout is checked. In landscape the
 * full-screen radio group shows with the two-way button checked while the top bar and program
 * strip hide, and portrait brings them back.
 */
package com.dalbetra.live;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.RadioButton;

import com.galronia.weishibao.R;

import org.junit.Test;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 8: a double tap on the video goes full screen, back returns to portrait, back again ends the session. */
public class FullScreenTest extends LiveBase {

	@Test
	public void doubleTapThenBackTwice() throws Exception {
		open();
		startVideo(R.id.rbt_bothway);
		View video = screen.findViewById(R.id.layout);
		video.performClick();
		video.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
		turn();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.radio_group1).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.rl_inter_top).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.ll_inter_programe).getVisibility());
		assertTrue(((RadioButton) screen.findViewById(R.id.rbt_bothway1)).isChecked());
		assertEquals(2, videos());

		screen.onBackPressed();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
		turn();
		assertEquals(View.GONE, screen.findViewById(R.id.radio_group1).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_inter_top).getVisibility());
		assertTrue(((RadioButton) screen.findViewById(R.id.rbt_bothway)).isChecked());

		// The second back, from portrait, finishes the screen and ends the session, leaving state
		// 0 and no video views.
		screen.onBackPressed();
		Host.settle();
		assertTrue(screen.isDestroyed());
		assertEquals(0, app().getCurState());
		assertEquals(0, videos());
	}

	@Test
	public void noFullScreenWithoutVideo() throws Exception {
		open();
		View video = screen.findViewById(R.id.layout);
		video.performClick();
		video.performClick();
		// Without a started video, the double tap only shows a toast, and the screen stays open.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
		assertEquals(screen.getString(R.string.media_not_init), toast());
		assertFalse(screen.isFinishing());
	}
}
