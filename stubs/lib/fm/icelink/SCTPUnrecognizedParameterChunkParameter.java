// Stand-in for the IceLink SDK's SCTPUnrecognizedParameterChunkParameter (outside code no registry serves): the INIT parameters that an INIT ACK reports as not understood.
package fm.icelink;

public class SCTPUnrecognizedParameterChunkParameter {

	private SCTPGenericChunkParameter[] _parameters;

	public SCTPUnrecognizedParameterChunkParameter(SCTPGenericChunkParameter[] parameters) {
		_parameters = parameters;
	}
}
