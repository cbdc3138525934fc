// Stand-in for the IceLink SDK's SCTPChannel (outside code no registry serves): the next stream sequence number of one channel.
package fm.icelink;

public class SCTPChannel {

	private int _nextSSN;

	public int getNextSSN() {
		return _nextSSN;
	}

	public void setNextSSN(int nextSSN) {
		_nextSSN = nextSSN;
	}
}
