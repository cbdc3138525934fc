/*
 * Exercises the personal-info screen reached from the user centre: showing and editing each
 * profile field, choosing an avatar through the pick-or-capture then crop flow, and changing the
 * password. Each test opens the screen from a freshly signed-in user centre and acts through the
 * UI. It then checks both the views and alice's record as the server holds it, read back through
 * alice(). The helpers chain: openInfo starts the info screen, edit opens a row's editor and
 * commits, saved waits for the editor to close, and pickSource and crop answer the picker and crop
 * requests through Robolectric's shadow activity.
 */
package com.dalbetra.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.dalbetra.activity.AlterPsdActivity;
import com.dalbetra.activity.EditUserInfoActivity;
import com.dalbetra.activity.MyActivity;
import com.dalbetra.activity.MyInfoActivity;
import com.dalbetra.application.AppParameter;
import com.dalbetra.utils.Encrypt;
import com.dalbetra.utils.HttpUtil;
import com.dalbetra.utils.SingleChoiceDialog;
import com.dalbetra.utils.TwoButtonClickDialog;
import com.galronia.weishibao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Base64;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyInfoTest extends UserCentreTest {
	/**
	 * Tests write to this record before opening a screen and read it after an action, so one
	 * lookup serves both setup and checking.
	 */
	private JsonObject alice() {
		return server.find("Users", "UserName", "alice");
	}

	private MyInfoActivity openInfo(MyActivity my) {
		// click settles the looper, so the info screen it starts is already the top activity when
		// it is cast.
		click(my, R.id.llEditUserMessage);
		return (MyInfoActivity) Host.top();
	}

	@Test
	public void myInfoShowsEveryFieldAndChangesTheSex() throws Exception {
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1. The birthday is the first of the current
		// month twenty years back, so the age works out to exactly 20 on any day the test runs.
		// For example, year Y and month index 2 give (Y-20)-03-01 00:00:00.
		alice().addProperty("Birthday", String.format("%d-%02d-01 00:00:00", now.get(Calendar.YEAR) - 20, now.get(Calendar.MONTH) + 1));
		MyInfoActivity info = openInfo(openMy());
		assertEquals("alice", text(info, R.id.tv_userCenterName));
		assertEquals("Alice", text(info, R.id.tv_userName));
		assertEquals("alice@example.com", text(info, R.id.tv_userCenterMail));
		assertEquals("13800138000", text(info, R.id.tv_userPhone));
		assertEquals(str(R.string.Man), text(info, R.id.tv_userSex));
		// The screen shows the stored birthday without its time part.
		assertEquals(String.format("%d-%02d-01", now.get(Calendar.YEAR) - 20, now.get(Calendar.MONTH) + 1), text(info, R.id.tv_userBirthDay));
		assertEquals("20" + str(R.string.YearsOld), text(info, R.id.tv_userYearsOld));
		assertTrue(((ImageView) info.findViewById(R.id.iv_userCenterIMG)).getDrawable() != null);

		info.findViewById(R.id.tr_userSex).performClick();
		// Row 0 of the sex list is the Woman entry. The change is asynchronous, so the test waits
		// for the label before checking that Sex became 0 and that Name was left alone.
		choose(0);
		Host.waitFor(() -> str(R.string.Woman).equals(text(info, R.id.tv_userSex)), 10000);
		assertEquals(0, alice().get("Sex").getAsInt());
		assertEquals("Alice", alice().get("Name").getAsString());
	}

	/** Opens the edit screen of a row, types the text and commits. */
	private EditUserInfoActivity edit(MyInfoActivity info, int row, String text) {
		click(info, row);
		EditUserInfoActivity e = (EditUserInfoActivity) Host.top();
		// A null text leaves the field as the editor filled it, so a test can commit an untouched
		// or empty value.
		if (text != null) {
			((EditText) e.findViewById(R.id.et_InfoEdit)).setText(text);
		}
		e.findViewById(R.id.bt_editInfoCommit).performClick();
		return e;
	}

	private MyInfoActivity saved(EditUserInfoActivity e) {
		// Waits until the info screen is back on top, then settles so the editor's finish
		// completes before isFinishing is checked. It returns the top info screen so the next edit
		// starts from it.
		Host.waitFor(() -> Host.top() instanceof MyInfoActivity, 10000);
		Host.settle();
		assertTrue(e.isFinishing());
		return (MyInfoActivity) Host.top();
	}

	@Test
	public void editsNameBirthdayEmailAndMobile() throws Exception {
		MyInfoActivity info = openInfo(openMy());
		info = saved(edit(info, R.id.tr_userName, "Alicia"));
		assertEquals("Alicia", text(info, R.id.tv_userName));
		assertEquals("Alicia", alice().get("Name").getAsString());

		click(info, R.id.tr_userBirth);
		EditUserInfoActivity e = (EditUserInfoActivity) Host.top();
		// The birthday editor is prefilled from the stored date. Clicking the field opens a
		// two-button dialog with year, month and day wheels instead of taking typed text.
		assertEquals("1990-05-20", text(e, R.id.et_InfoEdit));
		e.findViewById(R.id.et_InfoEdit).performClick();
		TwoButtonClickDialog wheels = (TwoButtonClickDialog) dialog();
		// The year wheel starts at the prefilled year. The wheels hold values as written: month 3
		// and day 15 come back as 1985-03-15 once OK is pressed.
		assertEquals(1990, ((NumberPicker) wheels.findViewById(R.id.year)).getValue());
		((NumberPicker) wheels.findViewById(R.id.year)).setValue(1985);
		((NumberPicker) wheels.findViewById(R.id.month)).setValue(3);
		((NumberPicker) wheels.findViewById(R.id.day)).setValue(15);
		ok();
		assertEquals("1985-03-15", text(e, R.id.et_InfoEdit));
		e.findViewById(R.id.bt_editInfoCommit).performClick();
		info = saved(e);
		assertEquals("1985-03-15", text(info, R.id.tv_userBirthDay));
		// The server stores the committed date with a midnight time appended.
		assertEquals("1985-03-15 00:00:00", alice().get("Birthday").getAsString());

		// Email and mobile go through the same edit, commit and save path, but only mobile is also
		// checked on the server.
		info = saved(edit(info, R.id.tr_userMail, "alicia@example.org"));
		assertEquals("alicia@example.org", text(info, R.id.tv_userCenterMail));
		info = saved(edit(info, R.id.tr_userMobile, "13900001111"));
		assertEquals("13900001111", text(info, R.id.tv_userPhone));
		assertEquals("13900001111", alice().get("Mobile").getAsString());
	}

	@Test
	public void editChecksLengthAndFormat() throws Exception {
		MyInfoActivity info = openInfo(openMy());
		// The name is 33 characters (three ten-letter runs plus abc), and the editor rejects it
		// with the too-long toast.
		EditUserInfoActivity e = edit(info, R.id.tr_userName, "abcdefghijabcdefghijabcdefghijabc");
		assertEquals(str(R.string.nanmeIsTooLong), toast());
		click(e, R.id.bt_editInfoBack);
		// A mail address with no suffix after the domain name gets formatError.
		e = edit((MyInfoActivity) Host.top(), R.id.tr_userMail, "alice@example");
		assertEquals(str(R.string.formatError), toast());
		click(e, R.id.bt_editInfoBack);
		// Mobile is tried twice, first with a dash and then as 18 digits. Both raise formatError.
		e = edit((MyInfoActivity) Host.top(), R.id.tr_userMobile, "139-0000");
		assertEquals(str(R.string.formatError), toast());
		((EditText) e.findViewById(R.id.et_InfoEdit)).setText("123456789012345678");
		e.findViewById(R.id.bt_editInfoCommit).performClick();
		assertEquals(str(R.string.formatError), toast());
		// After settling, nothing was committed: the editor is still on top, and the server's
		// name, email and mobile keep their starting values.
		Host.settle();
		assertTrue(Host.top() == e);
		assertEquals("Alice", alice().get("Name").getAsString());
		assertEquals("alice@example.com", alice().get("Email").getAsString());
		assertEquals("13800138000", alice().get("Mobile").getAsString());
	}

	@Test
	public void editFieldsTakePlainInput() throws Exception {
		// With the stored name emptied and nothing typed, committing keeps the editor open and the
		// stored name stays empty.
		alice().addProperty("Name", "");
		EditUserInfoActivity e = edit(openInfo(openMy()), R.id.tr_userName, null); // no name typed
		Host.settle();
		assertTrue(Host.top() == e);
		assertEquals("", alice().get("Name").getAsString());
		click(e, R.id.bt_editInfoBack);
		click(Host.top(), R.id.tr_userMail);
		e = (EditUserInfoActivity) Host.top();
		EditText field = (EditText) e.findViewById(R.id.et_InfoEdit);
		// Masking with TYPE_MASK_CLASS keeps only the class bits, so variation flags don't matter;
		// the class must be plain text.
		assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType() & InputType.TYPE_MASK_CLASS);
		click(e, R.id.bt_editInfoBack);
		click(Host.top(), R.id.tr_userBirth);
		e = (EditUserInfoActivity) Host.top();
		((EditText) e.findViewById(R.id.et_InfoEdit)).setText("soon");
		e.findViewById(R.id.et_InfoEdit).performClick();
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), ((NumberPicker) dialog().findViewById(R.id.year)).getValue());
	}

	/** A picture as the crop step hands it back. */
	private static Bitmap picture(int side, boolean noise) {
		// Seeding Random with 1 makes the noise the same on every run. Each pixel forces the alpha
		// byte to opaque and takes a random 24-bit colour, so the noise picture compresses poorly,
		// unlike the solid red one.
		Bitmap b = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		if (noise) {
			int[] px = new int[side * side];
			Random r = new Random(1);
			for (int i = 0; i < px.length; i++) {
				px[i] = 0xFF000000 | r.nextInt(0x1000000);
			}
			b.setPixels(px, 0, side, 0, 0, side, side);
		} else {
			b.eraseColor(Color.RED);
		}
		return b;
	}

	/** Picks "gallery" (0) or "camera" (1) in the avatar dialog and returns the picker's request. */
	private static ShadowActivity.IntentForResult pickSource(Activity info, int source) {
		info.findViewById(R.id.tr_userCenterIMG).performClick();
		choose(source);
		// Returns the next request the activity started for a result, which the dialog choice just
		// caused, so the caller can answer it with receiveResult.
		return shadowOf(info).getNextStartedActivityForResult();
	}

	/** The crop step: answers its request with the cropped picture. */
	private static Uri crop(Activity info, Bitmap cropped) {
		// The crop request must be the next start after the pick or camera result. It is answered
		// with the bitmap under the data extra. Its data URI is returned so callers can check the
		// crop was aimed at the picked or captured image.
		ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(MyInfoActivity.PHOTORESOULT, crop.requestCode);
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		return crop.intent.getData();
	}

	@Test
	public void avatarFromTheGalleryIsUploadedAndShows() throws Exception {
		MyActivity my = openMy();
		MyInfoActivity info = openInfo(my);
		ShadowActivity.IntentForResult pick = pickSource(info, 0);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		// The crop must target the very URI that the gallery returned.
		assertEquals(photo, crop(info, picture(300, false)));
		// The upload is asynchronous, and the success toast marks its end.
		Host.waitFor(() -> str(R.string.succedUploadheadPhoto).equals(toast()), 10000);
		assertEquals(Color.RED, centre((ImageView) info.findViewById(R.id.iv_userCenterIMG)));
		// Head holds base64 text, read with the MIME decoder, which skips line breaks. A width of
		// 300 shows the cropped picture was sent at its own size.
		byte[] stored = Base64.getMimeDecoder().decode(alice().get("Head").getAsString());
		assertEquals(300, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
		// The avatar URL for alice serves the same picture back.
		byte[] served = new HttpUtil().sendGet(new AppParameter().GETUSERIMG_URL + "user=alice&shorten=false");
		assertEquals(300, BitmapFactory.decodeByteArray(served, 0, served.length).getWidth());

		// Back on the user centre, its avatar view already shows the new red picture.
		click(info, R.id.btMyInfoEditBack);
		assertTrue(Host.top() == my);
		assertEquals(Color.RED, centre((ImageView) my.findViewById(R.id.iv_userIMG)));
	}

	private static int centre(ImageView v) {
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		// A centre pixel with red above 0xE0 and green and blue below 0x20 counts as pure red, so
		// small shifts from scaling or encoding still match. Any other pixel is returned as it is,
		// so a failure shows its value.
		return Color.red(c) > 0xE0 && Color.green(c) < 0x20 && Color.blue(c) < 0x20 ? Color.RED : c;
	}

	@Test
	public void avatarFromTheCameraIsCroppedFromTempJpg() throws Exception {
		MyInfoActivity info = openInfo(openMy());
		ShadowActivity.IntentForResult camera = pickSource(info, 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera request carries an EXTRA_OUTPUT content URI under the app's own authority,
		// ending in temp.jpg.
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("com.dalbetra.file", out.getAuthority());
		assertTrue(out.getPath().endsWith("/temp.jpg"));
		// The camera answers with no data intent, so the app must crop from the output URI it
		// chose itself, which crop() checks.
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(out, crop(info, picture(300, false)));
		Host.waitFor(() -> alice().has("Head"), 10000);
	}

	@Test
	public void avatarUnderACommaDecimalLocale() throws Exception {
		MyInfoActivity info = openInfo(openMy());
		shadowOf(info).receiveResult(pickSource(info, 0).intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Locale before = Locale.getDefault();
		// The crop result is delivered while the default locale is German, whose decimal separator
		// is a comma. finally restores the previous locale so later tests are unaffected, and the
		// upload must still reach the server.
		Locale.setDefault(Locale.GERMANY);
		try {
			crop(info, picture(300, false));
		} finally {
			Locale.setDefault(before);
		}
		Host.waitFor(() -> alice().has("Head"), 10000);
	}

	@Test
	public void aPictureOver2MbAsksForAnother() throws Exception {
		MyInfoActivity info = openInfo(openMy());
		shadowOf(info).receiveResult(pickSource(info, 0).intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		// Random colours keep this 2600-pixel square from compressing, so it is large enough to
		// raise the too-big dialog.
		crop(info, picture(2600, true));
		assertEquals(str(R.string.choosePhotoTooBig), dialogText());
		// OK on that dialog reopens the source list; cancelling it leaves the test to start the
		// pick again itself.
		ok(); // choose again
		assertTrue(dialog() instanceof SingleChoiceDialog && dialog().isShowing());
		dialog().findViewById(R.id.btnCancel).performClick();
		shadowOf(info).receiveResult(pickSource(info, 0).intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		crop(info, picture(2600, true));
		TwoButtonClickDialog tooBig = (TwoButtonClickDialog) dialog();
		// This time cancel is pressed on the too-big dialog. It closes, and no avatar is ever
		// stored.
		tooBig.findViewById(R.id.bt_cancle).performClick();
		assertFalse(tooBig.isShowing());
		assertFalse(alice().has("Head"));
	}

	/**
	 * Opens the change-password screen from a fresh user centre, fills the old, new and repeated
	 * passwords, and presses change; the caller checks the outcome.
	 */
	private AlterPsdActivity alterPsd(String old, String psd, String again) throws Exception {
		MyActivity my = openMy();
		click(my, R.id.tr_AlterPsd);
		AlterPsdActivity a = (AlterPsdActivity) Host.top();
		((EditText) a.findViewById(R.id.et_beforeAlterPsd)).setText(old);
		((EditText) a.findViewById(R.id.et_afterAlterPsd)).setText(psd);
		((EditText) a.findViewById(R.id.et_AgainAlterPsd)).setText(again);
		a.findViewById(R.id.bt_alterPsd).performClick();
		return a;
	}

	@Test
	public void changePasswordSendsMd5AndCloses() throws Exception {
		AlterPsdActivity a = alterPsd("123456", "654321", "654321");
		Host.waitFor(() -> dialog() != null && dialog().isShowing(), 10000);
		assertEquals(str(R.string.succedAlertPsd), dialogText());
		ok();
		assertTrue(a.isFinishing());
		// The server stores the MD5 of the new password, not the password itself.
		assertEquals(Encrypt.MD5("654321"), alice().get("Password").getAsString());
	}

	@Test
	public void changePasswordChecksAndShowsTheServersError() throws Exception {
		// Local checks come in this order: an empty new password, then a mismatch, then a
		// too-short five-character pair. Each shows its own toast.
		AlterPsdActivity a = alterPsd("123456", "", "654321");
		assertEquals(str(R.string.inputPsdNull), toast());
		((EditText) a.findViewById(R.id.et_afterAlterPsd)).setText("654320");
		a.findViewById(R.id.bt_alterPsd).performClick();
		assertEquals(str(R.string.psdNotAgree), toast());
		((EditText) a.findViewById(R.id.et_afterAlterPsd)).setText("65432");
		((EditText) a.findViewById(R.id.et_AgainAlterPsd)).setText("65432");
		a.findViewById(R.id.bt_alterPsd).performClick();
		assertEquals(str(R.string.lengthShort), toast());
		((EditText) a.findViewById(R.id.et_beforeAlterPsd)).setText("111111");
		((EditText) a.findViewById(R.id.et_afterAlterPsd)).setText("654321");
		((EditText) a.findViewById(R.id.et_AgainAlterPsd)).setText("654321");
		a.findViewById(R.id.bt_alterPsd).performClick();
		// With a wrong old password, the server's own error text appears as a toast. The screen
		// stays open, and the stored hash, compared ignoring case, is still that of the old
		// password.
		Host.waitFor(() -> "Old password is wrong".equals(toast()), 10000);
		assertFalse(a.isFinishing());
		assertTrue(Encrypt.MD5("123456").equalsIgnoreCase(alice().get("Password").getAsString()));
	}
}
