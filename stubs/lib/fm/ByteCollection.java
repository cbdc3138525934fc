// Stand-in for the IceLink SDK's ByteCollection (outside code no registry serves): a growable list of bytes.
package fm;

import java.util.Arrays;

public class ByteCollection {

	private byte[] _data = new byte[64];
	private int _count;

	public ByteCollection() {
	}

	public ByteCollection(byte[] data) {
		addRange(data);
	}

	public void addRange(byte[] data) {
		if (_count + data.length > _data.length) {
			_data = Arrays.copyOf(_data, Math.max(_data.length * 2, _count + data.length));
		}
		System.arraycopy(data, 0, _data, _count, data.length);
		_count += data.length;
	}

	public byte[] toArray() {
		return Arrays.copyOf(_data, _count);
	}

	public int getCount() {
		return _count;
	}

	public byte[] getRange(int index, int count) {
		if (index < 0 || count < 0 || index + count > _count) {
			throw new IndexOutOfBoundsException("range " + index + "+" + count + " outside " + _count + " bytes");
		}
		return Arrays.copyOfRange(_data, index, index + count);
	}
}
