/*
 * Opens the subject chooser from the case screen, checks the group headings and subject names
 * built from the stub data, refreshes once and opens one subject's doctor list.
 */
package com.dalbetra.vet;

import android.widget.TextView;

import com.dalbetra.activity.MedicalActivity;
import com.dalbetra.activity.MedicalRoomActivity;
import com.dalbetra.activity.SubjectChooseActivity;
import com.galronia.weishibao.R;

import org.junit.Test;

import stubserver.Host;

import static org.junit.Assert.assertEquals;

/** Job 3: the subjects in their groups, built from /Subjects/QAll; a subject opens its doctors. */
public class SubjectTest extends VetBase {
	@Test
	public void subjectsShowInGroupsAndOpenTheirDoctors() throws Exception {
		signIn();
		MedicalActivity m = (MedicalActivity) Host.launch(MedicalActivity.class, null);
		m.findViewById(R.id.medical_in).performClick();
		Host.waitFor(() -> Host.top() instanceof SubjectChooseActivity, 5000);
		SubjectChooseActivity a = (SubjectChooseActivity) Host.top();
		// The screen's text must end with these names in this order, Dentistry appearing twice as
		// the screen shows it.
		String groups = "Internal medicine\nDigestion\nSkin\nSurgery\nBones and joints\nDentistry\nDentistry\n";
		Host.waitFor(() -> Host.texts(a).endsWith(groups), 10000);

		// refresh builds the groups again, once
		a.findViewById(R.id.bt_subInfoRefresh).performClick();
		Host.settle();
		// Splitting on the name gives one more piece than it has matches, so one match means the
		// refresh replaced the groups instead of adding them again; this holds only because the
		// text does not end with that name, as split drops trailing empty pieces.
		assertEquals(1, Host.texts(a).split("Digestion").length - 1);

		// The subject's view carries its subject id, 11 here, as its view id.
		a.findViewById(11).performClick();
		Host.waitFor(() -> Host.top() instanceof MedicalRoomActivity, 5000);
		assertEquals("Doctors(Digestion)", ((TextView) Host.top().findViewById(R.id.subject_top)).getText().toString());
	}
}
