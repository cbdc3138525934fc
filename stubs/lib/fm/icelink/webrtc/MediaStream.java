// Stand-in for the IceLink SDK's MediaStream (outside code no registry serves): a local or remote media stream. It keeps the mute, preview, pause and camera state and its OnVideoCaptured handlers; a remote stream delivers a synthetic I420 frame of its video size to them on a timer while its link is up. No media moves.
package fm.icelink.webrtc;

import fm.DoubleAction;
import fm.Log;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaStream {

	private static final int FRAME_INTERVAL = 100;
	/** Front and back camera. */
	private static final int VIDEO_DEVICE_COUNT = 2;

	private final CopyOnWriteArrayList<DoubleAction<MediaStream, VideoFrameCapturedArgs>> onVideoCaptured = new CopyOnWriteArrayList<DoubleAction<MediaStream, VideoFrameCapturedArgs>>();
	private int videoWidth;
	private int videoHeight;
	private boolean videoMuted;
	private boolean audioMuted;
	private boolean videoPreviewMuted;
	private boolean videoPaused;
	private int videoDevice;
	private int frameNumber;
	private Timer frameTimer;

	public MediaStream() {
	}

	public DoubleAction<MediaStream, VideoFrameCapturedArgs> addOnVideoCaptured(DoubleAction<MediaStream, VideoFrameCapturedArgs> value) {
		onVideoCaptured.add(value);
		return value;
	}

	public void removeOnVideoCaptured(DoubleAction<MediaStream, VideoFrameCapturedArgs> value) {
		onVideoCaptured.remove(value);
	}

	public synchronized int getVideoWidth() {
		return videoWidth;
	}

	public synchronized int getVideoHeight() {
		return videoHeight;
	}

	public synchronized boolean getVideoIsMuted() {
		return videoMuted;
	}

	public synchronized void toggleVideoMute() {
		videoMuted = !videoMuted;
	}

	public synchronized void toggleAudioMute() {
		audioMuted = !audioMuted;
	}

	public synchronized boolean getVideoPreviewIsMuted() {
		return videoPreviewMuted;
	}

	public synchronized void toggleVideoPreviewMute() {
		videoPreviewMuted = !videoPreviewMuted;
	}

	public synchronized void useNextVideoDevice() {
		videoDevice = (videoDevice + 1) % VIDEO_DEVICE_COUNT;
	}

	public synchronized void pauseVideo() {
		videoPaused = true;
	}

	public synchronized void resumeVideo() {
		videoPaused = false;
	}

	/** Called when the stream's link comes up: sets the video size and starts the frames. */
	synchronized void startFrames(int width, int height) {
		videoWidth = width;
		videoHeight = height;
		stopFrames();
		frameTimer = new Timer("MediaStream frames", true);
		frameTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				raiseVideoCaptured();
			}
		}, FRAME_INTERVAL, FRAME_INTERVAL);
	}

	synchronized void stopFrames() {
		if (frameTimer != null) {
			frameTimer.cancel();
			frameTimer = null;
		}
	}

	/** A grey I420 frame: a Y ramp that moves by one step a frame, U and V at 128. */
	private void raiseVideoCaptured() {
		int width, height, n;
		synchronized (this) {
			if (videoPaused) {
				return;
			}
			width = videoWidth;
			height = videoHeight;
			n = frameNumber++;
		}
		int ySize = width * height;
		byte[] data = new byte[ySize * 3 / 2];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				data[y * width + x] = (byte) (x + y + n);
			}
		}
		Arrays.fill(data, ySize, data.length, (byte) 128);
		VideoFrameCapturedArgs args = new VideoFrameCapturedArgs(new VideoBuffer(new VideoPlane(data)));
		for (DoubleAction<MediaStream, VideoFrameCapturedArgs> h : onVideoCaptured) {
			try {
				h.invoke(this, args);
			} catch (RuntimeException e) {
				Log.error("OnVideoCaptured handler failed.", e);
			}
		}
	}
}
