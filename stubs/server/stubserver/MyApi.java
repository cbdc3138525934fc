/*
 * Stand-in for the feeder's cloud server (test sources only): the user centre's extra calls.
 */
package stubserver;

class MyApi {
	static void install(final StubServer s) throws Exception {
		// The feeder's test mode: START begins a test run, PASS ends it; the feeder keeps the state.
		s.command("CMD_JobTest", (dev, para, b) -> {
			if (!para.equals("START") && !para.equals("PASS")) {
				throw new StubServer.Err(1012, "Unknown test step");
			}
			dev.addProperty("TestMode", para.equals("START"));
			return "";
		});
	}
}
