// Stand-in for the IceLink SDK's VideoBuffer (outside code no registry serves): one video frame, held as a single I420 plane.
package fm.icelink.webrtc;

public class VideoBuffer {

	private final VideoPlane plane;

	VideoBuffer(VideoPlane plane) {
		this.plane = plane;
	}

	public VideoPlane getPlane() {
		return plane;
	}
}
