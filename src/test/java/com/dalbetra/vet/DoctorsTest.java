/*
 * Drives the doctor list screen for subject 11 against the stub server and checks its rows, the
 * details screen, paging through the list's footer and pull header, a refused page and
 * registration. openDigestion signs in, launches the screen with the subject extras and waits for
 * the first page, and each test starts with it; room and list then hold that screen and its
 * ListView for the helpers. doctor maps a doctor's place in the data to an on-screen child, so it
 * only reaches rows that are laid out. Adapter counts are written as doctors plus two, the two
 * being rows the adapter reports besides the doctors.
 */
package com.dalbetra.vet;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalbetra.activity.DoctorInfoActivity;
import com.dalbetra.activity.MedicalRoomActivity;
import com.dalbetra.activity.WaitingActivity;
import com.dalbetra.bean.MedicalListInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.galronia.weishibao.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: a subject's doctors, ten a page (pull down to refresh), with avatar, state and grade; a doctor's details; registering. */
public class DoctorsTest extends VetBase {
	private MedicalRoomActivity room;
	private ListView list;

	private void openDigestion() throws Exception {
		signIn();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MedicalRoomActivity.class);
		i.putExtra("SubjectID", 11);
		i.putExtra("SubjecName", "Digestion");
		room = (MedicalRoomActivity) Host.launch(MedicalRoomActivity.class, i);
		list = (ListView) room.findViewById(R.id.doc_listview);
		// Ten doctors make one full page, plus the two extra rows; the wait gives up after 10000
		// ms if the first page never arrives.
		Host.waitFor(() -> list.getAdapter().getCount() == 10 + 2, 10000);
	}

	/** The shown row of the doctor at this place in the list (after the list's header). */
	private View doctor(int position) {
		// getChildAt counts only laid-out children from the first visible one, so the header rows
		// are added and the scroll offset is taken off; with one header row and the list at its
		// top, doctor 0 is child 1.
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	@Test
	public void doctorsShowStateGradeAndAvatarAndOpenTheirDetails() throws Exception {
		openDigestion();
		// Avatars arrive after the rows, so the row is only read once its image has a drawable.
		Host.waitFor(() -> ((ImageView) doctor(0).findViewById(R.id.iv_docIMG)).getDrawable() != null, 10000);
		assertEquals("dr_wang", text(doctor(0), R.id.tv_docName));
		assertEquals("Online", text(doctor(0), R.id.tv_docState));
		assertTrue(doctor(0).findViewById(R.id.bt_to_register).isEnabled());
		assertEquals("★★★★★", text(doctor(0), R.id.tv_docScore));
		assertEquals("3", text(doctor(0), R.id.tv_docComment));
		assertEquals("Busy", text(doctor(1), R.id.tv_docState));
		assertFalse(doctor(1).findViewById(R.id.bt_to_register).isEnabled());
		// a doctor whose avatar has not come shows none, not the one bound before
		((MedicalListInfo) list.getAdapter().getItem(list.getHeaderViewsCount() + 1)).setAvator(null);
		View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertNotNull(((ImageView) first.findViewById(R.id.iv_docIMG)).getDrawable());
		// Handing the first doctor's view back as convertView makes the adapter rebind a recycled
		// row, the case in which a stale image could remain.
		View second = list.getAdapter().getView(list.getHeaderViewsCount() + 1, first, list);
		assertEquals(null, ((ImageView) second.findViewById(R.id.iv_docIMG)).getDrawable());

		doctor(0).findViewById(R.id.bt_to_docInfo).performClick();
		Host.waitFor(() -> Host.top() instanceof DoctorInfoActivity, 5000);
		DoctorInfoActivity d = (DoctorInfoActivity) Host.top();
		assertEquals("dr_wang", text(d, R.id.tv_doctor_name));
		assertEquals("dr_wang@vets.example.com", text(d, R.id.tv_doctor_email));
		assertEquals("13900000001", text(d, R.id.tv_doctor_cellphone));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Woman), text(d, R.id.tv_doctor_sex));
		assertEquals("Dr. Wang, 5 years in small-animal practice.", text(d, R.id.tv_doctor_brief));
		assertNotNull(((ImageView) d.findViewById(R.id.iv_doctor_avator)).getDrawable());
		// Going back must reach the same room instance, so the list and its loaded pages outlive
		// the details screen.
		d.findViewById(R.id.bt_DocDetailsBack).performClick();
		Host.waitFor(() -> Host.top() == room, 5000);

		doctor(1).findViewById(R.id.bt_to_docInfo).performClick();
		Host.waitFor(() -> Host.top() instanceof DoctorInfoActivity, 5000);
		// This doctor's data withholds contact details, so both fields show the placeholder text.
		assertEquals("Not shared", text(Host.top(), R.id.tv_doctor_email));
		assertEquals("Not shared", text(Host.top(), R.id.tv_doctor_cellphone));
	}

	@Test
	public void theFooterLoadsTheNextPageUntilThereIsNoMore() throws Exception {
		openDigestion();
		// at rest the pull header, the list's first row, takes no room; pulled down it shows while the list refreshes
		View header = list.getChildAt(0);
		assertEquals(0, list.getFirstVisiblePosition());
		assertEquals(0, header.getHeight());
		// A 400-pixel downward drag from the list's middle; the 100 ms of clock let the header
		// reach its loading state before it is read.
		drag(list, 400);
		clock(100);
		assertEquals(room.getString(R.string.xlistview_header_hint_loading), text(header, R.id.xlistview_header_hint_textview));
		assertTrue(header.getHeight() > 0);
		// The remaining clock lets the refresh request start; the header falls back to zero height
		// once it ends.
		clock(300);
		Host.waitFor(() -> header.getHeight() == 0, 10000);

		View footer = room.findViewById(R.id.xlistview_footer_content);
		footer.performClick();
		clock(300);
		// The second page holds two doctors, so the count rises from 12 to 14, two extra rows
		// included.
		Host.waitFor(() -> list.getAdapter().getCount() == 12 + 2, 10000);
		footer.performClick();
		clock(300);
		Host.waitFor(() -> "No more data".equals(toast()), 10000);
		// An empty page adds nothing and only raises the toast.
		assertEquals(12 + 2, list.getAdapter().getCount());

		// the third page has doctors later: the pull-up after them asks for the fourth
		JsonArray doctors = server.db.getAsJsonArray("Doctors");
		for (int i = 0; i < 10; i++) {
			JsonObject d = doctors.get(0).getAsJsonObject().deepCopy();
			d.addProperty("TISID", 100 + i);
			d.addProperty("UserName", "dr_new" + i);
			doctors.add(d);
		}
		footer.performClick();
		clock(300);
		Host.waitFor(() -> list.getAdapter().getCount() == 14 + 2, 10000);
		// Clearing the earlier toast keeps the next wait from being met by the old message.
		ShadowToast.reset();
		footer.performClick();
		clock(300);
		Host.waitFor(() -> "No more data".equals(toast()), 10000);
		assertEquals(14 + 2, list.getAdapter().getCount());

		// a refresh while the last rows' avatars are still coming
		room.findViewById(R.id.bt_docInfoRefresh).performClick();
		// background lets the refresh's request end, then initAvator is called with 13, an index
		// only the fourteen-doctor list has, before the refresh's result reaches the list.
		background();
		room.initAvator(13);
		background();
		Host.waitFor(() -> list.getAdapter().getCount() == 10 + 2, 10000);
		Host.settle();
		// After the refresh only the first page is left, starting again with the seed doctor.
		assertEquals("dr_wang", ((MedicalListInfo) list.getAdapter().getItem(list.getHeaderViewsCount())).getUserName());
	}

	@Test
	public void aRefusedPullUpStopsTheFooterAndCanBeRepeated() throws Exception {
		openDigestion();
		// the session ended and the password changed elsewhere: the server refuses the page
		JsonObject alice = server.find("Users", "UserName", "alice");
		String password = alice.get("Password").getAsString();
		alice.addProperty("Password", "changed");
		// With the stored password changed and every session dropped, the app cannot sign in
		// again, so the page request is refused.
		server.sessions.clear();
		View footer = room.findViewById(R.id.xlistview_footer_content);
		footer.performClick();
		clock(300);
		Host.waitFor(() -> "Session expired".equals(toast()), 10000);
		// The refused load hides the footer's spinner, leaving the footer at rest and ready for
		// another tap.
		assertEquals(View.GONE, room.findViewById(R.id.xlistview_footer_progressbar).getVisibility());

		alice.addProperty("Password", password);
		footer.performClick();
		clock(300);
		// With the password back, the same footer tap loads page two, so the refused page was not
		// skipped.
		Host.waitFor(() -> list.getAdapter().getCount() == 12 + 2, 10000);
		// Header count plus ten is the eleventh doctor, the first of page two.
		assertEquals("dr_sun", ((MedicalListInfo) list.getAdapter().getItem(list.getHeaderViewsCount() + 10)).getUserName());
	}

	/** Lets the screen's requests end without running their results on the main thread. */
	private static void background() throws InterruptedException {
		// Polls tasksDone in 10 ms sleeps, with no upper bound on the wait.
		while (!tasksDone()) {
			Thread.sleep(10);
		}
	}

	@Test
	public void registeringNeedsAComplaint() throws Exception {
		openDigestion();
		doctor(0).findViewById(R.id.bt_to_register).performClick();
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View v = p.getContentView();
		// Tapping register while the complaint field is empty must leave the popup up and send
		// nothing.
		v.findViewById(R.id.regist_ok).performClick();
		Host.settle();
		assertEquals("Please describe the problem", toast());
		assertTrue(p.isShowing());
		assertEquals(0, server.db.getAsJsonArray("Regs").size());

		((EditText) v.findViewById(R.id.ed_pet_question)).setText("Vomits after meals");
		v.findViewById(R.id.regist_ok).performClick();
		// The popup closes on the tap itself, before any server reply, so this is checked without
		// waiting.
		assertFalse(p.isShowing());
		// Success needs both the waiting screen and exactly one stored registration carrying the
		// typed complaint.
		Host.waitFor(() -> Host.find(WaitingActivity.class) != null && server.db.getAsJsonArray("Regs").size() == 1, 10000);
		assertEquals("Vomits after meals", server.db.getAsJsonArray("Regs").get(0).getAsJsonObject().get("Condition").getAsString());
	}
}
