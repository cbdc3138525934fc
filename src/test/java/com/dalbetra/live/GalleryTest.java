/*
 * Opens the gallery popup from the live screen before and after taking a snapshot. gallery()
 * clicks the gallery button and takes the latest popup from the Robolectric application shadow.
 * title() and grid() read that popup's header and grid.
 */
package com.dalbetra.live;

import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galronia.weishibao.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the gallery button shows the saved snapshots in a grid. */
public class GalleryTest extends LiveBase {

	@Test
	public void showsSavedSnapshots() throws Exception {
		open();
		PopupWindow gallery = gallery();
		assertEquals(screen.getString(R.string.garelly_nomore), title(gallery));
		assertEquals(0, grid(gallery).getCount());
		// Dismissed so that the next open shows a fresh popup.
		gallery.dismiss();

		startVideo(R.id.rbt_single);
		click(R.id.lv_photo);
		// Runs main-looper work due within 300 ms so the snapshot is saved before the gallery
		// reopens.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		gallery = gallery();
		assertEquals(screen.getString(R.string.gallery), title(gallery));
		GridView grid = grid(gallery);
		assertEquals(1, grid.getCount());
		// The thumbnail view is built with no recycled view, and a drawable on it means the
		// snapshot image loaded.
		ImageView thumb = grid.getAdapter().getView(0, null, grid).findViewById(R.id.album_image);
		assertNotNull(thumb.getDrawable());
	}

	private PopupWindow gallery() {
		click(R.id.btn_griaview);
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(true, p.isShowing());
		return p;
	}

	private static String title(PopupWindow p) {
		return ((TextView) p.getContentView().findViewById(R.id.camera_text)).getText().toString();
	}

	private static GridView grid(PopupWindow p) {
		return p.getContentView().findViewById(R.id.gridview);
	}
}
