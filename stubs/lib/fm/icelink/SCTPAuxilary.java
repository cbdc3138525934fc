// Stand-in for the IceLink SDK's SCTPAuxilary (outside code no registry serves): clock, and serial-number arithmetic on 32-bit TSNs and 16-bit SSNs.
package fm.icelink;

public class SCTPAuxilary {

	public static long getCurrentTimestampInMilliSeconds() {
		return System.currentTimeMillis();
	}

	public static long incrementTSN(long tsn) {
		return (tsn + 1) & 0xFFFFFFFFL;
	}

	public static long decrementTSN(long tsn) {
		return (tsn - 1) & 0xFFFFFFFFL;
	}

	// 0 if equal, 1 if a comes after b, 2 if a comes before b (serial number order, RFC 1982)
	public static int compareTSNs(long a, long b) {
		long distance = (a - b) & 0xFFFFFFFFL;
		if (distance == 0) {
			return 0;
		}
		return distance < 0x80000000L ? 1 : 2;
	}

	public static int incrementSSN(int ssn) {
		return (ssn + 1) & 0xFFFF;
	}
}
