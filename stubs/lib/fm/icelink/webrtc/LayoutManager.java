// Stand-in for the IceLink SDK's LayoutManager (outside code no registry serves): holds the local preview and the remote video controls as child views of its container. It changes the views on the UI thread, in call order; the views show no video.
package fm.icelink.webrtc;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.LinkedHashMap;

public class LayoutManager {

	private final ViewGroup container;
	private final Handler ui = new Handler(Looper.getMainLooper());
	private View localVideoControl;
	private final LinkedHashMap<String, View> remoteVideoControls = new LinkedHashMap<String, View>();

	public LayoutManager(ViewGroup container) {
		this.container = container;
	}

	public synchronized void setLocalVideoControl(final View localVideoControl) {
		final View old = this.localVideoControl;
		this.localVideoControl = localVideoControl;
		ui.post(new Runnable() {
			@Override
			public void run() {
				detach(old);
				attach(localVideoControl, -1);
			}
		});
	}

	public synchronized void unsetLocalVideoControl() {
		final View old = localVideoControl;
		localVideoControl = null;
		ui.post(new Runnable() {
			@Override
			public void run() {
				detach(old);
			}
		});
	}

	/** Remote videos come before the local preview. */
	public synchronized void addRemoteVideoControl(String peerId, final View remoteVideoControl) {
		if (remoteVideoControl == null) {
			throw new IllegalArgumentException("No remote video control for " + peerId);
		}
		final View old = remoteVideoControls.put(peerId, remoteVideoControl);
		ui.post(new Runnable() {
			@Override
			public void run() {
				detach(old);
				attach(remoteVideoControl, 0);
			}
		});
	}

	public synchronized void removeRemoteVideoControl(String peerId) {
		final View old = remoteVideoControls.remove(peerId);
		ui.post(new Runnable() {
			@Override
			public void run() {
				detach(old);
			}
		});
	}

	public synchronized void removeRemoteVideoControls() {
		for (String peerId : remoteVideoControls.keySet().toArray(new String[0])) {
			removeRemoteVideoControl(peerId);
		}
	}

	public synchronized Object[] getRemoteVideoControls() {
		return remoteVideoControls.values().toArray();
	}

	private void attach(View view, int index) {
		if (view == null) {
			return;
		}
		detach(view);
		ViewGroup.LayoutParams params;
		if (container instanceof LinearLayout) {
			// the views share the container equally along its orientation
			boolean vertical = ((LinearLayout) container).getOrientation() == LinearLayout.VERTICAL;
			params = new LinearLayout.LayoutParams(vertical ? ViewGroup.LayoutParams.MATCH_PARENT : 0,
					vertical ? 0 : ViewGroup.LayoutParams.MATCH_PARENT, 1f);
		} else {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		container.addView(view, index, params);
	}

	private static void detach(View view) {
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
