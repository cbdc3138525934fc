// Stand-in for the IceLink SDK's MathAssistant (outside code no registry serves): min and max.
package fm;

public class MathAssistant {

	public static long max(long a, long b) {
		return Math.max(a, b);
	}

	public static long min(long a, long b) {
		return Math.min(a, b);
	}

	public static int min(int a, int b) {
		return Math.min(a, b);
	}
}
