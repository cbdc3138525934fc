/*
 * Stand-in for the feeder's cloud server (test sources only): the feeder settings: Wi-Fi over Bluetooth, time zone and background.
 */
package stubserver;

class SettingsApi {
	static void install(final StubServer s) throws Exception {
	}
}
