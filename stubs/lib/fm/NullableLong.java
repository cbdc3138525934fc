// Stand-in for the IceLink SDK's NullableLong (outside code no registry serves): a long that may be absent (callers only create it with one).
package fm;

public class NullableLong {

	private long _value;

	public NullableLong(long value) {
		_value = value;
	}
}
