// Stand-in for the IceLink SDK's VP8 wrapper, Vp8Codec (outside code no registry serves): a VP8 video codec; it encodes nothing.
package avp8;

import fm.icelink.webrtc.VideoCodec;

public class Vp8Codec extends VideoCodec {

	public Vp8Codec() {
	}
}
