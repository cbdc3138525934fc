/*
 * Drives the login, registration and password-reset screens against the test server's user store,
 * typing and clicking as a user would. Checks made in the app itself are read at once after a
 * click, while server answers are awaited with waitToast, waitDialog or Host.waitFor, each with a
 * timeout in ms. The register test goes on from the new account through its first sign-in and a
 * Bluetooth bind, so its steps must run in the order written.
 */
package com.dalbetra.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalbetra.activity.BindDevActivity;
import com.dalbetra.activity.BindDevByBlueActivity;
import com.dalbetra.activity.ForgetPsdActivity;
import com.dalbetra.activity.FunctionActivity;
import com.dalbetra.activity.LoginActivity;
import com.dalbetra.activity.RegisterAvtivity;
import com.dalbetra.activity.SectionActivity;
import com.dalbetra.utils.Encrypt;
import com.galronia.weishibao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.BluetoothFeeder;
import stubserver.Host;
import stubserver.UserApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends LoginBase {
	/**
	 * Resolves a string resource, so expectations follow the app's own texts.
	 */
	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static int color(Activity a, int id) {
		// The field's current text colour, which the register screen sets to red on a field it
		// rejects.
		return ((EditText) a.findViewById(id)).getCurrentTextColor();
	}

	private Activity loginScreen() {
		// Starts the login screen with the AutoLogin extra false, so each attempt below comes from
		// the test's clicks.
		return Host.launch(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("AutoLogin", false));
	}

	/** Job 3: empty fields, a wrong password, then the right one opens the tabs and keeps the login. */
	@Test
	public void logIn() {
		Activity a = loginScreen();
		click(a, R.id.bt_login);
		Host.settle();
		assertEquals(str(R.string.UsernameOrPasswordCannotNull), toast());
		type(a, R.id.et_username, "alice");
		type(a, R.id.et_password, "654321");
		click(a, R.id.bt_login);
		waitToast("Wrong user name or password", 10000);
		// A wrong password leaves the login screen on top.
		assertTrue(Host.top() instanceof LoginActivity);
		type(a, R.id.et_password, "123456");
		click(a, R.id.bt_login);
		Host.waitFor(() -> Host.top() instanceof SectionActivity, 10000);
		// After success the password is kept, unhashed, in the remember preferences.
		assertEquals("123456", a.getSharedPreferences("remember", Context.MODE_PRIVATE).getString("passWord", ""));
	}

	@Test
	public void imeDoneLogsIn() {
		Activity a = loginScreen();
		type(a, R.id.et_username, "alice");
		type(a, R.id.et_password, "123456");
		((EditText) a.findViewById(R.id.et_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		Host.waitFor(() -> Host.top() instanceof SectionActivity, 10000);
	}

	/** Job 4: the captcha, the field checks, the server's refusals, the new login handed back, and its first sign-in. */
	@Test
	public void register() {
		Activity login = loginScreen();
		click(login, R.id.bt_register);
		Host.waitFor(() -> Host.top() instanceof RegisterAvtivity
				&& ((ImageView) Host.top().findViewById(R.id.iv_regVerifyCodeIMG)).getDrawable() instanceof BitmapDrawable, 10000);
		Activity a = Host.top();
		type(a, R.id.edtRegUsername, "bob");
		click(a, R.id.btnRegRegistry);
		// Read without waiting, so this check runs on the click itself, before any request.
		assertEquals(str(R.string.rgInputRightUserName), toast());
		assertEquals(Color.RED, color(a, R.id.edtRegUsername));
		type(a, R.id.edtRegUsername, "bobby01");
		type(a, R.id.edtRegPassword, "secret1");
		type(a, R.id.edtRegPasswordConfirm, "secret2");
		click(a, R.id.btnRegRegistry);
		assertEquals(str(R.string.rgInputPsdNotSame), toast());
		type(a, R.id.edtRegPasswordConfirm, "secret1");
		type(a, R.id.edtRegEmail, "bob@example");
		click(a, R.id.btnRegRegistry);
		assertEquals(str(R.string.rgInputRightMail), toast());
		type(a, R.id.edtRegEmail, "bob@example.com");
		// Appending 9 to the server's captcha makes a code it must refuse.
		type(a, R.id.edtRegCode, UserApi.captcha + "9");
		click(a, R.id.btnRegRegistry);
		waitToast("Wrong verification code", 10000);
		assertEquals(Color.RED, color(a, R.id.edtRegCode));
		// the refusal loads a new captcha and empties the field
		Host.waitFor(() -> text(a, R.id.edtRegCode).isEmpty(), 10000);
		type(a, R.id.edtRegCode, UserApi.captcha);
		click(a, R.id.btnRegRegistry);
		waitDialog(str(R.string.succedRegister), 10000);
		click(dialog(), R.id.bt_sure);
		// OK on the success dialog brings back the very login screen opened first.
		Host.waitFor(() -> Host.top() == login, 5000);
		// The new login is handed back into the login screen's fields.
		assertEquals("bobby01", text(login, R.id.et_username));
		assertEquals("secret1", text(login, R.id.et_password));
		JsonObject u = server.find("Users", "UserName", "bobby01");
		// The server stores the MD5 of the password, not the password.
		assertEquals(Encrypt.MD5("secret1"), u.get("Password").getAsString());
		assertEquals("bob@example.com", u.get("Email").getAsString());

		// the new user has no feeder: the bind rows, no error; a feeder bound over Bluetooth shows on the pet tab
		click(login, R.id.bt_login);
		Host.waitFor(() -> Host.top() instanceof SectionActivity, 10000);
		SectionActivity tabs = (SectionActivity) Host.top();
		// A user with no feeder gets no error dialog, only the bind page in the tabs.
		assertNull(dialog());
		assertTrue(tabs.getCurrentActivity() instanceof BindDevActivity);
		// Makes one Bluetooth feeder visible to the scan started from the Add row.
		BluetoothFeeder.add("PT20170009");
		click(tabs.getCurrentActivity(), R.id.ll_addFill);
		Host.waitFor(() -> Host.top() instanceof BindDevByBlueActivity, 5000);
		ListView list = (ListView) Host.top().findViewById(R.id.lv_unBindDevList);
		Host.waitFor(() -> list.getAdapter().getCount() == 1, 10000);
		// Builds the first row's view from the adapter and clicks its bind cell, then the next
		// line confirms the dialog that follows.
		list.getAdapter().getView(0, null, list).findViewById(R.id.tr_DeviceBind).performClick();
		click(dialog(), R.id.bt_sure);
		Host.waitFor(() -> Host.top() instanceof SectionActivity && ((SectionActivity) Host.top()).getCurrentActivity() instanceof FunctionActivity, 15000);
		Activity pet = ((SectionActivity) Host.top()).getCurrentActivity();
		Host.waitFor(() -> text(pet, R.id.tv_pet_name).equals("PT20170009"), 5000);
		// The server's record of the user now lists exactly the bound serial.
		assertEquals("[\"PT20170009\"]", u.get("Devices").toString());
	}

	@Test
	public void takenNameAndEmailMarkTheirField() {
		Activity a = Host.launch(RegisterAvtivity.class, null);
		ImageView captcha = (ImageView) a.findViewById(R.id.iv_regVerifyCodeIMG);
		Host.waitFor(() -> captcha.getDrawable() instanceof BitmapDrawable, 10000);
		Drawable first = captcha.getDrawable();
		captcha.performClick(); // tap to reload
		// Compares by identity: a tap must replace the drawable with a newly loaded one.
		Host.waitFor(() -> captcha.getDrawable() != first, 10000);
		JsonObject taken = new JsonObject();
		taken.addProperty("UserName", "carol01");
		taken.addProperty("Email", "carol@example.com");
		// Puts a user holding the name and email straight into the server's store, so only the
		// server, not the app's own checks, can refuse them.
		server.db.getAsJsonArray("Users").add(taken);
		type(a, R.id.edtRegUsername, "carol01");
		type(a, R.id.edtRegPassword, "secret1");
		type(a, R.id.edtRegPasswordConfirm, "secret1");
		type(a, R.id.edtRegEmail, "dave@example.com");
		type(a, R.id.edtRegCode, UserApi.captcha);
		click(a, R.id.btnRegRegistry);
		waitToast("User name is taken", 10000);
		assertEquals(Color.RED, color(a, R.id.edtRegUsername));
		// A refusal clears the code field after loading a new captcha; a code typed earlier could
		// be wiped.
		Host.waitFor(() -> text(a, R.id.edtRegCode).isEmpty(), 10000);
		type(a, R.id.edtRegUsername, "dave001");
		type(a, R.id.edtRegEmail, "carol@example.com");
		type(a, R.id.edtRegCode, UserApi.captcha);
		click(a, R.id.btnRegRegistry);
		waitToast("Email is taken", 10000);
		assertEquals(Color.RED, color(a, R.id.edtRegEmail));
		// The email refusal marks only the email field; the corrected name is white again.
		assertEquals(Color.WHITE, color(a, R.id.edtRegUsername));
		// Neither refused attempt created an account.
		assertNull(server.find("Users", "UserName", "dave001"));
	}

	/** Job 5: the email checks, then the server's answer. */
	@Test
	public void forgotPassword() {
		Activity a = Host.launch(ForgetPsdActivity.class, null);
		click(a, R.id.btnForgotCommit);
		Host.settle();
		assertEquals(str(R.string.inputMail), toast());
		type(a, R.id.edtUserPsdAfterConfirm, "alice@");
		click(a, R.id.btnForgotCommit);
		Host.settle();
		assertEquals(str(R.string.rgInputRightMail), toast());
		type(a, R.id.edtUserPsdAfterConfirm, "nobody@example.com");
		click(a, R.id.btnForgotCommit);
		waitDialog("No user has this email", 10000);
		click(dialog(), R.id.bt_sure);
		// OK on the no-user dialog keeps the screen open for another try, while OK on the success
		// dialog closes it.
		assertFalse(a.isFinishing());
		type(a, R.id.edtUserPsdAfterConfirm, "alice@example.com");
		click(a, R.id.btnForgotCommit);
		waitDialog(str(R.string.succedFindPsd), 10000);
		click(dialog(), R.id.bt_sure);
		assertTrue(a.isFinishing());
	}
}
