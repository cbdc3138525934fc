package com.dalbetra.vet;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.Button;

import com.dalbetra.activity.FunctionActivity;
import com.dalbetra.activity.MedicalActivity;
import com.dalbetra.activity.WaitingActivity;
import com.dalbetra.service.RegisterService;
import com.dalbetra.utils.PlayMusicUtil;
import com.galronia.weishibao.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import stubserver.Host;
import stubserver.VetApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 6: the doctor's request to view the feeder comes over the IM channel (CMD_Authorization); the waiting screen
 * rings and counts down 30 s; the user's answer (respond, refuse, or none) goes back to the server.
 */
public class AuthorizationTest extends VetBase {
	/** The phone's notification sound is on, and it can play the app's ring (Robolectric's MediaPlayer needs its length). */
	@Before
	public void theRingCanBeHeard() {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		ShadowMediaPlayer.addMediaInfo(ring(), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private static DataSource ring() {
		return DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Uri.parse("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.video_incoming));
	}

	/** Signs in, starts the app's IM service as the start does, and waits until it is on the channel. */
	private void online() throws Exception {
		signIn();
		// RegisterService's channel binds UDP port 9466; on a shared machine another run may hold it for a while
		for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end; Thread.sleep(500)) {
			try (DatagramSocket probe = new DatagramSocket(9466)) {
				break;
			} catch (SocketException busy) {
				// try again
			}
		}
		RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), RegisterService.class));
		Host.settle();
		Host.waitFor(() -> server.im.online("alice"), 10000);
	}

	/** The doctor asks to view the feeder; the answer comes when the app gives it. */
	private final List<CompletableFuture<String>> asked = new ArrayList<CompletableFuture<String>>();

	private CompletableFuture<String> doctorAsks(long timeoutMs) {
		CompletableFuture<String> a = CompletableFuture.supplyAsync(() -> {
			try {
				return VetApi.authorize(server, "PT20160001", timeoutMs);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		asked.add(a);
		return a;
	}

	private WaitingActivity atTheDoctorsTurn() throws Exception {
		online();
		WaitingActivity w = register("Vomits after meals");
		Host.waitFor(() -> text(w, R.id.tv_wait_text).equals(w.getString(R.string.waitDoctorRequest)), 15000);
		return w;
	}

	private static boolean ringing() throws Exception {
		Field f = PlayMusicUtil.class.getDeclaredField("mMediaPlayer");
		f.setAccessible(true);
		MediaPlayer p = (MediaPlayer) f.get(null);
		return p != null && p.isPlaying() && shadowOf(p).getDataSource().equals(ring());
	}

	private static String answer(CompletableFuture<String> a) {
		Host.waitFor(a::isDone, 50000);
		return a.join();
	}

	@After
	public void noRequestLeftOpen() {
		for (CompletableFuture<String> a : asked) {
			try {
				a.join();
			} catch (Exception e) {
				// the request ran out
			}
		}
	}

	@Test
	public void theUserRespondsAndTheDoctorSeesThePet() throws Exception {
		WaitingActivity w = atTheDoctorsTurn();
		CompletableFuture<String> a = doctorAsks(20000);
		Button respond = (Button) w.findViewById(R.id.bt_sure_regist);
		Host.waitFor(respond::isEnabled, 10000);
		assertEquals(w.getString(R.string.response), respond.getText().toString());
		assertEquals(w.getString(R.string.cancleAccredit), text(w, R.id.bt_cancle_regist));
		assertTrue(ringing());
		Host.waitFor(() -> text(w, R.id.tv_wait_text).matches("2[0-9]|30"), 5000);

		respond.performClick();
		assertEquals("sure", answer(a));
		assertFalse(ringing());
		Host.waitFor(w::isDestroyed, 5000);
		JsonObject reg = server.db.getAsJsonArray("Regs").get(0).getAsJsonObject();
		assertEquals(1, reg.get("RegState").getAsInt());

		// back from the tile: the doctor is seeing the pet, then ends the registration and writes the case
		FunctionActivity f = (FunctionActivity) Host.launch(FunctionActivity.class, null);
		f.findViewById(R.id.lly_medical_item).performClick();
		Host.waitFor(() -> Host.top() instanceof WaitingActivity, 10000);
		WaitingActivity again = (WaitingActivity) Host.top();
		assertEquals(again.getString(R.string.doctorRegist), text(again, R.id.tv_wait_text));
		assertEquals(again.getString(R.string.cancleDiagnose), text(again, R.id.bt_cancle_regist));
		Host.waitFor(() -> text(again, R.id.tv_wait_text).equals(again.getString(R.string.endRegist)), 15000);
		assertFalse(again.findViewById(R.id.bt_cancle_regist).isEnabled());
		JsonObject c = server.db.getAsJsonObject("Cases").getAsJsonArray("PT20160001").get(0).getAsJsonObject();
		assertEquals("Vomits after meals", c.get("Condition").getAsString());
		assertEquals(1, c.get("CaseState").getAsInt());
	}

	@Test
	public void theUserRefusesAndTheRegistrationEnds() throws Exception {
		WaitingActivity w = atTheDoctorsTurn();
		CompletableFuture<String> a = doctorAsks(20000);
		Host.waitFor(() -> w.findViewById(R.id.bt_sure_regist).isEnabled(), 10000);
		w.findViewById(R.id.bt_cancle_regist).performClick();
		confirm();
		assertEquals("cancle", answer(a));
		Host.waitFor(w::isDestroyed, 10000);
		assertEquals(0, server.db.getAsJsonArray("Regs").size());
	}

	@Test
	public void withoutAnAnswerTheRequestTimesOutAfter30Seconds() throws Exception {
		WaitingActivity w = atTheDoctorsTurn();
		long start = System.currentTimeMillis();
		CompletableFuture<String> a = doctorAsks(50000);
		Host.waitFor(() -> w.findViewById(R.id.bt_sure_regist).isEnabled(), 10000);
		// the countdown runs on its own thread with real one-second sleeps, so this waits it out
		assertEquals("overtime", answer(a));
		assertTrue(System.currentTimeMillis() - start >= 29000);
		Host.settle();
		assertEquals(w.getString(R.string.waitDoctorRequest), text(w, R.id.tv_wait_text));
		assertFalse(w.findViewById(R.id.bt_sure_regist).isEnabled());
		assertEquals(w.getString(R.string.cancleRegist), text(w, R.id.bt_cancle_regist));
		assertFalse(ringing());
		assertEquals(0, server.db.getAsJsonArray("Regs").get(0).getAsJsonObject().get("RegState").getAsInt());
	}

	@Test
	public void aRequestWhileTheWaitingScreenIsClosedOpensItToRespond() throws Exception {
		WaitingActivity w = atTheDoctorsTurn();
		w.findViewById(R.id.btWaitInfoBack).performClick();
		Host.waitFor(w::isDestroyed, 5000);
		Host.launch(MedicalActivity.class, null);

		CompletableFuture<String> a = doctorAsks(20000);
		// the app opens the waiting screen from its IM service, ready to respond
		Host.waitFor(() -> Host.top() instanceof WaitingActivity, 10000);
		WaitingActivity r = (WaitingActivity) Host.top();
		assertEquals("OK", r.getIntent().getStringExtra("response"));
		Button respond = (Button) r.findViewById(R.id.bt_sure_regist);
		Host.waitFor(respond::isEnabled, 10000);
		assertEquals("dr_wang", text(r, R.id.tv_rg_doctor_name));
		assertTrue(ringing());
		respond.performClick();
		assertEquals("sure", answer(a));
	}
}
