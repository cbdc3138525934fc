// Stand-in for the IceLink SDK's SCTPCookieEchoChunk (outside code no registry serves): COOKIE ECHO, whose value is the state cookie as received.
package fm.icelink;

import java.io.DataOutputStream;
import java.io.IOException;

public class SCTPCookieEchoChunk extends SCTPControlChunk {

	private byte[] _cookieBytes;

	public SCTPCookieEchoChunk(byte[] cookieBytes) {
		super(SCTPChunkType.getCookieEcho());
		_cookieBytes = cookieBytes;
	}

	public byte[] getCookieBytes() {
		return _cookieBytes;
	}

	@Override
	void writeValue(DataOutputStream out) throws IOException {
		out.write(_cookieBytes);
	}
}
