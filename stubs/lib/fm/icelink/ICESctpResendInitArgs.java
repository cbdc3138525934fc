// Stand-in for the IceLink SDK's ICESctpResendInitArgs (outside code no registry serves): the packet a retransmission thread resends and the association state it was sent in.
package fm.icelink;

public class ICESctpResendInitArgs {

	private SCTPPacket _packet;
	private int _state;

	public ICESctpResendInitArgs(SCTPPacket packet, int state) {
		_packet = packet;
		_state = state;
	}

	public int getState() {
		return _state;
	}

	public SCTPPacket getPacket() {
		return _packet;
	}
}
