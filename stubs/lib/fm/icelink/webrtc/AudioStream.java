// Stand-in for the IceLink SDK's AudioStream (outside code no registry serves): the audio stream of a conference. It builds the preferred registered codec for each link; no audio moves.
package fm.icelink.webrtc;

import fm.EmptyFunction;
import fm.icelink.Link;
import fm.icelink.Stream;

import java.util.HashMap;

public class AudioStream extends Stream {

	private static final HashMap<String, EmptyFunction<AudioCodec>> codecs = new HashMap<String, EmptyFunction<AudioCodec>>();
	private static String preferredCodec;
	private final MediaStream localMediaStream;
	private final HashMap<Link, AudioCodec> linkCodecs = new HashMap<Link, AudioCodec>();

	public AudioStream(MediaStream localMediaStream) {
		this.localMediaStream = localMediaStream;
	}

	public static synchronized void registerCodec(String encodingName, int clockRate, int channels, EmptyFunction<AudioCodec> createCodec, boolean preferred) {
		codecs.put(encodingName, createCodec);
		if (preferred || preferredCodec == null) {
			preferredCodec = encodingName;
		}
	}

	private static synchronized EmptyFunction<AudioCodec> preferredFactory() {
		return codecs.get(preferredCodec);
	}

	@Override
	protected void initLink(Link link) {
		EmptyFunction<AudioCodec> f = preferredFactory();
		AudioCodec codec = f == null ? null : f.invoke();
		synchronized (linkCodecs) {
			linkCodecs.put(link, codec);
		}
	}

	@Override
	protected void releaseLink(Link link) {
		synchronized (linkCodecs) {
			linkCodecs.remove(link);
		}
	}
}
