// Stand-in for the IceLink SDK's SCTPErrorChunk (outside code no registry serves): ERROR (type 9), whose value is its error causes.
package fm.icelink;

import java.io.DataOutputStream;
import java.io.IOException;

public class SCTPErrorChunk extends SCTPControlChunk {

	private SCTPErrorCause[] _errorCauses;

	public SCTPErrorChunk(SCTPErrorCause[] errorCauses) {
		super(SCTPChunkType.ERROR);
		_errorCauses = errorCauses;
	}

	@Override
	void writeValue(DataOutputStream out) throws IOException {
		SCTPErrorCause.write(_errorCauses, out);
	}
}
