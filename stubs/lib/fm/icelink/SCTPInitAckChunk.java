// Stand-in for the IceLink SDK's SCTPInitAckChunk (outside code no registry serves): INIT ACK, written as initiate tag, a_rwnd, outbound and inbound stream counts, initial TSN and the state cookie. It carries no optional feature parameters, and the reported unrecognized INIT parameters have no bytes in this format.
package fm.icelink;

import java.io.DataOutputStream;
import java.io.IOException;

public class SCTPInitAckChunk extends SCTPControlChunk {

	private long _initiateTag;
	private long _aRWND;
	private int _numberOfOutboundStreams;
	private int _numberOfInboundStreams;
	private long _initialTSN;
	private SCTPStateCookieChunkParameter _stateCookie;

	public SCTPInitAckChunk(long initiateTag, long a_RWND, int numberOfOutboundStreams, int numberOfInboundStreams, long initialTSN, SCTPStateCookieChunkParameter stateCookie, Object option1, Object option2, SCTPUnrecognizedParameterChunkParameter unrecognizedParameters) {
		super(SCTPChunkType.getInitAck());
		_initiateTag = initiateTag;
		_aRWND = a_RWND;
		_numberOfOutboundStreams = numberOfOutboundStreams;
		_numberOfInboundStreams = numberOfInboundStreams;
		_initialTSN = initialTSN;
		_stateCookie = stateCookie;
	}

	public SCTPStateCookieChunkParameter getStateCookieChunk() {
		return _stateCookie;
	}

	public long getInitiateTag() {
		return _initiateTag;
	}

	public long getA_RWND() {
		return _aRWND;
	}

	// the most inbound streams the sender accepts
	public int getMIS() {
		return _numberOfInboundStreams;
	}

	public long getITSN() {
		return _initialTSN;
	}

	public SCTPAuthenticatedChunksParameters getAuthenticatedChunksParameters() {
		return null;
	}

	public SCTPPartialReliabilityParameters getSCTPPartialReliabilityParameters() {
		return null;
	}

	public SCTPDynamicAddressReconfigurationParameters getSCTPDynamicAddressReconfigurationParameters() {
		return null;
	}

	public SCTPGenericChunkParameter[] getUnrecognizedParametersThatNeedToBeReportedBackToSender() {
		return null;
	}

	@Override
	void writeValue(DataOutputStream out) throws IOException {
		out.writeInt((int)_initiateTag);
		out.writeInt((int)_aRWND);
		out.writeShort(_numberOfOutboundStreams);
		out.writeShort(_numberOfInboundStreams);
		out.writeInt((int)_initialTSN);
		out.write(_stateCookie.getStateCookieBytes());
	}
}
