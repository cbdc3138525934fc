// Stand-in for the IceLink SDK's LockedRandomizer (outside code no registry serves): one shared random generator behind a lock.
package fm;

import java.util.Random;

public class LockedRandomizer {

	private static final Random _random = new Random();

	public static synchronized double nextDouble() {
		return _random.nextDouble();
	}
}
