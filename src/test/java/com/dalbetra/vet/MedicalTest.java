/*
 * Checks the feeder's case list: the first page of ten, each row's state, grade and date, paging
 * by pull-up, a pull-down reload, refused and failed loads and an empty history. Each test signs
 * in, launches the case screen with no intent and waits for ten adapter rows; this list's adapter
 * counts only cases, with no extra rows. pullUp drags the pull-to-refresh layout upward and runs
 * the clock so the footer's delayed load starts.
 */
package com.dalbetra.vet;

import android.widget.ListView;

import com.dalbetra.activity.MedicalActivity;
import com.dalbetra.application.AppParameter;
import com.dalbetra.bean.MedicalHistory;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.galronia.weishibao.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 1: the feeder's case history, ten a page, with each case's state. */
public class MedicalTest extends VetBase {
	@Test
	public void casesComeTenAPageAndShowTheirState() throws Exception {
		signIn();
		MedicalActivity a = (MedicalActivity) Host.launch(MedicalActivity.class, null);
		ListView list = (ListView) a.findViewById(R.id.medical_history1);
		Host.waitFor(() -> list.getAdapter().getCount() == 10, 10000);

		// newest first: waiting for a grade, waiting for the doctor, then graded ones with stars
		assertEquals("C20160112", text(row(list, 0), R.id.med_id));
		assertEquals("Waiting for your grade", text(row(list, 0), R.id.med_state));
		// A case still waiting for its grade shows no stars.
		assertFalse(shown(row(list, 0), R.id.his_grade));
		assertEquals("Waiting for the doctor", text(row(list, 1), R.id.med_state));
		// Once a case is graded its state line is hidden and the stars show instead.
		assertFalse(shown(row(list, 2), R.id.his_state));
		assertEquals("★★★★★", text(row(list, 2), R.id.med_grade));
		assertEquals("★★★☆☆", text(row(list, 3), R.id.med_grade));
		// The date is followed by two spaces and the weekday.
		assertEquals("2016-08-28  Sunday", text(row(list, 0), R.id.med_time));
	}

	@Test
	public void pullUpAddsTheNextPageAndPullDownReloads() throws Exception {
		signIn();
		MedicalActivity a = (MedicalActivity) Host.launch(MedicalActivity.class, null);
		ListView list = (ListView) a.findViewById(R.id.medical_history1);
		Host.waitFor(() -> list.getAdapter().getCount() == 10, 10000);
		android.view.View ptr = a.findViewById(R.id.medical_ptr);

		// Moving to the last row first makes the upward drag a pull-up at the end of the list
		// rather than a scroll.
		list.setSelection(9);
		Host.settle();
		pullUp(ptr);
		Host.waitFor(() -> list.getAdapter().getCount() == 12, 10000);
		// Page two holds two cases, the last being the oldest.
		assertEquals("C20160101", ((com.dalbetra.bean.MedicalHistory) list.getAdapter().getItem(11)).getCaseCode());

		// the third page is empty: a toast, nothing added
		list.setSelection(11);
		Host.settle();
		pullUp(ptr);
		Host.waitFor(() -> "No more data".equals(toast()), 10000);
		assertEquals(12, list.getAdapter().getCount());

		// the third page has rows later: the pull-up after them asks for the fourth
		JsonArray cases = server.db.getAsJsonObject("Cases").getAsJsonArray("PT20160001");
		for (int i = 0; i < 10; i++) {
			JsonObject c = cases.get(i).getAsJsonObject().deepCopy();
			c.addProperty("CaseID", 200 + i);
			cases.add(c);
		}
		pullUp(ptr);
		Host.waitFor(() -> list.getAdapter().getCount() == 14, 10000);
		// The old toast is cleared so the next wait needs a new one.
		ShadowToast.reset();
		list.setSelection(13);
		Host.settle();
		pullUp(ptr);
		Host.waitFor(() -> "No more data".equals(toast()), 10000);
		assertEquals(14, list.getAdapter().getCount());

		list.setSelection(0);
		Host.settle();
		// A downward drag at the top reloads from the first page, cutting the list back to ten.
		drag(ptr, 600);
		Host.waitFor(() -> list.getAdapter().getCount() == 10, 10000);
	}

	@Test
	public void aFailedPullUpCanBeRepeatedForTheSamePage() throws Exception {
		signIn();
		MedicalActivity a = (MedicalActivity) Host.launch(MedicalActivity.class, null);
		ListView list = (ListView) a.findViewById(R.id.medical_history1);
		Host.waitFor(() -> list.getAdapter().getCount() == 10, 10000);
		android.view.View ptr = a.findViewById(R.id.medical_ptr);
		list.setSelection(9);
		Host.settle();

		// the server refuses the page, then the network fails
		JsonArray feeders = server.find("Users", "UserName", "alice").getAsJsonArray("Devices");
		// Removing the feeder from the user's devices makes the server refuse the page.
		feeders.remove(new JsonPrimitive("PT20160001"));
		pullUp(ptr);
		Host.waitFor(() -> "Unknown device".equals(toast()), 10000);
		feeders.add("PT20160001");
		String url = AppParameter.BaseUrl;
		// Port 1 on the loopback address takes no connections, so the request fails as a network
		// error; the finally block restores the real address for every later test.
		AppParameter.BaseUrl = "http://127.0.0.1:1";
		try {
			pullUp(ptr);
			Host.waitFor(() -> a.getString(R.string.netLinkException).equals(toast()), 10000);
		} finally {
			AppParameter.BaseUrl = url;
		}
		pullUp(ptr);
		Host.waitFor(() -> list.getAdapter().getCount() == 12, 10000);
		// Position 10 is the first case of page two, so neither failure skipped a page.
		assertEquals("C20160102", ((MedicalHistory) list.getAdapter().getItem(10)).getCaseCode());
	}

	@Test
	public void aFeederWithoutCasesSaysSo() throws Exception {
		// Dropping the feeder's case list leaves the first page empty.
		server.db.getAsJsonObject("Cases").remove("PT20160001");
		signIn();
		MedicalActivity a = (MedicalActivity) Host.launch(MedicalActivity.class, null);
		Host.waitFor(() -> "No data yet".equals(toast()), 10000);
		assertTrue(((ListView) a.findViewById(R.id.medical_history1)).getAdapter().isEmpty());
	}

	/** A pull-up on the list's refresh layout, and the time its footer needs to start the load. */
	private static void pullUp(android.view.View ptr) {
		drag(ptr, -600);
		clock(300);
	}
}
