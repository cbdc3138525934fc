// Stand-in for the IceLink SDK's SCTPStateCookie (outside code no registry serves): the association a server offers in INIT ACK (its tag, the peer's tag, the peer's a_rwnd, the last TSN before the peer's first, stream count, time made), written as fixed fields followed by their HMAC-SHA256 under the server's secret key.
package fm.icelink;

import fm.IntegerHolder;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SCTPStateCookie {

	private static final int FIELDS_LENGTH = 44;

	final long _myVerificationTag;
	private final long _peerVerificationTag;
	final long _peerRWND;
	final long _tsn;
	final int _mis;
	private final long _timestamp;
	private final byte[] _secretKey;

	SCTPStateCookie(long myVerificationTag, long peerVerificationTag, long peerRWND, long tsn, int mis, long timestamp, byte[] secretKey) {
		_myVerificationTag = myVerificationTag;
		_peerVerificationTag = peerVerificationTag;
		_peerRWND = peerRWND;
		_tsn = tsn;
		_mis = mis;
		_timestamp = timestamp;
		_secretKey = secretKey;
	}

	public long getPeerVerificationTag() {
		return _peerVerificationTag;
	}

	public long getTimestamp() {
		return _timestamp;
	}

	byte[] toBytes() {
		ByteBuffer bytes = ByteBuffer.allocate(FIELDS_LENGTH + 32);
		bytes.putLong(_myVerificationTag).putLong(_peerVerificationTag).putLong(_peerRWND).putLong(_tsn).putInt(_mis).putLong(_timestamp);
		bytes.put(mac(bytes.array(), _secretKey));
		return bytes.array();
	}

	// null unless the bytes are a cookie signed with this key
	public static SCTPStateCookie parseBytes(byte[] bytes, IntegerHolder result, byte[] secretKey) {
		if (bytes == null || secretKey == null || bytes.length != FIELDS_LENGTH + 32
				|| !MessageDigest.isEqual(mac(bytes, secretKey), Arrays.copyOfRange(bytes, FIELDS_LENGTH, bytes.length))) {
			return null;
		}
		ByteBuffer b = ByteBuffer.wrap(bytes);
		return new SCTPStateCookie(b.getLong(), b.getLong(), b.getLong(), b.getLong(), b.getInt(), b.getLong(), secretKey);
	}

	private static byte[] mac(byte[] bytes, byte[] secretKey) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secretKey, "HmacSHA256"));
			mac.update(bytes, 0, FIELDS_LENGTH);
			return mac.doFinal();
		}
		catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
