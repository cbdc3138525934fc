// Stand-in for the IceLink SDK's LinkExtensions (outside code no registry serves): the remote media of each link, i.e. a remote MediaStream that reports a 320x240 video and delivers synthetic I420 frames while the link is up, and a plain coloured View as the remote video control. No media moves.
package fm.icelink.webrtc;

import android.content.Context;
import android.view.View;

import fm.icelink.Link;

import java.util.HashMap;

public class LinkExtensions {

	private static final int REMOTE_VIDEO_WIDTH = 320;
	private static final int REMOTE_VIDEO_HEIGHT = 240;
	private static final int REMOTE_VIDEO_COLOR = 0xFF2F6F9F;
	private static final HashMap<Link, MediaStream> remoteStreams = new HashMap<Link, MediaStream>();
	private static final HashMap<Link, View> remoteVideoControls = new HashMap<Link, View>();

	public static synchronized MediaStream getRemoteStream(Link link) {
		return remoteStreams.get(link);
	}

	public static synchronized Object getRemoteVideoControl(Link link) {
		return remoteVideoControls.get(link);
	}

	/** Called by VideoStream when a link comes up. */
	static void open(Link link) {
		MediaStream remote = new MediaStream();
		remote.startFrames(REMOTE_VIDEO_WIDTH, REMOTE_VIDEO_HEIGHT);
		View control = null;
		Context context = DefaultProviders.getAndroidContext();
		if (context != null) {
			control = new View(context);
			control.setBackgroundColor(REMOTE_VIDEO_COLOR);
		}
		synchronized (LinkExtensions.class) {
			remoteStreams.put(link, remote);
			remoteVideoControls.put(link, control);
		}
	}

	/** Called by VideoStream when a link goes down. */
	static void close(Link link) {
		MediaStream remote;
		synchronized (LinkExtensions.class) {
			remote = remoteStreams.remove(link);
			remoteVideoControls.remove(link);
		}
		if (remote != null) {
			remote.stopFrames();
		}
	}
}
