// Stand-in for the IceLink SDK's SCTPInitChunk (outside code no registry serves): INIT, written as initiate tag, a_rwnd, outbound and inbound stream counts, initial TSN and a flags byte (partial reliability 1, authenticated chunks 2, address reconfiguration 4). The format has no other optional parameters, so none is ever unrecognized.
package fm.icelink;

import java.io.DataOutputStream;
import java.io.IOException;

public class SCTPInitChunk extends SCTPControlChunk {

	private long _initiateTag;
	private long _aRWND;
	private int _numberOfOutboundStreams;
	private int _numberOfInboundStreams;
	private long _initialTSN;
	private boolean _partialReliabilitySupport;
	private boolean _authenticatedChunksSupport;
	private boolean _dynamicAddressReconfigurationSupport;

	public SCTPInitChunk(long initiateTag, long a_RWND, int numberOfOutboundStreams, int numberOfInboundStreams, long initialTSN, Object option1, boolean partialReliabilitySupport, boolean authenticatedChunksSupport, boolean dynamicAddressReconfigurationSupport, Object option2, Object option3, Object option4) {
		super(SCTPChunkType.getInit());
		_initiateTag = initiateTag;
		_aRWND = a_RWND;
		_numberOfOutboundStreams = numberOfOutboundStreams;
		_numberOfInboundStreams = numberOfInboundStreams;
		_initialTSN = initialTSN;
		_partialReliabilitySupport = partialReliabilitySupport;
		_authenticatedChunksSupport = authenticatedChunksSupport;
		_dynamicAddressReconfigurationSupport = dynamicAddressReconfigurationSupport;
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
		return new SCTPAuthenticatedChunksParameters(_authenticatedChunksSupport);
	}

	public SCTPPartialReliabilityParameters getSCTPPartialReliabilityParameters() {
		return new SCTPPartialReliabilityParameters(_partialReliabilitySupport);
	}

	public SCTPDynamicAddressReconfigurationParameters getSCTPDynamicAddressReconfigurationParameters() {
		return new SCTPDynamicAddressReconfigurationParameters(_dynamicAddressReconfigurationSupport);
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
		out.writeByte((_partialReliabilitySupport ? 1 : 0) | (_authenticatedChunksSupport ? 2 : 0) | (_dynamicAddressReconfigurationSupport ? 4 : 0));
	}
}
