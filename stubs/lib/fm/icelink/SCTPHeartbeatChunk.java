// Stand-in for the IceLink SDK's SCTPHeartbeatChunk (outside code no registry serves): HEARTBEAT, whose value is the sender's heartbeat info.
package fm.icelink;

import java.io.DataOutputStream;
import java.io.IOException;

public class SCTPHeartbeatChunk extends SCTPChunk {

	private byte[] _heartbeatInfo;

	SCTPHeartbeatChunk(byte[] heartbeatInfo) {
		super(SCTPChunkType.getHeartbeat(), null);
		_heartbeatInfo = heartbeatInfo;
	}

	public byte[] getHeartbeatInfo() {
		return _heartbeatInfo;
	}

	@Override
	void writeValue(DataOutputStream out) throws IOException {
		out.write(_heartbeatInfo);
	}
}
