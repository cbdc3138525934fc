/*
 * Chooses a local video for the feeder and checks the steps between the file chooser and the
 * upload: the chooser's type, the file-type, size and name checks, and the new row and stored file
 * on success. choose opens the chooser and hands back a file built by videoFile from a name and a
 * byte size; name types into the naming popup and submits it.
 */
package com.dalbetra.videos;

import android.content.Intent;
import android.widget.EditText;

import com.dalbetra.activity.VideoListActivity;
import com.galronia.weishibao.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Job 3: a local video from the file chooser, its checks (type, 21 MB, 1 GB, name) and the upload (/Devices/UpdateAV). */
public class LocalVideoTest extends VideoScreens {
	@Test
	public void uploadsAChosenVideo() throws Exception {
		VideoListActivity a = openList();
		Intent chooser = choose(a, videoFile("clip.mp4", 3000));
		// The chooser asks for any type at all, so the video check is the app's own.
		assertEquals("*/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		name("Bath time");
		assertEquals(text(R.string.succedUploadRecordVideo), toast());
		assertEquals(Arrays.asList("※ Dinner bell", "Hello kitty", "Birds [Web]", "Bath time"), rows(a));
		assertEquals("V", file("Bath time").get("Type").getAsString());
		assertEquals(3000, file("Bath time").get("Size").getAsInt());
	}

	@Test
	public void aCommaDecimalLocaleAsksForTheName() throws Exception {
		VideoListActivity a = openList();
		Locale before = Locale.getDefault();
		// German formatting writes decimals with a comma; the locale is changed only around choose
		// and restored so other tests keep theirs.
		Locale.setDefault(Locale.GERMANY);
		try {
			choose(a, videoFile("clip.mp4", 3000));
		} finally {
			Locale.setDefault(before);
		}
		assertNotNull(popup().findViewById(R.id.et_videoFileNameAlert));
	}

	@Test
	public void aFileThatIsNoVideoIsRefused() throws Exception {
		VideoListActivity a = openList();
		choose(a, videoFile("notes.txt", 100));
		assertEquals(text(R.string.chooseFileNotVideoFile), toast());
		assertNull(popup().findViewById(R.id.et_videoFileNameAlert));
	}

	@Test
	public void over21MbOffersToChooseAgain() throws Exception {
		VideoListActivity a = openList();
		// 22 << 20 bytes is 22 MiB, just over the limit; the second pick, 21 << 20, is exactly 21
		// MiB and is accepted, and so is its upper-case extension.
		choose(a, videoFile("long.mp4", 22L << 20));
		assertEquals(text(R.string.chooseVideoTimeTooLong), dialogText());
		dialogOk();
		pick(a, videoFile("short.MOV", 21L << 20));
		assertNotNull(popup().findViewById(R.id.et_videoFileNameAlert));
	}

	@Test
	public void oneGbIsDroppedSilently() throws Exception {
		VideoListActivity a = openList();
		// 1 << 30 bytes is 1 GiB: no dialog, no naming popup and no upload.
		choose(a, videoFile("huge.mp4", 1L << 30));
		assertNull(dialogText());
		assertNull(popup().findViewById(R.id.et_videoFileNameAlert));
		assertEquals(3, files().size());
	}

	@Test
	public void theNameMustHoldNoPunctuation() throws Exception {
		VideoListActivity a = openList();
		choose(a, videoFile("clip.mp4", 3000));
		EditText field = (EditText) popup().findViewById(R.id.et_videoFileNameAlert);
		// A name of only spaces counts as empty.
		name("  ");
		assertEquals(text(R.string.fileNameCannotNull), toast());
		for (String bad : new String[] {"my.clip", "a/b", "a\\b", "吃饭！"}) {
			name(bad);
			// bad is the failure message, naming the refused input; each refusal also clears the
			// field.
			assertEquals(bad, text(R.string.video_edit_err), toast());
			assertEquals("", field.getText().toString());
		}
		assertEquals(3, files().size());
		name("Bath time 2");
		assertNotNull(file("Bath time 2"));
	}
}
