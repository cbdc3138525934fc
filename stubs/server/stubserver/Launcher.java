/*
 * The start (test sources only): does what a phone's launcher does, with Robolectric as the phone
 * and the server stand-in as the cloud. Run by the README's start command; it is no test.
 */
package stubserver;

import android.app.Activity;

import com.dalbetra.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		StubServer.get();
		Host.launch(WelcomeActivity.class, null);
		Activity top = Host.top();
		System.out.println("On top: " + top.getClass().getName());
		System.out.println(Host.texts(top));
	}
}
