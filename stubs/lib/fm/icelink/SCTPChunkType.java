// Stand-in for the IceLink SDK's SCTPChunkType (outside code no registry serves): chunk type numbers (those of RFC 4960).
package fm.icelink;

public class SCTPChunkType {

	static final int ERROR = 9;

	public static int getData() {
		return 0;
	}

	public static int getInit() {
		return 1;
	}

	public static int getInitAck() {
		return 2;
	}

	public static int getSack() {
		return 3;
	}

	public static int getHeartbeat() {
		return 4;
	}

	public static int getHeartbeatAck() {
		return 5;
	}

	public static int getAbort() {
		return 6;
	}

	public static int getCookieEcho() {
		return 10;
	}

	public static int getCookieAck() {
		return 11;
	}
}
