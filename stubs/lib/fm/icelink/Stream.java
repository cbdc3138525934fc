// Stand-in for the IceLink SDK's Stream (outside code no registry serves): one media kind of a conference. It raises OnLinkInit and OnLinkDown as the conference links and unlinks peers; no media moves.
package fm.icelink;

import fm.SingleAction;

import java.util.concurrent.CopyOnWriteArrayList;

public class Stream {

	private final CopyOnWriteArrayList<SingleAction<StreamLinkInitArgs>> onLinkInit = new CopyOnWriteArrayList<SingleAction<StreamLinkInitArgs>>();
	private final CopyOnWriteArrayList<SingleAction<StreamLinkDownArgs>> onLinkDown = new CopyOnWriteArrayList<SingleAction<StreamLinkDownArgs>>();

	public void addOnLinkInit(SingleAction<StreamLinkInitArgs> value) {
		onLinkInit.add(value);
	}

	public void removeOnLinkInit(SingleAction<StreamLinkInitArgs> value) {
		onLinkInit.remove(value);
	}

	public void addOnLinkDown(SingleAction<StreamLinkDownArgs> value) {
		onLinkDown.add(value);
	}

	public void removeOnLinkDown(SingleAction<StreamLinkDownArgs> value) {
		onLinkDown.remove(value);
	}

	/** Called by the conference: the stream builds its side of the link first, so handlers find it. */
	void linkInit(Link link) {
		initLink(link);
		StreamLinkInitArgs args = new StreamLinkInitArgs(link);
		for (SingleAction<StreamLinkInitArgs> h : onLinkInit) {
			h.invoke(args);
		}
	}

	/** Called by the conference: handlers see the link before the stream drops its side of it. */
	void linkDown(Link link) {
		StreamLinkDownArgs args = new StreamLinkDownArgs(link);
		for (SingleAction<StreamLinkDownArgs> h : onLinkDown) {
			h.invoke(args);
		}
		releaseLink(link);
	}

	protected void initLink(Link link) {
	}

	protected void releaseLink(Link link) {
	}
}
