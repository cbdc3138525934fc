// Stand-in for the IceLink SDK's Link (outside code no registry serves): a conference's connection to one remote peer. No media moves.
package fm.icelink;

public class Link {

	private final String peerId;

	Link(String peerId) {
		this.peerId = peerId;
	}

	String getPeerId() {
		return peerId;
	}
}
