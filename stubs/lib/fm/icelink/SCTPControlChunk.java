// Stand-in for the IceLink SDK's SCTPControlChunk (outside code no registry serves): a chunk other than DATA; it may carry the loop that retransmits it until answered. INIT and INIT ACK travel alone.
package fm.icelink;

import fm.ManagedThread;
import fm.SingleAction;

public class SCTPControlChunk extends SCTPChunk {

	private SingleAction<ManagedThread> _timeoutTimerThread;

	SCTPControlChunk(int type) {
		super(type, null);
	}

	public boolean getCanBundleWithDataAndSACKChunks() {
		return getType() != SCTPChunkType.getInit() && getType() != SCTPChunkType.getInitAck();
	}

	public SingleAction<ManagedThread> getTimeoutTimerThread() {
		return _timeoutTimerThread;
	}

	public void setTimeoutTimerThread(SingleAction<ManagedThread> timeoutTimerThread) {
		_timeoutTimerThread = timeoutTimerThread;
	}
}
