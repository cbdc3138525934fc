// Stand-in for the IceLink SDK's SCTPSackChunk (outside code no registry serves): SACK, written as cumulative TSN ACK, a_rwnd, block count and the gap ack blocks (duplicate TSNs are not reported).
package fm.icelink;

import java.io.DataOutputStream;
import java.io.IOException;

public class SCTPSackChunk extends SCTPChunk {

	private long _cumulativeTSNACK;
	private long _aRWND;
	private SCTPGapAckBlock[] _gapAckBlocks;

	public SCTPSackChunk(long cumulativeTSNACK, long a_RWND, SCTPGapAckBlock[] gapAckBlocks, Object duplicateTSNs) {
		super(SCTPChunkType.getSack(), null);
		_cumulativeTSNACK = cumulativeTSNACK;
		_aRWND = a_RWND;
		_gapAckBlocks = gapAckBlocks == null ? new SCTPGapAckBlock[0] : gapAckBlocks;
	}

	public long getCumulativeTSNACK() {
		return _cumulativeTSNACK;
	}

	public SCTPGapAckBlock[] getGapAckBlocks() {
		return _gapAckBlocks;
	}

	@Override
	void writeValue(DataOutputStream out) throws IOException {
		out.writeInt((int)_cumulativeTSNACK);
		out.writeInt((int)_aRWND);
		out.writeShort(_gapAckBlocks.length);
		for (SCTPGapAckBlock block : _gapAckBlocks) {
			out.writeShort(block.getGapAckBlockStart());
			out.writeShort(block.getGapAckBlockEnd());
		}
	}
}
