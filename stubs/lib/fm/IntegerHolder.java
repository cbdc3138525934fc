// Stand-in for the IceLink SDK's IntegerHolder (outside code no registry serves): a box for an int.
package fm;

public class IntegerHolder {

	private int _value;

	public IntegerHolder(int value) {
		_value = value;
	}

	public int getValue() {
		return _value;
	}
}
