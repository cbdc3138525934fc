// Stand-in for the IceLink SDK's SCTPHeartbeatAckChunk (outside code no registry serves): HEARTBEAT ACK, echoing the heartbeat info.
package fm.icelink;

import java.io.DataOutputStream;
import java.io.IOException;

public class SCTPHeartbeatAckChunk extends SCTPControlChunk {

	private byte[] _heartbeatInfo;

	public SCTPHeartbeatAckChunk(byte[] heartbeatInfo) {
		super(SCTPChunkType.getHeartbeatAck());
		_heartbeatInfo = heartbeatInfo;
	}

	@Override
	void writeValue(DataOutputStream out) throws IOException {
		out.write(_heartbeatInfo);
	}
}
