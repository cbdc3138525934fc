// Stand-in for the IceLink SDK's VideoStream (outside code no registry serves): the video stream of a conference. For each link it builds the preferred registered codec and opens the link's remote media (see LinkExtensions); no video moves.
package fm.icelink.webrtc;

import fm.EmptyFunction;
import fm.icelink.Link;
import fm.icelink.Stream;

import java.util.HashMap;

public class VideoStream extends Stream {

	private static final HashMap<String, EmptyFunction<VideoCodec>> codecs = new HashMap<String, EmptyFunction<VideoCodec>>();
	private static String preferredCodec;
	private final MediaStream localMediaStream;
	private final HashMap<Link, VideoCodec> linkCodecs = new HashMap<Link, VideoCodec>();

	public VideoStream(MediaStream localMediaStream) {
		this.localMediaStream = localMediaStream;
	}

	public static synchronized void registerCodec(String encodingName, EmptyFunction<VideoCodec> createCodec, boolean preferred) {
		codecs.put(encodingName, createCodec);
		if (preferred || preferredCodec == null) {
			preferredCodec = encodingName;
		}
	}

	private static synchronized EmptyFunction<VideoCodec> preferredFactory() {
		return codecs.get(preferredCodec);
	}

	@Override
	protected void initLink(Link link) {
		EmptyFunction<VideoCodec> f = preferredFactory();
		VideoCodec codec = f == null ? null : f.invoke();
		synchronized (linkCodecs) {
			linkCodecs.put(link, codec);
		}
		LinkExtensions.open(link);
	}

	@Override
	protected void releaseLink(Link link) {
		synchronized (linkCodecs) {
			linkCodecs.remove(link);
		}
		LinkExtensions.close(link);
	}
}
