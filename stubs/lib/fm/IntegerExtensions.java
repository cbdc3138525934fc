// Stand-in for the IceLink SDK's IntegerExtensions (outside code no registry serves): int to decimal text.
package fm;

public class IntegerExtensions {

	public static String toString(int value) {
		return Integer.toString(value);
	}
}
