// Stand-in for the IceLink SDK's VideoPlane (outside code no registry serves): the bytes of one video frame.
package fm.icelink.webrtc;

public class VideoPlane {

	private final byte[] data;

	VideoPlane(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}
}
