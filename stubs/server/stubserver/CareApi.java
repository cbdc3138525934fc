/*
 * Stand-in for the feeder's cloud server (test sources only): the feeding plan, clock, health, pet profile and mall calls.
 */
package stubserver;

class CareApi {
	static void install(final StubServer s) throws Exception {
	}
}
