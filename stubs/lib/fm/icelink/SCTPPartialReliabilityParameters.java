// Stand-in for the IceLink SDK's SCTPPartialReliabilityParameters (outside code no registry serves): the INIT parameter telling whether the INIT's sender supports partial reliability.
package fm.icelink;

public class SCTPPartialReliabilityParameters {

	private boolean _supported;

	SCTPPartialReliabilityParameters(boolean supported) {
		_supported = supported;
	}

	public boolean getSCTPPartialReliabilitySupportedByThisEndpoint() {
		return _supported;
	}
}
