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
		// the welcome screen checks the version and logs in on its own threads, then leaves
		Host.waitFor(() -> !(Host.top() instanceof WelcomeActivity), 20000);
		Host.settle();
		Activity top = Host.top();
		System.out.println("On top: " + top.getClass().getName());
		System.out.println(Host.texts(top));
	}
}
