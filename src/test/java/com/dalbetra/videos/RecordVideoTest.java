/*
 * Exercises the phone-recording screen under Robolectric: each test opens the feeder's video list,
 * taps the recording row and gives the screen its preview surface by calling the holder's
 * callbacks itself. The test then plays the recorder's part: it waits for the screen's private
 * MediaRecorder to reach the recording state and writes the file that recorder was given. The
 * checks cover the 10 s limit, the upload, discarding, camera switching and rotation, and a camera
 * that will not open.
 */
package com.dalbetra.videos;

import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalbetra.activity.VideoListActivity;
import com.dalbetra.activity.VideoRecordUpLoadActivity;
import com.galronia.weishibao.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: record up to 10 s with the phone's camera, then upload (/Devices/UpdateAV) or discard. */
public class RecordVideoTest extends VideoScreens {
	/** The phone's cameras: 0 at the back, 1 at the front, both recording 1280x720 or 640x480. */
	@Before
	public void cameras() {
		// Registers camera 0 as back-facing and camera 1 as front-facing with ShadowCamera, then
		// opens each once to set its supported video sizes.
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
			ShadowCamera.addCameraInfo(id, info);
			Camera c = Camera.open(id);
			c.getParameters().set("video-size-values", "1280x720,640x480");
			c.release();
		}
	}

	/** Opens the recorder from the add sheet; the system then creates the preview surface. */
	private VideoRecordUpLoadActivity openRecorder(VideoListActivity a) {
		addBy(a, R.id.ll_mobileRecord);
		Host.settle();
		VideoRecordUpLoadActivity r = (VideoRecordUpLoadActivity) Host.top();
		ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) r.findViewById(R.id.sv_VideoRecordUpLoad)).getFakeSurfaceHolder();
		// Calls surfaceCreated on a copy of the callback list, so a callback that adds or removes
		// callbacks cannot break the loop; 720x1280 then reports a portrait surface.
		for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(h.getCallbacks())) {
			cb.surfaceCreated(h);
		}
		h.emitSurfaceChanged(0, 720, 1280);
		Host.settle();
		return r;
	}

	/** Taps record and plays the recorder's part: it writes the output file the screen gave it. */
	private ShadowMediaRecorder record(VideoRecordUpLoadActivity r, int bytes) throws Exception {
		r.findViewById(R.id.ib_videoRecordStart).performClick();
		final Field f = VideoRecordUpLoadActivity.class.getDeclaredField("mediaRecorder");
		f.setAccessible(true);
		// mediaRecorder is private, so it is read by reflection; the wait of up to 5000 ms covers
		// a recorder that is created or started after the click returns.
		Host.waitFor(() -> recorder(f, r) != null && shadowOf(recorder(f, r)).getState() == ShadowMediaRecorder.STATE_RECORDING, 5000);
		ShadowMediaRecorder rec = shadowOf(recorder(f, r));
		// The shadow recorder writes no file, so the test fills the output path with the given
		// number of zero bytes; recordsTenSecondsAndUploads finds that count stored as Size.
		FileOutputStream out = new FileOutputStream(rec.getOutputPath());
		out.write(new byte[bytes]);
		out.close();
		return rec;
	}

	private static MediaRecorder recorder(Field f, VideoRecordUpLoadActivity r) {
		try {
			return (MediaRecorder) f.get(r);
		} catch (IllegalAccessException e) {
			// A failed reflective read fails the test as an AssertionError, so callers need not
			// handle the checked exception.
			throw new AssertionError(e);
		}
	}

	@Test
	public void recordsTenSecondsAndUploads() throws Exception {
		VideoListActivity a = openList();
		VideoRecordUpLoadActivity r = openRecorder(a);
		ShadowMediaRecorder rec = record(r, 5000);
		assertEquals(10000, rec.getMaxDuration());
		// Of the sizes set in cameras(), the smaller one, 640x480, is chosen.
		assertEquals(640, rec.getVideoWidth());
		// Waits up to 15000 ms, longer than the 10 s limit, for the recording to end by itself; by
		// then the label has counted down to 0s and the bar has reached 10.
		Host.waitFor(() -> text(R.string.sureToUploadVideo).equals(dialogText()), 15000);
		assertEquals("0s", ((TextView) r.findViewById(R.id.tv_VideoRecordTime)).getText().toString());
		assertEquals(10, ((ProgressBar) r.findViewById(R.id.pb_VideoRecord)).getProgress());
		dialogOk();
		name("Morning walk");
		Host.waitFor(() -> Host.top() == a, 5000);
		Host.settle();
		assertEquals(text(R.string.succedUploadRecordVideo), toast());
		// The new video is appended after the three seeded ones.
		assertEquals(Arrays.asList("※ Dinner bell", "Hello kitty", "Birds [Web]", "Morning walk"), rows(a));
		assertEquals(5000, file("Morning walk").get("Size").getAsInt());
	}

	@Test
	public void stopEarlyAndDiscard() throws Exception {
		VideoListActivity a = openList();
		VideoRecordUpLoadActivity r = openRecorder(a);
		File out = new File(record(r, 2000).getOutputPath());
		Field f = VideoRecordUpLoadActivity.class.getDeclaredField("videoRecordTask");
		f.setAccessible(true);
		// The timer thread is private and is taken by reflection so that its end can be checked
		// after discarding.
		Thread task = (Thread) f.get(r);
		// Waiting for 9s, one second into the countdown, makes the next tap stop the recording
		// early, which brings up the same upload question.
		Host.waitFor(() -> "9s".equals(((TextView) r.findViewById(R.id.tv_VideoRecordTime)).getText().toString()), 5000);
		r.findViewById(R.id.ib_videoRecordStart).performClick();
		assertEquals(text(R.string.sureToUploadVideo), dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancle).performClick();
		Host.settle();
		// Cancel deletes the output file and returns to the list, and the server still holds its
		// three files.
		assertFalse(out.exists());
		assertTrue(Host.top() == a);
		assertEquals(3, files().size());
		task.join(5000); // the recording's thread ends with it
		assertFalse(task.isAlive());
	}

	@Test
	public void switchCameraRotateAndBackOut() throws Exception {
		VideoRecordUpLoadActivity r = openRecorder(openList());
		// The preview opens the back camera first; the switch button then opens the front one.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		r.findViewById(R.id.ib_VideoRecordChange).performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		r.findViewById(R.id.change_landspace).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, r.getRequestedOrientation());
		assertEquals(View.GONE, r.findViewById(R.id.ll_record_top).getVisibility());
		ShadowMediaRecorder rec = record(r, 100);
		// In landscape the top bar is hidden, and a recording started there leaves the camera's
		// display orientation at 0.
		assertEquals(0, shadowOf(rec.getCamera()).getDisplayOrientation());
		r.findViewById(R.id.ib_VideoRecordBack).performClick();
		Host.settle();
		assertFalse(new File(rec.getOutputPath()).exists());
		assertTrue(r.isFinishing());
	}

	/** A phone whose camera is held by another app. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		/**
		 * Only the no-argument open throws; open(int), which cameras() uses, is still
		 * ShadowCamera's.
		 */
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void aCameraThatCannotOpenEndsTheScreen() throws Exception {
		VideoListActivity a = openList();
		VideoRecordUpLoadActivity r = openRecorder(a);
		// The failure shows the camera error notice, and its OK closes the recorder and returns to
		// the list.
		assertEquals(text(R.string.cameraExceptionCannotRecord), dialogText());
		dialogOk();
		Host.settle();
		assertTrue(r.isFinishing());
		assertTrue(Host.top() == a);
	}
}
