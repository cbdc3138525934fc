/*
 * Part of the host stand-in (test sources only): the app's own application class as a phone runs
 * it. Robolectric calls onTerminate at the end of each test, which a phone never does; the app's
 * onTerminate exits the process, so here it ends nothing.
 */
package stubserver;

import com.dalbetra.application.PtouchApplication;

public class HostApplication extends PtouchApplication {
	@Override
	public void onTerminate() {
	}
}
