// Stand-in for the IceLink SDK's Opus wrapper, OpusCodec (outside code no registry serves): an Opus audio codec, with or without an echo canceller; it encodes nothing.
package aopus;

import fm.icelink.webrtc.AudioCodec;

public class OpusCodec extends AudioCodec {

	private final OpusEchoCanceller echoCanceller;

	public OpusCodec() {
		this(null);
	}

	public OpusCodec(OpusEchoCanceller echoCanceller) {
		this.echoCanceller = echoCanceller;
	}
}
