package com.dalbetra.vet;

import android.widget.ListView;

import com.dalbetra.activity.MedicalActivity;
import com.galronia.weishibao.R;

import org.junit.Test;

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
		assertFalse(shown(row(list, 0), R.id.his_grade));
		assertEquals("Waiting for the doctor", text(row(list, 1), R.id.med_state));
		assertFalse(shown(row(list, 2), R.id.his_state));
		assertEquals("★★★★★", text(row(list, 2), R.id.med_grade));
		assertEquals("★★★☆☆", text(row(list, 3), R.id.med_grade));
		assertEquals("2016-08-28  Sunday", text(row(list, 0), R.id.med_time));
	}

	@Test
	public void pullUpAddsTheNextPageAndPullDownReloads() throws Exception {
		signIn();
		MedicalActivity a = (MedicalActivity) Host.launch(MedicalActivity.class, null);
		ListView list = (ListView) a.findViewById(R.id.medical_history1);
		Host.waitFor(() -> list.getAdapter().getCount() == 10, 10000);
		android.view.View ptr = a.findViewById(R.id.medical_ptr);

		list.setSelection(9);
		Host.settle();
		drag(ptr, -600);
		clock(300);
		Host.waitFor(() -> list.getAdapter().getCount() == 12, 10000);
		assertEquals("C20160101", ((com.dalbetra.bean.MedicalHistory) list.getAdapter().getItem(11)).getCaseCode());

		// the third page is empty: a toast, nothing added
		list.setSelection(11);
		Host.settle();
		drag(ptr, -600);
		clock(300);
		Host.waitFor(() -> "No more data".equals(toast()), 10000);
		assertEquals(12, list.getAdapter().getCount());

		list.setSelection(0);
		Host.settle();
		drag(ptr, 600);
		Host.waitFor(() -> list.getAdapter().getCount() == 10, 10000);
	}

	@Test
	public void aFeederWithoutCasesSaysSo() throws Exception {
		server.db.getAsJsonObject("Cases").remove("PT20160001");
		signIn();
		MedicalActivity a = (MedicalActivity) Host.launch(MedicalActivity.class, null);
		Host.waitFor(() -> "No data yet".equals(toast()), 10000);
		assertTrue(((ListView) a.findViewById(R.id.medical_history1)).getAdapter().isEmpty());
	}
}
