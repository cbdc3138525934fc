// Stand-in for the IceLink SDK's SCTPErrorCause (outside code no registry serves): an error cause, written as cause code (2 bytes), length (2 bytes) and value; ERROR and ABORT chunks carry lists of them.
package fm.icelink;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SCTPErrorCause {

	private int _code;
	private byte[] _value;

	SCTPErrorCause(int code, byte[] value) {
		_code = code;
		_value = value;
	}

	static void write(SCTPErrorCause[] causes, DataOutputStream out) throws IOException {
		for (SCTPErrorCause cause : causes) {
			out.writeShort(cause._code);
			out.writeShort(4 + cause._value.length);
			out.write(cause._value);
		}
	}

	static SCTPErrorCause[] read(DataInputStream in) throws IOException {
		ArrayList<SCTPErrorCause> causes = new ArrayList<SCTPErrorCause>();
		while (in.available() > 0) {
			int code = in.readUnsignedShort();
			byte[] value = new byte[in.readUnsignedShort() - 4];
			in.readFully(value);
			causes.add(new SCTPErrorCause(code, value));
		}
		return causes.toArray(new SCTPErrorCause[0]);
	}
}
