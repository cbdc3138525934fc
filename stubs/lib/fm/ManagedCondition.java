// Stand-in for the IceLink SDK's ManagedCondition (outside code no registry serves): a monitor; halt waits up to the timeout (ms) for a pulse.
package fm;

public class ManagedCondition {

	public ManagedCondition() {
	}

	public synchronized void pulse() {
		notifyAll();
	}

	public synchronized void halt(int timeout) {
		if (timeout <= 0) {
			return;
		}
		try {
			wait(timeout);
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
