// Stand-in for the IceLink SDK's SCTPAbortChunk (outside code no registry serves): ABORT, whose value is its error causes.
package fm.icelink;

import java.io.DataOutputStream;
import java.io.IOException;

public class SCTPAbortChunk extends SCTPChunk {

	private SCTPErrorCause[] _errorCauses;

	SCTPAbortChunk(SCTPErrorCause[] errorCauses) {
		super(SCTPChunkType.getAbort(), null);
		_errorCauses = errorCauses;
	}

	public SCTPErrorCause[] getErrorCauses() {
		return _errorCauses;
	}

	@Override
	void writeValue(DataOutputStream out) throws IOException {
		SCTPErrorCause.write(_errorCauses, out);
	}
}
