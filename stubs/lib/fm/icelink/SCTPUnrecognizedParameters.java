// Stand-in for the IceLink SDK's SCTPUnrecognizedParameters (outside code no registry serves): the "unrecognized parameters" cause (code 8); the parameters carry no bytes in this format.
package fm.icelink;

public class SCTPUnrecognizedParameters extends SCTPErrorCause {

	public SCTPUnrecognizedParameters(SCTPGenericChunkParameter[] parameters) {
		super(8, new byte[0]);
	}
}
