// Stand-in for the IceLink SDK's LongExtensions (outside code no registry serves): long to decimal text.
package fm;

public class LongExtensions {

	public static String toString(long value) {
		return Long.toString(value);
	}
}
