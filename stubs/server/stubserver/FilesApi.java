/*
 * Stand-in for the feeder's cloud server (test sources only): the the feeder's video list and uploads.
 */
package stubserver;

class FilesApi {
	static void install(final StubServer s) throws Exception {
	}
}
