// Stand-in for the IceLink SDK's Holder (outside code no registry serves): a mutable box for one value (an out parameter).
package fm;

public class Holder<T> {

	private T _value;

	public Holder(T value) {
		_value = value;
	}

	public T getValue() {
		return _value;
	}

	public void setValue(T value) {
		_value = value;
	}
}
