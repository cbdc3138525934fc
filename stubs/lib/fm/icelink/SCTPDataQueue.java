// Stand-in for the IceLink SDK's SCTPDataQueue (outside code no registry serves): DATA chunks kept by TSN; "earliest" in serial-number order.
package fm.icelink;

import java.util.HashMap;

public class SCTPDataQueue {

	private HashMap<Long, SCTPDataChunk> _chunks = new HashMap<Long, SCTPDataChunk>();

	public void add(SCTPDataChunk chunk) {
		_chunks.put(chunk.getTSN(), chunk);
	}

	public SCTPDataChunk getChunk(long tsn) {
		return _chunks.get(tsn);
	}

	public boolean chunkExists(long tsn) {
		return _chunks.containsKey(tsn);
	}

	public void remove(long tsn) {
		_chunks.remove(tsn);
	}

	public void removeAll() {
		_chunks.clear();
	}

	public int getCount() {
		return _chunks.size();
	}

	public long getEarliestTSN() {
		long earliest = -1;
		for (long tsn : _chunks.keySet()) {
			if (earliest == -1 || SCTPAuxilary.compareTSNs(tsn, earliest) == 2) {
				earliest = tsn;
			}
		}
		return earliest;
	}

	public long[] getTSNs() {
		long[] tsns = new long[_chunks.size()];
		int i = 0;
		for (long tsn : _chunks.keySet()) {
			tsns[i++] = tsn;
		}
		return tsns;
	}
}
