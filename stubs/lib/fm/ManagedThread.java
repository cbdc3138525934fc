// Stand-in for the IceLink SDK's ManagedThread (outside code no registry serves): runs its loop action once on a real Thread; the action loops (loopBegin/loopEnd around each pass) until its own condition ends it.
package fm;

public class ManagedThread {

	private Thread _thread;
	private Object _state;

	public ManagedThread(SingleAction<ManagedThread> loop) {
		this(loop, false);
	}

	public ManagedThread(final SingleAction<ManagedThread> loop, boolean isBackground) {
		final ManagedThread self = this;
		_thread = new Thread(new Runnable() {
			@Override
			public void run() {
				loop.invoke(self);
			}
		}, "ManagedThread");
		_thread.setDaemon(isBackground);
	}

	public Object getState() {
		return _state;
	}

	public void setState(Object state) {
		_state = state;
	}

	public void setIsBackground(boolean isBackground) {
		_thread.setDaemon(isBackground);
	}

	public void start() {
		_thread.start();
	}

	// marks the start of one pass of the loop; nothing to prepare
	public void loopBegin() {
	}

	// lets other threads run between passes
	public void loopEnd() {
		Thread.yield();
	}

	public static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
