// Stand-in for the IceLink SDK's SCTPStateCookieChunkParameter (outside code no registry serves): the state cookie of an INIT ACK; the receiver holds only its (signed) bytes.
package fm.icelink;

public class SCTPStateCookieChunkParameter {

	private SCTPStateCookie _stateCookie;
	private byte[] _stateCookieBytes;

	public SCTPStateCookieChunkParameter(SCTPStateCookie stateCookie) {
		_stateCookie = stateCookie;
		_stateCookieBytes = stateCookie.toBytes();
	}

	SCTPStateCookieChunkParameter(byte[] stateCookieBytes) {
		_stateCookieBytes = stateCookieBytes;
	}

	public SCTPStateCookie getStateCookie() {
		return _stateCookie;
	}

	public byte[] getStateCookieBytes() {
		return _stateCookieBytes;
	}
}
