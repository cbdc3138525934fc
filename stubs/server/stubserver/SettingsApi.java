/*
 * Stand-in for the feeder's cloud server (test sources only): the Wi-Fi, time zone, background and sharing calls (issue: feeder settings and sharing).
 */
package stubserver;

class SettingsApi {
	static void install(final StubServer s) throws Exception {
	}
}
