/*
 * Drives the language picker from the user centre and checks that the rebuilt tab screen shows
 * German tab labels, reopens on the user centre tab and renders that tab's rows in German.
 */
package com.dalbetra.my;

import android.widget.TabHost;
import android.widget.TextView;

import com.dalbetra.activity.MyActivity;
import com.dalbetra.activity.SectionActivity;
import com.galronia.weishibao.R;

import org.junit.Test;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LanguageTest extends UserCentreTest {
	/**
	 * Reads one tab's caption from the text view inside that tab's indicator; tab is a zero-based
	 * index.
	 */
	private static String label(TabHost host, int tab) {
		return ((TextView) host.getTabWidget().getChildTabViewAt(tab).findViewById(R.id.main_activity_tab_text)).getText().toString();
	}

	/** Choosing German in the user centre brings the main tabs back in German, on the user centre. */
	@Test
	public void germanBringsTheTabsBackInGerman() throws Exception {
		MyActivity my = openMy();
		assertEquals("Language", text(my, R.id.tv_change_language));
		my.findViewById(R.id.tr_change_language).performClick();
		choose(8); // Deutsch
		Host.waitFor(() -> Host.top() instanceof SectionActivity, 10000);
		Host.settle();
		SectionActivity s = (SectionActivity) Host.top();
		TabHost host = s.getTabHost();
		assertEquals("Scannen", label(host, 0));
		assertEquals("Haustier", label(host, 1));
		assertEquals("Ich", label(host, 2));
		// Index 2 is the third tab, the one captioned Ich, so the rebuilt screen came back on the
		// user centre.
		assertEquals(2, host.getCurrentTab());
		String shown = Host.texts(s);
		assertTrue(shown, shown.contains("Sprache") && shown.contains("Benutzer wechseln")
				&& shown.contains("Futterautomat-Test: Start") && shown.contains("Futterautomat-Test: bestanden"));
	}
}
