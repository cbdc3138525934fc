/*
 * Stand-in for the feeder's cloud server (test sources only): sharing a feeder with other users.
 */
package stubserver;

class ShareApi {
	static void install(final StubServer s) throws Exception {
	}
}
