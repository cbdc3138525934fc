// Stand-in for the IceLink SDK's SendSCTPArgs (outside code no registry serves): a send request (the message and its channel) that is told of the outcome. The SDK fills it when a data channel sends; the app sends none.
package fm.icelink;

import fm.Log;

public class SendSCTPArgs {

	private SCTPMessage _message;
	private int _channelIndex;

	public SCTPMessage getMessage() {
		return _message;
	}

	public int getChannelIndex() {
		return _channelIndex;
	}

	public void raiseSuccess(Object sender, Object args) {
		Log.debug("SCTP: message on channel " + _channelIndex + " delivered.");
	}

	public void raiseFailure(Object sender, Object args, Exception ex) {
		Log.error("SCTP: message on channel " + _channelIndex + " not delivered.", ex);
	}
}
