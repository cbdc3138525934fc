/*
 * Stand-in for the feeder's cloud server (test sources only): the vet consultation calls (subjects, doctors, cases, registrations).
 */
package stubserver;

class VetApi {
	static void install(final StubServer s) throws Exception {
	}
}
