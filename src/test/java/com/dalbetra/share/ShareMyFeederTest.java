/*
 * Covers sharing the signed-in user's feeder from ShareListActivity: sharing by typed name through
 * a popup, listing and cancelling the share, the refusals the server sends back, the QR page's
 * content, and the settings row that leads here. Most tests go through open(), which signs the
 * seed user in and waits for the ll_share_sure view to show before tapping. The stub server's
 * Shares table is read to confirm that each request landed or was refused. qrText is also used by
 * the scan tests to turn the QR page into its text.
 */
package com.dalbetra.share;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalbetra.activity.FunctionActivity;
import com.dalbetra.activity.ShareListActivity;
import com.dalbetra.activity.ShareQrActivity;
import com.galronia.weishibao.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: share my feeder (ShareListActivity, EditShareInfoPopupWindow, ShareQrActivity); job 7: the settings row that opens it. */
public class ShareMyFeederTest extends ShareBase {

	ShareListActivity open() throws Exception {
		signIn("alice");
		ShareListActivity a = (ShareListActivity) Host.launch(ShareListActivity.class, null);
		Host.waitFor(() -> shown(a, R.id.ll_share_sure), 10000);
		return a;
	}

	static ListView list(ShareListActivity a) {
		return (ListView) a.findViewById(R.id.listView_share_list);
	}

	@Test
	public void sharesByNameListsAndCancels() throws Exception {
		ShareListActivity a = open();
		assertTrue(shown(a, R.id.tv_share_text));
		a.findViewById(R.id.tv_share_Device).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The padded name " bo b " ends up as a share for "bob", so every space, inner ones
		// included, is gone before the name is sent.
		typeName(" bo b ");
		Host.waitFor(() -> !pop.isShowing(), 10000);
		assertEquals("OPEN-PT20160001", server.find("Shares", "UserName", "bob").get("OpenID").getAsString());
		// Refresh reloads the list so the new share appears as a row; settle lets that reload run
		// before rows() waits.
		a.findViewById(R.id.btn_share_refresh).performClick();
		Host.settle();
		View row = rows(list(a), 1)[0];
		assertEquals(a.getString(R.string.shareUser) + " : bob", text(row, R.id.tv_share_name));
		// Only the leading "20" of the time is checked, since the share time is not fixed by the
		// test.
		assertTrue(text(row, R.id.tv_share_time).startsWith(a.getString(R.string.shareTime) + " : 20"));
		assertFalse(shown(a, R.id.tv_share_text));

		// Clicks the list's laid-out first data row, after any headers, rather than a view from
		// rows(), which is built apart from the list.
		list(a).getChildAt(list(a).getHeaderViewsCount()).findViewById(R.id.img_edit).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("bob", text(d.getWindow().getDecorView(), R.id.tv_title));
		ListView items = (ListView) d.findViewById(R.id.lv_pop);
		assertEquals(a.getString(R.string.cancleShare), items.getAdapter().getItem(0));
		// Item 0 is the cancel entry checked above. The empty text showing again marks the list as
		// empty.
		items.performItemClick(null, 0, 0);
		Host.waitFor(() -> shown(a, R.id.tv_share_text), 10000);
		assertNull(server.find("Shares", "UserName", "bob"));
		rows(list(a), 0);
	}

	@Test
	public void anEmptyNameIsRefusedWithoutAsking() throws Exception {
		ShareListActivity a = open();
		a.findViewById(R.id.tv_share_Device).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Blank input is refused on the spot: the toast is read without waiting, the popup stays
		// open, and no share is added.
		typeName("   ");
		assertEquals(a.getString(R.string.notNull), toast());
		assertTrue(pop.isShowing());
		assertEquals(1, server.db.getAsJsonArray("Shares").size());
	}

	@Test
	public void theServersRefusalsShowInADialog() throws Exception {
		ShareListActivity a = open();
		String[] names = {"nobody", "alice"};
		String[] answers = {"No such user", "This is your own feeder"};
		for (int i = 0; i < names.length; i++) {
			// Clearing the latest dialog makes dialogText wait for this round's dialog instead of
			// returning the previous round's message.
			ShadowDialog.reset();
			a.findViewById(R.id.tv_share_Device).performClick();
			PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			// The first name is unknown to the server and the second is the owner, so each gets
			// its own refusal, and the popup still closes.
			typeName(names[i]);
			assertEquals(answers[i], dialogText());
			assertFalse(pop.isShowing());
		}
		// Neither refusal adds a row.
		assertEquals(0, list(a).getAdapter().getCount() - list(a).getHeaderViewsCount() - list(a).getFooterViewsCount());
	}

	@Test
	public void myShareQrCodeNamesMyFeeder() throws Exception {
		ShareListActivity a = open();
		a.findViewById(R.id.tv_share_QR).performClick();
		Host.waitFor(() -> Host.top() instanceof ShareQrActivity, 10000);
		// The code holds only the feeder's OpenID as JSON, the same form the scan tests feed to
		// the scanner.
		assertEquals("{\"ShareOpenID\":\"OPEN-PT20160001\"}", qrText((ShareQrActivity) Host.top()));
	}

	/** Job 7: the pet tab's settings, "device share". */
	@Test
	public void theSettingsShareRowOpensShareMyFeeder() throws Exception {
		signIn("alice");
		FunctionActivity f = (FunctionActivity) Host.launch(FunctionActivity.class, null);
		f.findViewById(R.id.lly_set_item).performClick();
		PopupWindow settings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The settings popup closes before the share screen comes up.
		settings.getContentView().findViewById(R.id.ll_deviceShare).performClick();
		assertFalse(settings.isShowing());
		Host.waitFor(() -> Host.top() instanceof ShareListActivity, 10000);
	}

	/** The text of the QR code that the screen shows. */
	static String qrText(ShareQrActivity q) throws Exception {
		// Expects the image view to hold a BitmapDrawable; any other drawable makes the cast
		// throw.
		Bitmap b = ((BitmapDrawable) ((ImageView) q.findViewById(R.id.iv_qrImg)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		// Pixels come out as ARGB ints, row by row, with a stride equal to the width, which is the
		// layout RGBLuminanceSource reads. HybridBinarizer turns them to black and white, and
		// decode throws if no code is found.
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		RGBLuminanceSource src = new RGBLuminanceSource(b.getWidth(), b.getHeight(), px);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(src))).getText();
	}
}
