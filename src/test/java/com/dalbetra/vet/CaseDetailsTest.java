/*
 * Opens a case from the medical history list and checks its details screen: every field, a refresh
 * that picks up a server-side change, and grading through a popup of three rating bars. openCase
 * signs in, loads the list and taps a row. grade fills in the popup. serverCase reads the stub
 * server's case for PT20160001 so a test can amend or check it. The list activity is kept in a
 * field so the first test can return to it and check that the graded row updated.
 */
package com.dalbetra.vet;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.dalbetra.activity.MedicalActivity;
import com.dalbetra.activity.MedicalHistoryDetailsActivity;
import com.galronia.weishibao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: a case with every field, its refresh, and its grade from the three rating bars. */
public class CaseDetailsTest extends VetBase {
	/**
	 * Set by openCase. The back step checks that this same instance is on top again.
	 */
	private MedicalActivity list;

	/** Opens the case history and taps the case in the given row. */
	private MedicalHistoryDetailsActivity openCase(int position) throws Exception {
		signIn();
		list = (MedicalActivity) Host.launch(MedicalActivity.class, null);
		ListView lv = (ListView) list.findViewById(R.id.medical_history1);
		// Rows exist only after the list's load finishes.
		Host.waitFor(() -> lv.getChildCount() > 0, 10000);
		return tapCase(lv, position);
	}

	private MedicalHistoryDetailsActivity tapCase(ListView lv, int position) {
		// setSelection scrolls the row into view, and settle lets the layout run. Children are
		// only the visible rows, so the index is the position minus the first visible one; for
		// example, position 2 with row 1 first visible gives child 1.
		lv.setSelection(position);
		Host.settle();
		lv.getChildAt(position - lv.getFirstVisiblePosition()).findViewById(R.id.ll_medical_info).performClick();
		Host.waitFor(() -> Host.top() instanceof MedicalHistoryDetailsActivity, 5000);
		return (MedicalHistoryDetailsActivity) Host.top();
	}

	/**
	 * Returns null when no case has the id, so a missing id makes the caller fail with a
	 * NullPointerException.
	 */
	private JsonObject serverCase(int caseId) {
		for (com.google.gson.JsonElement c : server.db.getAsJsonObject("Cases").getAsJsonArray("PT20160001")) {
			if (c.getAsJsonObject().get("CaseID").getAsInt() == caseId) {
				return c.getAsJsonObject();
			}
		}
		return null;
	}

	/** Taps the grade button, sets the three bars and taps the popup's grade button. */
	private void grade(MedicalHistoryDetailsActivity d, float r1, float r2, float r3) {
		d.findViewById(R.id.his_med_toGrade).performClick();
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View v = p.getContentView();
		((RatingBar) v.findViewById(R.id.rating1)).setRating(r1);
		((RatingBar) v.findViewById(R.id.rating2)).setRating(r2);
		((RatingBar) v.findViewById(R.id.rating3)).setRating(r3);
		v.findViewById(R.id.rating_ok).performClick();
		// The popup closes on the grade tap whether or not a grade is posted.
		assertFalse(p.isShowing());
	}

	@Test
	public void aCaseShowsEveryFieldRefreshesAndIsGraded() throws Exception {
		// Row 0 is case 112.
		MedicalHistoryDetailsActivity d = openCase(0);
		assertEquals("C20160112", text(d, R.id.his_med_id));
		assertEquals("dr_wang", text(d, R.id.his_doc_name));
		assertEquals("12kg", text(d, R.id.his_weight));
		assertEquals("2016-08-28 Sunday", text(d, R.id.his_begin));
		assertEquals("2016-08-28", text(d, R.id.his_end));
		assertEquals("Kitchen feeder", text(d, R.id.his_pet_name));
		assertEquals("Labrador", text(d, R.id.his_pet_varity));
		assertEquals("Male", text(d, R.id.his_pet_sex));
		assertEquals("2014-03-15", text(d, R.id.his_pet_birth));
		assertEquals("Waiting for your grade", text(d, R.id.his_med_state));
		assertEquals("Case 112: eats little, sleeps a lot", text(d, R.id.his_med_condition));
		assertEquals("Mild gastritis (112)", text(d, R.id.his_med_diagnosis));
		assertEquals("Light food for a week (112)", text(d, R.id.his_med_treatment));

		// the doctor amends the case; refresh shows it
		serverCase(112).addProperty("Treatment", "Rice and chicken for five days");
		// Refresh reloads the case from the server, so the amended treatment shows without
		// reopening the case.
		d.findViewById(R.id.bt_hisInfoRefresh).performClick();
		Host.waitFor(() -> text(d, R.id.his_med_treatment).startsWith("Rice"), 10000);

		grade(d, 4, 5, 3);
		Host.waitFor(() -> text(d, R.id.his_med_state).equals("Graded"), 10000);
		assertEquals("★★★★☆", text(d, R.id.his_med_grade));
		assertFalse(shown(d, R.id.his_med_toGrade));
		assertFalse(shown(d, R.id.bt_hisInfoRefresh));
		assertEquals(2, serverCase(112).get("CaseState").getAsInt());
		// The stored grade of 4.0 equals the mean of 4, 5 and 3, and the screen shows it as four
		// of five stars. Once the case is graded, the grade and refresh buttons are hidden.
		assertEquals(4.0, serverCase(112).get("Grade").getAsDouble(), 0.001);
		// the doctor's grade takes the new one in: (4.5 * 3 + 4) / 4
		JsonObject doc = server.find("Doctors", "TISID", "1");
		assertEquals(4, doc.get("GradeNum").getAsInt());
		assertEquals(4.375, doc.get("Grade").getAsDouble(), 0.001);

		// back: the list's row shows the grade
		d.onBackPressed();
		Host.waitFor(() -> Host.top() == list, 5000);
		ListView lv = (ListView) list.findViewById(R.id.medical_history1);
		// Back on the list, the row no longer shows its his_state view and now carries the grade
		// and the amended treatment.
		assertFalse(shown(row(lv, 0), R.id.his_state));
		assertEquals("★★★★☆", text(row(lv, 0), R.id.med_grade));
		assertEquals("Rice and chicken for five days", text(row(lv, 0), R.id.med_treatment));
	}

	@Test
	public void noStarsPickedPostsNoGrade() throws Exception {
		MedicalHistoryDetailsActivity d = openCase(0);
		// With all bars at zero nothing is posted: the grade button stays, the state text is
		// unchanged, and the server's CaseState stays 1.
		grade(d, 0, 0, 0);
		Host.settle();
		assertTrue(shown(d, R.id.his_med_toGrade));
		assertEquals("Waiting for your grade", text(d, R.id.his_med_state));
		assertEquals(1, serverCase(112).get("CaseState").getAsInt());
	}

	@Test
	public void aGradedCaseOffersNoGrade() throws Exception {
		// Row 2 holds a case already graded with five stars, so grading and refresh are hidden
		// from the start.
		MedicalHistoryDetailsActivity d = openCase(2);
		assertEquals("Graded", text(d, R.id.his_med_state));
		assertEquals("★★★★★", text(d, R.id.his_med_grade));
		assertFalse(shown(d, R.id.his_med_toGrade));
		assertFalse(shown(d, R.id.bt_hisInfoRefresh));
	}
}
