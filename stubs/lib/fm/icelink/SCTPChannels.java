// Stand-in for the IceLink SDK's SCTPChannels (outside code no registry serves): a fixed number of channels, by index.
package fm.icelink;

public class SCTPChannels {

	private SCTPChannel[] _channels;

	public SCTPChannels(int count) {
		_channels = new SCTPChannel[count];
		for (int i = 0; i < count; i++) {
			_channels[i] = new SCTPChannel();
		}
	}

	public int getCount() {
		return _channels.length;
	}

	public SCTPChannel getChannel(int index) {
		return _channels[index];
	}
}
