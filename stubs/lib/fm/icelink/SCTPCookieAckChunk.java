// Stand-in for the IceLink SDK's SCTPCookieAckChunk (outside code no registry serves): COOKIE ACK, no value.
package fm.icelink;

import java.io.DataOutputStream;

public class SCTPCookieAckChunk extends SCTPControlChunk {

	public SCTPCookieAckChunk() {
		super(SCTPChunkType.getCookieAck());
	}

	@Override
	void writeValue(DataOutputStream out) {
	}
}
