// Stand-in for the IceLink SDK's LongHolder (outside code no registry serves): a box for a long.
package fm;

public class LongHolder {

	private long _value;

	public LongHolder(long value) {
		_value = value;
	}

	public long getValue() {
		return _value;
	}
}
