/*
 * Checks that one tap on the whistle button raises the feeder's whistle count to 1 and toasts
 * success.
 */
package com.dalbetra.live;

import com.galronia.weishibao.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 4: the whistle button makes the feeder whistle. */
public class WhistleTest extends LiveBase {

	@Test
	public void whistles() throws Exception {
		open();
		click(R.id.lv_whistle);
		assertEquals(1, feeder().get("Whistles").getAsInt());
		assertEquals(screen.getString(R.string.succedPlay), toast());
	}
}
