/*
 * Checks the photo button on the live screen: with video running, a tap shows the captured 320x240
 * frame in a popup, saves one JPEG to the gallery folder and then hides the popup; without video,
 * or with 202 files already there, it only toasts and saves nothing.
 */
package com.dalbetra.live;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dalbetra.application.AppParameter;
import com.galronia.weishibao.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: a snapshot of the feeder's video shows briefly and lands in the gallery. */
public class SnapshotTest extends LiveBase {

	@Test
	public void snapshotShowsAndIsSaved() throws Exception {
		open();
		startVideo(R.id.rbt_single);
		click(R.id.lv_photo);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// Reaches the bitmap through the popup's interact_camera image; the casts fail the test if
		// the popup holds another view or drawable.
		Bitmap shot = ((BitmapDrawable) ((ImageView) popup.getContentView().findViewById(R.id.interact_camera)).getDrawable()).getBitmap();
		assertEquals(320, shot.getWidth());
		assertEquals(240, shot.getHeight());
		// the feeder's frame is a grey ramp: one Y step a pixel to the right
		int left = shot.getPixel(0, 0) & 0xff, right = shot.getPixel(10, 0) & 0xff;
		// The low byte is blue, and masking with 0xff lets the ramp wrap, so a left value of 250
		// expects 4 ten pixels on.
		assertEquals((left + 10) & 0xff, right);
		// Red (bits 16 to 23) equal to blue shows the pixel is grey.
		assertEquals(shot.getPixel(10, 0) & 0xff, (shot.getPixel(10, 0) >> 16) & 0xff);

		File[] saved = AppParameter.GALLERY_FILE.listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg"));
		// The saved file decodes back to the frame's width, so it is a real image and not just a
		// name.
		assertEquals(320, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());

		// Runs 300 ms of main-looper time so the popup's hiding comes due.
		ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertFalse(popup.isShowing());
	}

	@Test
	public void refusedWithoutVideo() throws Exception {
		open();
		click(R.id.lv_photo);
		assertEquals(screen.getString(R.string.media_not_init), toast());
		assertEquals(0, count());
		assertNull(app().StartCut());
	}

	@Test
	public void refusedWhenGalleryIsFull() throws Exception {
		open();
		startVideo(R.id.rbt_single);
		AppParameter.GALLERY_FILE.mkdirs();
		for (int i = 0; i < 202; i++) {
			new FileOutputStream(new File(AppParameter.GALLERY_FILE, i + ".jpg")).close();
		}
		click(R.id.lv_photo);
		assertEquals(screen.getString(R.string.gallery_empty), toast());
		// Still 202: the refused tap wrote no file.
		assertEquals(202, count());
	}

	private static int count() {
		File[] files = AppParameter.GALLERY_FILE.listFiles();
		// listFiles gives null when the folder does not exist yet, which counts as an empty
		// gallery.
		return files == null ? 0 : files.length;
	}
}
