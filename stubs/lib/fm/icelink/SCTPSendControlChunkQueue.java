// Stand-in for the IceLink SDK's SCTPSendControlChunkQueue (outside code no registry serves): control chunks waiting to be sent, first in first out.
package fm.icelink;

import java.util.ArrayDeque;

public class SCTPSendControlChunkQueue {

	private ArrayDeque<SCTPControlChunk> _queue = new ArrayDeque<SCTPControlChunk>();

	public void enqueue(SCTPControlChunk chunk) {
		_queue.add(chunk);
	}

	public SCTPControlChunk dequeue() {
		return _queue.poll();
	}

	public int getCount() {
		return _queue.size();
	}
}
