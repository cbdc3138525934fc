/*
 * Stand-in for the feeder's cloud server (test sources only): the user centre's extra calls.
 */
package stubserver;

class MyApi {
	static void install(final StubServer s) throws Exception {
	}
}
