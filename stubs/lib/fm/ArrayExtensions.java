// Stand-in for the IceLink SDK's ArrayExtensions (outside code no registry serves): array lengths.
package fm;

public class ArrayExtensions {

	public static <T> int getLength(T[] array) {
		return array.length;
	}

	public static int getLength(byte[] array) {
		return array.length;
	}

	public static int getLength(long[] array) {
		return array.length;
	}

	public static int getLength(boolean[] array) {
		return array.length;
	}
}
