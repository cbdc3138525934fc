/*
 * Checks adding a web video. In the URL dialog, a tap on the empty field fills it from the
 * clipboard. The name dialog then sends the address, and the new entry appears in the list and in
 * the server's store. An address made only of spaces is refused, and no file is added.
 */
package com.dalbetra.videos;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.dalbetra.activity.VideoListActivity;
import com.galronia.weishibao.R;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Job 4: a web video: the URL dialog (a tap on the empty field pastes), the name dialog, /Devices/UpdateAV with type N. */
public class WebVideoTest extends VideoScreens {
	@Test
	public void uploadsAPastedWebAddress() throws Exception {
		VideoListActivity a = openList();
		((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("url", "http://example.com/cat.mp4"));
		addBy(a, R.id.ll_internetUpload);
		View d = popup();
		EditText url = (EditText) d.findViewById(R.id.et_videoUrlNameAlert);
		// The clipboard holds a plain-text clip, so a tap on the empty field pastes it and shows
		// the copied toast.
		url.performClick();
		assertEquals("http://example.com/cat.mp4", url.getText().toString());
		assertEquals(text(R.string.autoCopy), toast());
		d.findViewById(R.id.bt_editUrlName).performClick();
		name("Cat TV");
		assertEquals(text(R.string.succedUploadRecordVideo), toast());
		// The new row is appended with the [Web] suffix; it is stored with type N and keeps the
		// URL as its content.
		assertEquals(Arrays.asList("※ Dinner bell", "Hello kitty", "Birds [Web]", "Cat TV [Web]"), rows(a));
		assertEquals("N", file("Cat TV").get("Type").getAsString());
		assertEquals("http://example.com/cat.mp4", file("Cat TV").get("Content").getAsString());
	}

	@Test
	public void anEmptyAddressIsRefused() throws Exception {
		VideoListActivity a = openList();
		((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newRawUri("photo", Uri.parse("content://media/external/images/media/7")));
		addBy(a, R.id.ll_internetUpload);
		View d = popup();
		d.findViewById(R.id.et_videoUrlNameAlert).performClick(); // a clip that is no text pastes nothing
		assertEquals("", ((EditText) d.findViewById(R.id.et_videoUrlNameAlert)).getText().toString());
		((EditText) d.findViewById(R.id.et_videoUrlNameAlert)).setText("   ");
		// Spaces alone count as empty: the refusal toast shows, no name dialog replaces the URL
		// dialog, and the server keeps its three files.
		d.findViewById(R.id.bt_editUrlName).performClick();
		assertEquals(text(R.string.urlNotNull), toast());
		assertNotNull(popup().findViewById(R.id.et_videoUrlNameAlert));
		assertEquals(3, files().size());
	}
}
