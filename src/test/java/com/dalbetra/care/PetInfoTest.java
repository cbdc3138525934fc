/*
 * Tests the pet profile screen and its edit screen against the stub server's device and pet
 * records. open() launches the profile for the seed feeder; edit() launches the edit screen
 * directly, and its intent flags choose the field: the tests show 11 for the name, 13 for the
 * weight and 15 for the birthday. Each check changes a value through a dialog or the edit box,
 * waits until the server record holds it, then reads the label. The avatar test hands the gallery
 * pick and crop results back by hand under a German locale.
 */
package com.dalbetra.care;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dalbetra.activity.EditPetInfoActivity;
import com.dalbetra.activity.PetInfoActivity;
import com.dalbetra.bean.LoginInfo;
import com.dalbetra.cache.BaseCahche;
import com.dalbetra.cache.PetAvatorCahche;
import com.galronia.weishibao.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Base64;
import java.util.Calendar;
import java.util.Locale;

import stubserver.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 and 5: the pet profile, its edits and the avatar. */
public class PetInfoTest extends CareScreens {
	private Activity screen;

	private void open() throws Exception {
		screen = Host.launch(PetInfoActivity.class, intent(PetInfoActivity.class).putExtra("curDevice", feeder()));
		// Waits up to 10 s, because an empty breed label means the profile has not arrived yet.
		Host.waitFor(() -> text(R.id.tv_petStyle).length() > 0, 10000);
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private Activity edit(int flag) throws Exception {
		LoginInfo dev = feeder();
		return screen = Host.launch(EditPetInfoActivity.class, intent(EditPetInfoActivity.class).setFlags(flag).putExtra("curDevice", dev));
	}

	private void type(String s) {
		((EditText) screen.findViewById(R.id.et_InfoEdit)).setText(s);
	}

	@Test
	public void profileAndItsDialogsAndName() throws Exception {
		open();
		assertEquals("Labrador", text(R.id.tv_petStyle));
		assertEquals("Kitchen feeder", text(R.id.tv_petName));
		assertEquals("12.5Kg", text(R.id.tv_petWeight));
		assertEquals("Male", text(R.id.tv_petSex));
		assertEquals("2014-03-15", text(R.id.tv_petBirthday));
		Calendar now = Calendar.getInstance();
		// Calendar months are zero-based on both sides, so the difference holds, and the day of
		// month is ignored. In January, for example, months is 0 - 2 = -2, which borrows a year
		// and gives 10 months.
		int years = now.get(Calendar.YEAR) - 2014, months = now.get(Calendar.MONTH) - Calendar.MARCH;
		if (months < 0) {
			years--;
			months += 12;
		}
		// A whole number of years drops the months part, so the label reads 10 years rather than
		// 10 years 0 months.
		assertEquals(months == 0 ? years + " years" : years + " years " + months + " months", text(R.id.tv_petYear));
		assertEquals("Vaccinated", text(R.id.tv_vaccination));
		assertEquals("Not neutered", text(R.id.tv_sterilization));
		assertEquals("2", text(R.id.tv_deworming));

		click(screen, R.id.tr_petSex);
		choose(0);
		tap(R.id.btnOK);
		Host.waitFor(() -> pet().get("PetSex").getAsInt() == 0, 5000);
		assertEquals("Female", text(R.id.tv_petSex));

		click(screen, R.id.tr_petStyle);
		// The breed list saves on selection, with no OK tap; index 2 comes back as BreedID 3 and
		// Poodle.
		choose(2);
		Host.waitFor(() -> pet().get("BreedID").getAsInt() == 3, 5000);
		assertEquals("Poodle", text(R.id.tv_petStyle));

		click(screen, R.id.tr_vaccination);
		choose(0);
		tap(R.id.btnOK);
		click(screen, R.id.tr_sterilization);
		choose(1);
		tap(R.id.btnOK);
		// Only the later sterilization write is awaited, and the vaccination value is read after
		// it.
		Host.waitFor(() -> pet().get("IsSterilization").getAsBoolean(), 5000);
		assertEquals(false, pet().get("IsVaccination").getAsBoolean());
		assertEquals("Not vaccinated", text(R.id.tv_vaccination));
		assertEquals("Neutered", text(R.id.tv_sterilization));

		click(screen, R.id.tv_petName);
		// The name label opens the edit screen, which is now the top activity.
		screen = Host.top();
		assertEquals("Kitchen feeder", ((EditText) screen.findViewById(R.id.et_InfoEdit)).getText().toString());
		type("Rex");
		click(screen, R.id.bt_editInfoCommit);
		// Commit returns to the profile, and the profile instance is fetched again before its
		// label is awaited.
		Host.waitFor(() -> Host.top() instanceof PetInfoActivity, 5000);
		assertEquals("Rex", device().get("DeviceName").getAsString());
		screen = Host.top();
		Host.waitFor(() -> text(R.id.tv_petName).equals("Rex"), 5000);
	}

	@Test
	public void editChecksAndFields() throws Exception {
		// a pet without a name: the prompt is only a hint, and a save stores no prompt as the name
		device().addProperty("DeviceName", "");
		// Flag 11 accepts an empty name: the commit goes through and stores an empty string.
		edit(11);
		assertEquals("", ((EditText) screen.findViewById(R.id.et_InfoEdit)).getText().toString());
		click(screen, R.id.bt_editInfoCommit);
		Host.waitFor(() -> Host.top() instanceof PetInfoActivity, 5000);
		assertEquals("", device().get("DeviceName").getAsString());
		device().addProperty("DeviceName", "Kitchen feeder");

		edit(11);
		// This is 33 characters (26 letters and 7 digits), which is over the name limit, so the
		// toast shows and the server keeps the old name.
		type("abcdefghijklmnopqrstuvwxyz0123456");
		click(screen, R.id.bt_editInfoCommit);
		assertEquals(screen.getString(R.string.nanmeIsTooLong), toast());
		assertEquals("Kitchen feeder", device().get("DeviceName").getAsString());

		// Unlike the name, this field rejects empty input with a literal toast, and the edit
		// screen stays on top.
		edit(16);
		type("");
		click(screen, R.id.bt_editInfoCommit);
		assertEquals("数据不能为空", toast());
		assertSame(screen, Host.top());

		edit(13);
		type("7.5");
		click(screen, R.id.bt_editInfoCommit);
		Host.waitFor(() -> pet().get("PetWeight").getAsFloat() == 7.5f, 5000);
		edit(13);
		// Two dots do not parse as a number, so the weight toast shows and nothing is saved.
		type("..");
		click(screen, R.id.bt_editInfoCommit);
		assertEquals(screen.getString(R.string.inputPetWeight), toast());
		assertSame(screen, Host.top());

		edit(15);
		assertEquals("2014-03-15", ((EditText) screen.findViewById(R.id.et_InfoEdit)).getText().toString());
		click(screen, R.id.et_InfoEdit);
		// The month picker is one-based: March reads as 3, and the 6 set below means June.
		assertEquals(3, ((NumberPicker) dialog().findViewById(R.id.month)).getValue());
		((NumberPicker) dialog().findViewById(R.id.year)).setValue(2015);
		((NumberPicker) dialog().findViewById(R.id.month)).setValue(6);
		((NumberPicker) dialog().findViewById(R.id.day)).setValue(1);
		tap(R.id.bt_sure);
		click(screen, R.id.bt_editInfoCommit);
		// The birthday is saved with a midnight time part.
		Host.waitFor(() -> pet().get("PetBirthday").getAsString().equals("2015-06-01 00:00:00"), 5000);
	}

	@Test
	public void avatarFromTheGalleryCroppedAndSaved() throws Exception {
		// a phone whose numbers use a decimal comma
		Locale locale = Locale.getDefault();
		// German formatting writes decimals with a comma; the previous default is restored in
		// finally so other tests keep their locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			avatarCroppedAndSaved();
		} finally {
			Locale.setDefault(locale);
		}
	}

	private void avatarCroppedAndSaved() throws Exception {
		open();
		click(screen, R.id.llPetImg);
		dialog().findViewById(R.id.btnOK).performClick(); // the gallery, the first choice
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Nothing real handles the pick, so the test hands back a gallery image URI itself, and
		// the screen answers with a crop request.
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());

		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xFF4CAF50);
		// The crop result carries its bitmap in the data extra; here that is a solid green 200 by
		// 200 picture.
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		Host.waitFor(() -> device().has("PetHead"), 5000);
		// Settles the looper so the screen and the cache have handled the upload before they are
		// read.
		Host.settle();
		// PetHead holds Base64 text, and its decoded bytes must equal what the local avatar cache
		// now returns for the feeder.
		byte[] sent = Base64.getDecoder().decode(device().get("PetHead").getAsString());
		assertArrayEquals(sent, PetAvatorCahche.Instance.getAvator(CODE));
		assertNotNull(((ImageView) screen.findViewById(R.id.iv_petIMG)).getDrawable());
		// a fresh start gets the same picture from the server
		BaseCahche.clear();
		assertArrayEquals(sent, PetAvatorCahche.Instance.getAvator(CODE));
	}
}
