// Stand-in for the IceLink SDK's SCTPGapAckBlock (outside code no registry serves): a run of received TSNs, as offsets from the cumulative TSN ACK.
package fm.icelink;

public class SCTPGapAckBlock {

	private int _gapAckBlockStart;
	private int _gapAckBlockEnd;

	public SCTPGapAckBlock(int gapAckBlockStart, int gapAckBlockEnd) {
		_gapAckBlockStart = gapAckBlockStart;
		_gapAckBlockEnd = gapAckBlockEnd;
	}

	public int getGapAckBlockStart() {
		return _gapAckBlockStart;
	}

	public int getGapAckBlockEnd() {
		return _gapAckBlockEnd;
	}

	public void setGapAckBlockEnd(int gapAckBlockEnd) {
		_gapAckBlockEnd = gapAckBlockEnd;
	}
}
