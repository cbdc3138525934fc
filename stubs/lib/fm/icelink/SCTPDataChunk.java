// Stand-in for the IceLink SDK's SCTPDataChunk (outside code no registry serves): DATA, written as flags (U 4, B 2, E 1), TSN, stream id, SSN, payload protocol id, user data; plus the sender's bookkeeping (acked, raised, last transmission time, -1 before the first).
package fm.icelink;

import java.io.DataOutputStream;
import java.io.IOException;

public class SCTPDataChunk extends SCTPChunk {

	private boolean _unordered;
	private boolean _beginning;
	private boolean _ending;
	private long _tsn;
	private int _streamIdentifier;
	private int _streamSequenceNumber;
	private long _payloadProtocolIdentifier;
	private byte[] _userData;
	private boolean _acked;
	private boolean _raised;
	private long _transmissionTime = -1;
	private SendSCTPArgs _sendArgs;

	public SCTPDataChunk(boolean unordered, boolean beginning, boolean ending, long tsn, int streamIdentifier, int streamSequenceNumber, long payloadProtocolIdentifier, byte[] userData) {
		super(SCTPChunkType.getData(), null);
		_unordered = unordered;
		_beginning = beginning;
		_ending = ending;
		_tsn = tsn;
		_streamIdentifier = streamIdentifier;
		_streamSequenceNumber = streamSequenceNumber;
		_payloadProtocolIdentifier = payloadProtocolIdentifier;
		_userData = userData;
	}

	public boolean getUnordered() {
		return _unordered;
	}

	public boolean getBeginning() {
		return _beginning;
	}

	public boolean getEnding() {
		return _ending;
	}

	public long getTSN() {
		return _tsn;
	}

	public int getStreamIdentifier() {
		return _streamIdentifier;
	}

	public int getStreamSequenceNumber() {
		return _streamSequenceNumber;
	}

	public long getPayloadProtocolIdentifier() {
		return _payloadProtocolIdentifier;
	}

	public byte[] getUserData() {
		return _userData;
	}

	public boolean getAcked() {
		return _acked;
	}

	public void setAcked(boolean acked) {
		_acked = acked;
	}

	public boolean getRaised() {
		return _raised;
	}

	public void setRaised(boolean raised) {
		_raised = raised;
	}

	public long getTransmissionTime() {
		return _transmissionTime;
	}

	public void setTransmissionTime(long transmissionTime) {
		_transmissionTime = transmissionTime;
	}

	public SendSCTPArgs getSendArgs() {
		return _sendArgs;
	}

	public void setSendArgs(SendSCTPArgs sendArgs) {
		_sendArgs = sendArgs;
	}

	@Override
	void writeValue(DataOutputStream out) throws IOException {
		// Here the flags byte is written as the first byte of the value, after the two-byte
		// length, so the chunk reads type, length, flags. RFC 4960, which the SDK's SCTP follows,
		// puts the flags between the type and the length.
		out.writeByte((_unordered ? 4 : 0) | (_beginning ? 2 : 0) | (_ending ? 1 : 0));
		out.writeInt((int)_tsn);
		out.writeShort(_streamIdentifier);
		out.writeShort(_streamSequenceNumber);
		out.writeInt((int)_payloadProtocolIdentifier);
		out.write(_userData);
	}
}
