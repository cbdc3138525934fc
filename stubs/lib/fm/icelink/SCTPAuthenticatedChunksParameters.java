// Stand-in for the IceLink SDK's SCTPAuthenticatedChunksParameters (outside code no registry serves): the INIT parameter telling whether the INIT's sender supports authenticated chunks.
package fm.icelink;

public class SCTPAuthenticatedChunksParameters {

	private boolean _supported;

	SCTPAuthenticatedChunksParameters(boolean supported) {
		_supported = supported;
	}

	public boolean getSCTPAuthenticatedChunksSupportedByThisEndpoint() {
		return _supported;
	}
}
