/*
 * Tests the feeder background screen. A picture is chosen through a chooser and the file manager's
 * answer, then checked by name and size. It is previewed in a 16:9 frame and sent to the server as
 * base64, and the background can later be restored. Pictures are written as real PNG files to
 * external storage, so the app reads them from a file URI.
 */
package com.dalbetra.netset;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.dalbetra.activity.BackgroundActivity;
import com.dalbetra.activity.SetDevBgActivity;
import com.galronia.weishibao.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Base64;
import java.util.Random;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundTest extends NetsetBase {

	/** A picture on the phone's storage: plain grey, or noise that compresses badly. */
	static File picture(String name, int w, int h, boolean noise) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		int[] px = new int[w * h];
		Random r = new Random(1);
		for (int i = 0; i < px.length; i++) {
			// Each pixel is either opaque mid grey or a seeded random opaque colour. Seed 1 keeps
			// the noise file the same on every run, and the noise stops PNG from shrinking it.
			px[i] = noise ? 0xFF000000 | r.nextInt(0x1000000) : 0xFF808080;
		}
		b.setPixels(px, 0, w, 0, 0, w, h);
		File f = new File(Environment.getExternalStorageDirectory(), "Pictures/" + name);
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** "Choose a picture" and the file manager's answer. */
	static void choose(Activity a, File f) {
		// tv_OK4 starts a chooser. The test answers it with the file's URI and settles so that the
		// app's handling has run before any check.
		a.findViewById(R.id.tv_OK4).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		Host.settle();
	}

	Activity open() throws Exception {
		signIn();
		return Host.launch(BackgroundActivity.class, null);
	}

	@Test
	public void setsAndRestoresTheFeedersBackground() throws Exception {
		Activity a = fromSettings(R.id.ll_devBg);
		assertTrue(a instanceof BackgroundActivity);
		// The chooser screen is destroyed once a valid picture is chosen, and the preview takes
		// its place.
		choose(a, picture("cat.png", 640, 480, false));
		assertTrue(a.isDestroyed());
		Activity preview = Host.top();
		assertTrue(preview instanceof SetDevBgActivity);
		BitmapDrawable shown = (BitmapDrawable) preview.findViewById(R.id.rl_devbg).getBackground();
		// The preview's height is 9/16 of its width; a picture 640 wide is sent 640 by 360 (640 *
		// 9 / 16 = 360).
		assertEquals(shown.getBitmap().getWidth() * 9 / 16, shown.getBitmap().getHeight());
		preview.findViewById(R.id.tv_OK).performClick();
		Host.waitFor(() -> preview.isDestroyed(), 10000);
		assertEquals(preview.getString(R.string.SetDevBgSuc), toast());
		byte[] jpg = Base64.getDecoder().decode(device().get("DevBG").getAsString());
		Bitmap sent = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
		assertEquals(640, sent.getWidth());
		assertEquals(360, sent.getHeight());

		Activity b = Host.launch(BackgroundActivity.class, null);
		// Restore first asks for confirmation. After OK the screen closes with the same success
		// toast, and DevBG is removed from the device record.
		b.findViewById(R.id.tv_OK3).performClick();
		Dialog sure = ShadowDialog.getLatestDialog();
		assertEquals(b.getString(R.string.restoresure), ((TextView) sure.findViewById(R.id.tv_content)).getText().toString());
		sure.findViewById(R.id.bt_sure).performClick();
		Host.waitFor(() -> b.isDestroyed(), 10000);
		assertEquals(b.getString(R.string.SetDevBgSuc), toast());
		assertFalse(device().has("DevBG"));
	}

	@Test
	public void onlyPicturesAreTaken() throws Exception {
		Activity a = open();
		File doc = new File(Environment.getExternalStorageDirectory(), "notes.txt");
		doc.createNewFile();
		// The .tiff and extensionless files hold valid PNG data, so their refusal comes from the
		// name. Each file gives exactly one type-error toast, and the screen stays on top.
		for (File f : new File[] {doc, picture("scan.tiff", 64, 64, false), picture("noname", 64, 64, false)}) {
			int shown = ShadowToast.shownToastCount();
			choose(a, f);
			assertEquals(shown + 1, ShadowToast.shownToastCount());
			assertEquals(a.getString(R.string.DevBgTypeErr), toast());
			assertEquals(a, Host.top());
		}
	}

	@Test
	public void aPictureOver2MBIsRefused() throws Exception {
		Activity a = open();
		File big = picture("noise.png", 1280, 720, true);
		// The noise picture is asserted to exceed 2 * 1024 * 1024 bytes first, so the test really
		// crosses the limit.
		assertTrue(big.length() > 2 * 1024 * 1024);
		choose(a, big);
		assertEquals(a.getString(R.string.DevBgOver2M), toast());
		// No preview opens, and nothing is sent.
		assertNull(Host.find(SetDevBgActivity.class));
		assertFalse(device().has("DevBG"));
	}

	@Test
	public void aBrokenPictureIsRefused() throws Exception {
		Activity a = open();
		File broken = new File(Environment.getExternalStorageDirectory(), "Pictures/broken.jpg");
		broken.getParentFile().mkdirs();
		// A .jpg holding plain text cannot be decoded, and the app reports that it could not get
		// the file.
		java.nio.file.Files.write(broken.toPath(), "no picture".getBytes());
		choose(a, broken);
		assertEquals("Unable to get the file", toast());
		assertNull(Host.find(SetDevBgActivity.class));
	}

	@Test
	public void anOfflineFeederClosesTheScreen() throws Exception {
		// The feeder is marked offline before the screen opens.
		device().addProperty("Online", false);
		Activity a = open();
		closesOnTheOfflineNotice(a);
	}
}
