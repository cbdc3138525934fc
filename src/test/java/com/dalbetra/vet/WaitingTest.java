/*
 * Covers registration and the waiting screen: the doctor and pet panel after registering, the
 * queue counting down, cancelling, reopening the running registration from the function tile, an
 * offline doctor and a pet photo that does not decode. register, from VetBase, goes through the
 * doctor list for subject 11, taps the first doctor's register button, types the complaint and
 * returns the waiting screen once its panel shows. The stub queue starts two places ahead and
 * moves on by one per poll.
 */
package com.dalbetra.vet;

import android.content.Intent;

import com.dalbetra.activity.FunctionActivity;
import com.dalbetra.activity.MedicalActivity;
import com.dalbetra.activity.MedicalRoomActivity;
import com.dalbetra.activity.WaitingActivity;
import com.dalbetra.cache.BaseCahche;
import com.dalbetra.utils.Time2TimeUtils;
import com.galronia.weishibao.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 5: registering and waiting: the doctor and pet panel, the queue as it moves on, cancel; the tile reopens it. */
public class WaitingTest extends VetBase {
	@Test
	public void theQueueMovesOnToTheDoctorsTurnAndTheUserCancels() throws Exception {
		signIn();
		WaitingActivity w = register("Vomits after meals");
		assertEquals("dr_wang", text(w, R.id.tv_rg_doctor_name));
		assertEquals(w.getString(R.string.Woman), text(w, R.id.tv_rg_doctor_sex));
		assertEquals("Dr. Wang, 5 years in small-animal practice.", text(w, R.id.tv_rg_doctor_brief));
		assertEquals("Kitchen feeder", text(w, R.id.tv_rg_pet_name));
		assertEquals("Vomits after meals", text(w, R.id.tv_rg_pet_condition));
		// the pet as its profile holds it (weight 12.5, male, born 2014-03-15, a Labrador)
		assertEquals("12kg", text(w, R.id.tv_rg_pet_weight));
		assertEquals(w.getString(R.string.PetMan), text(w, R.id.tv_rg_pet_sex));
		// Age is whole years, days since birth divided by 365 with integer division, computed with
		// the app's own helper so the check follows today's date.
		assertEquals(Time2TimeUtils.daysBetween("2014-03-15") / 365 + " years", text(w, R.id.tv_rg_pet_age));
		// The breed is checked on the stored registration rather than on the screen.
		assertEquals("Labrador", server.db.getAsJsonArray("Regs").get(0).getAsJsonObject().get("PetBreed").getAsString());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(w, R.id.wait_date));
		// The doctor list has been finished by the time the waiting screen shows.
		assertNull(Host.find(MedicalRoomActivity.class));

		// two are waiting before us; each poll moves the queue on by one
		Host.waitFor(() -> shown(w, R.id.ll_wait_number) && text(w, R.id.tv_rg_number).equals("2"), 10000);
		Host.waitFor(() -> text(w, R.id.tv_rg_number).equals("1"), 10000);
		Host.waitFor(() -> shown(w, R.id.tv_wait_text) && text(w, R.id.tv_wait_text).equals(w.getString(R.string.waitDoctorRequest)), 10000);
		// When the doctor's turn comes the number panel hides and the wait text takes its place.
		assertFalse(shown(w, R.id.ll_wait_number));

		w.findViewById(R.id.bt_cancle_regist).performClick();
		// Cancelling asks first; confirm taps OK on that dialog, after which the screen finishes
		// and the stored registration is gone.
		confirm();
		Host.waitFor(w::isFinishing, 10000);
		assertEquals(0, server.db.getAsJsonArray("Regs").size());
	}

	@Test
	public void theTileReopensTheRunningRegistration() throws Exception {
		signIn();
		WaitingActivity w = register("Coughs at night");
		Host.waitFor(() -> text(w, R.id.tv_rg_number).equals("2"), 10000);
		w.findViewById(R.id.btWaitInfoBack).performClick();
		Host.settle();
		// Back destroys the waiting screen, yet the registration stays on the server for the tile
		// to find.
		assertTrue(w.isDestroyed());

		FunctionActivity f = (FunctionActivity) Host.launch(FunctionActivity.class, null);
		f.findViewById(R.id.lly_medical_item).performClick();
		Host.waitFor(() -> Host.top() instanceof WaitingActivity, 10000);
		WaitingActivity again = (WaitingActivity) Host.top();
		assertTrue(shown(again, R.id.ll_waitting_all));
		assertEquals("dr_wang", text(again, R.id.tv_rg_doctor_name));
		assertEquals("Dr. Wang, 5 years in small-animal practice.", text(again, R.id.tv_rg_doctor_brief));
		assertEquals("Coughs at night", text(again, R.id.tv_rg_pet_condition));
		// A reopened registration cannot be submitted again, so its register button is disabled.
		assertFalse(again.findViewById(R.id.bt_sure_regist).isEnabled());
		// The longer timeout covers the queue counting down from two to the doctor's turn.
		Host.waitFor(() -> shown(again, R.id.tv_wait_text) && text(again, R.id.tv_wait_text).equals(again.getString(R.string.waitDoctorRequest)), 15000);
	}

	@Test
	public void withoutARegistrationTheTileOpensTheCases() throws Exception {
		signIn();
		FunctionActivity f = (FunctionActivity) Host.launch(FunctionActivity.class, null);
		f.findViewById(R.id.lly_medical_item).performClick();
		Host.waitFor(() -> Host.top() instanceof MedicalActivity, 10000);
	}

	@Test
	public void anOfflineDoctorTakesNoRegistration() throws Exception {
		signIn();
		// Dr. Wang goes offline while the user types the complaint
		server.find("Doctors", "TISID", "1").addProperty("OnlineState", 0);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WaitingActivity.class);
		i.putExtra("condition", "Limps").putExtra("devCode", "PT20160001").putExtra("id", 1);
		WaitingActivity w = (WaitingActivity) Host.launch(WaitingActivity.class, i);
		Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
		assertFalse(shown(w, R.id.ll_waitting_all));
		assertEquals(0, server.db.getAsJsonArray("Regs").size());
	}

	@Test
	public void aPetPhotoThatIsNoImageLeavesThePanelAsItIs() throws Exception {
		// With invalid image data disallowed, Robolectric's bitmap decoding fails on bytes that
		// are no image instead of handing back a bitmap.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		signIn();
		// The pet photo becomes base64 of plain text, so it decodes to bytes that are no image.
		server.find("Devices", "DeviceCode", "PT20160001").addProperty("PetHead", Base64.getEncoder().encodeToString("no image".getBytes()));
		WaitingActivity w = register("Sneezes");
		Host.settle();
		assertEquals("Kitchen feeder", text(w, R.id.tv_rg_pet_name));
		// The undecodable photo is not cached under the feeder code plus petAvator key.
		assertNull(BaseCahche.get("PT20160001petAvator"));
	}
}
