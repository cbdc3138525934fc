package fm.android.conference.webrtc;

import android.view.View;
import android.view.ViewGroup;

import fm.SingleAction;
import fm.icelink.webrtc.LayoutManager;
import fm.icelink.webrtc.MediaStream;

/**
 * 本地媒体: the local media stream and the layout manager that shows the local preview and the
 * remote videos in the given container.
 */
public class LocalMedia {

	private static final int PREVIEW_COLOR = 0xFF5A5A5A;

	public MediaStream localMediaStream;
	private LayoutManager layoutManager;

	public LocalMedia() {
	}

	/**
	 * The callback receives null on success and an error text otherwise.
	 */
	public void start(ViewGroup videoContainer, SingleAction<String> callback) {
		String error = null;
		try {
			if (videoContainer == null) {
				error = "No video container";
			} else {
				localMediaStream = new MediaStream();
				layoutManager = new LayoutManager(videoContainer);
				View preview = new View(videoContainer.getContext());
				preview.setBackgroundColor(PREVIEW_COLOR);
				layoutManager.setLocalVideoControl(preview);
			}
		} catch (Exception e) {
			error = String.valueOf(e);
		}
		if (callback != null) {
			callback.invoke(error);
		}
	}

	/**
	 * Takes the preview and the remote videos out of the container.
	 */
	public void stop(SingleAction<String> callback) {
		if (layoutManager != null) {
			layoutManager.removeRemoteVideoControls();
			layoutManager.unsetLocalVideoControl();
		}
		layoutManager = null;
		localMediaStream = null;
		if (callback != null) {
			callback.invoke(null);
		}
	}

	public MediaStream getLocalMediaStream() {
		return localMediaStream;
	}

	public LayoutManager getLayoutManager() {
		return layoutManager;
	}
}
