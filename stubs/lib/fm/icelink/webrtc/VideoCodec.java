// Stand-in for the IceLink SDK's VideoCodec (outside code no registry serves): the base of the video codecs a stream builds for each link; it encodes nothing.
package fm.icelink.webrtc;

public class VideoCodec {
}
