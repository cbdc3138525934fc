/*
 * Checks the volume bar against the test feeder: it starts at the feeder's level of 8 out of 15, a
 * drag sends the new level and toasts success, and when the feeder is offline the level stays and
 * the bar springs back.
 */
package com.dalbetra.live;

import android.widget.SeekBar;

import com.galronia.weishibao.R;

import org.junit.Test;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the bar shows the feeder's volume and sets it; a refused change puts the bar back. */
public class VolumeTest extends LiveBase {

	@Test
	public void showsAndSetsVolume() throws Exception {
		open();
		SeekBar bar = screen.findViewById(R.id.sb_volume);
		assertEquals(8, bar.getProgress());
		assertEquals(15, bar.getMax());
		slide(bar, 13);
		assertEquals(13, feeder().getAsJsonObject("State").get("Volume").getAsInt());
		assertEquals(screen.getString(R.string.succedSetVolume), toast());
	}

	@Test
	public void offlineFeederPutsBarBack() throws Exception {
		open();
		SeekBar bar = screen.findViewById(R.id.sb_volume);
		feeder().addProperty("Online", false);
		slide(bar, 3);
		assertEquals(8, bar.getProgress());
		assertEquals(8, feeder().getAsJsonObject("State").get("Volume").getAsInt());
		assertEquals("The feeder is offline", toast());
	}

	/**
	 * Plays a drag through the bar's listener: start, move, release, then Host.settle() lets the
	 * request and its answer finish before the test reads them.
	 */
	private void slide(SeekBar bar, int to) {
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		bar.setProgress(to);
		l.onStopTrackingTouch(bar);
		Host.settle();
	}
}
