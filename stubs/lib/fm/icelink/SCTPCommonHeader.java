// Stand-in for the IceLink SDK's SCTPCommonHeader (outside code no registry serves): ports and verification tag of a packet.
package fm.icelink;

public class SCTPCommonHeader {

	int _sourcePort;
	int _destinationPort;
	private long _verificationTag;

	public SCTPCommonHeader(int sourcePort, int destinationPort, long verificationTag) {
		_sourcePort = sourcePort;
		_destinationPort = destinationPort;
		_verificationTag = verificationTag;
	}

	public long getVerificationTag() {
		return _verificationTag;
	}
}
