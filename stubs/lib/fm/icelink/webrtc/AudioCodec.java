// Stand-in for the IceLink SDK's AudioCodec (outside code no registry serves): the base of the audio codecs a stream builds for each link; it encodes nothing.
package fm.icelink.webrtc;

public class AudioCodec {
}
