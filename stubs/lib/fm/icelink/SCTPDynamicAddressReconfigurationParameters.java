// Stand-in for the IceLink SDK's SCTPDynamicAddressReconfigurationParameters (outside code no registry serves): the INIT parameter telling whether the INIT's sender supports dynamic address reconfiguration.
package fm.icelink;

public class SCTPDynamicAddressReconfigurationParameters {

	private boolean _supported;

	SCTPDynamicAddressReconfigurationParameters(boolean supported) {
		_supported = supported;
	}

	public boolean getSCTPDynamicAddressReconfigurationSupportedByThisEndpoint() {
		return _supported;
	}
}
