// Stand-in for the IceLink SDK's SCTPMessage (outside code no registry serves): one user message with its payload type and ordering.
package fm.icelink;

public class SCTPMessage {

	private byte[] _payload;
	private long _payloadType;
	private boolean _unordered;

	public SCTPMessage(byte[] payload) {
		_payload = payload;
	}

	public byte[] getPayload() {
		return _payload;
	}

	public long getPayloadType() {
		return _payloadType;
	}

	public void setPayloadType(long payloadType) {
		_payloadType = payloadType;
	}

	public boolean getUnordered() {
		return _unordered;
	}

	public void setUnordered(boolean unordered) {
		_unordered = unordered;
	}
}
