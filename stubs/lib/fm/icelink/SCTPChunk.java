// Stand-in for the IceLink SDK's SCTPChunk (outside code no registry serves): a chunk, written as type (1 byte), length of the whole chunk (2 bytes) and value. A chunk of a type this stand-in does not know keeps its raw value.
package fm.icelink;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SCTPChunk {

	private int _type;
	private byte[] _value;

	SCTPChunk(int type, byte[] value) {
		_type = type;
		_value = value;
	}

	public int getType() {
		return _type;
	}

	public byte[] getBytes() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeByte(_type);
			out.writeShort(0);
			writeValue(out);
		}
		catch (IOException e) {
			throw new IllegalStateException(e);
		}
		byte[] chunk = bytes.toByteArray();
		chunk[1] = (byte)(chunk.length >> 8);
		chunk[2] = (byte)chunk.length;
		return chunk;
	}

	void writeValue(DataOutputStream out) throws IOException {
		out.write(_value);
	}
}
