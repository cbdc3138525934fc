// Stand-in for the IceLink SDK's VideoFrameCapturedArgs (outside code no registry serves): the argument of a media stream's OnVideoCaptured event.
package fm.icelink.webrtc;

public class VideoFrameCapturedArgs {

	private final VideoBuffer buffer;

	VideoFrameCapturedArgs(VideoBuffer buffer) {
		this.buffer = buffer;
	}

	public VideoBuffer getBuffer() {
		return buffer;
	}
}
