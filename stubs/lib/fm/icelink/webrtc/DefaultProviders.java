// Stand-in for the IceLink SDK's DefaultProviders (outside code no registry serves): keeps the Android context the stand-in's views are made with.
package fm.icelink.webrtc;

import android.content.Context;

public class DefaultProviders {

	private static Context androidContext;

	public static synchronized void setAndroidContext(Context context) {
		androidContext = context;
	}

	static synchronized Context getAndroidContext() {
		return androidContext;
	}
}
