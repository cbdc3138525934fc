// Stand-in for the IceLink SDK's Opus wrapper, OpusEchoCanceller (outside code no registry serves): an acoustic echo canceller for the given clock rate and channels; it keeps whether it runs and processes no audio.
package aopus;

public class OpusEchoCanceller {

	private final int clockRate;
	private final int channels;
	private boolean running;

	public OpusEchoCanceller(int clockRate, int channels) {
		this.clockRate = clockRate;
		this.channels = channels;
	}

	public synchronized void start() {
		running = true;
	}

	public synchronized void stop() {
		running = false;
	}
}
