/*
 * Drives the shop screen against the stub server. After login it launches the screen with loadData
 * set and waits for the web view to receive HTML. It then swaps the server's page template,
 * refreshes, and checks that back opens the section screen. With loadData false, the web view gets
 * no HTML at all.
 */
package com.dalbetra.care;

import android.app.Activity;
import android.webkit.WebView;

import com.dalbetra.activity.MallActivity;
import com.dalbetra.activity.SectionActivity;
import com.galronia.weishibao.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the shop page behind the shop's sign-in, refresh and back. */
public class MallTest extends CareScreens {
	private Activity screen;

	private String page() {
		// The shadow keeps only the most recent loadDataWithBaseURL call and is null before any
		// call, so page() returns null until the screen loads.
		ShadowWebView.LoadDataWithBaseURL l = shadowOf((WebView) screen.findViewById(R.id.webV_mall)).getLastLoadDataWithBaseURL();
		return l == null ? null : l.data;
	}

	@Test
	public void showsTheShopSignedInThenRefreshesAndGoesBack() throws Exception {
		login();
		screen = Host.launch(MallActivity.class, intent(MallActivity.class).putExtra("loadData", true));
		Host.waitFor(() -> page() != null, 10000);
		assertTrue(page(), page().contains("Welcome, Alice!"));

		// The %s is filled with the signed-in user's name, so the refreshed page reads New offers
		// for Alice.
		server.db.addProperty("ShopPage", "<html><body>New offers for %s</body></html>");
		click(screen, R.id.bt_shopRefresh);
		Host.waitFor(() -> page().contains("New offers for Alice"), 5000);
		assertEquals(0, server.db.getAsJsonObject("ShopLogins").size());

		screen.findViewById(R.id.btShopBack).performClick();
		assertEquals(SectionActivity.class.getName(), shadowOf(screen).peekNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void asATabItLoadsNothing() throws Exception {
		login();
		screen = Host.launch(MallActivity.class, intent(MallActivity.class).putExtra("loadData", false));
		assertNull(page());
		assertEquals(0, server.db.getAsJsonObject("ShopLogins").size());
	}
}
