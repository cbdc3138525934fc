// Stand-in for the IceLink SDK's Conference (outside code no registry serves): holds the streams and the links to remote peers, and raises the link events when signalling links or unlinks a peer. No ICE, DTLS or media.
package fm.icelink;

import fm.SingleAction;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Conference {

	private final String serverAddress;
	private final Stream[] streams;
	private Certificate dtlsCertificate;
	private String relayUsername;
	private String relayPassword;
	private final CopyOnWriteArrayList<SingleAction<LinkInitArgs>> onLinkInit = new CopyOnWriteArrayList<SingleAction<LinkInitArgs>>();
	private final CopyOnWriteArrayList<SingleAction<LinkUpArgs>> onLinkUp = new CopyOnWriteArrayList<SingleAction<LinkUpArgs>>();
	private final CopyOnWriteArrayList<SingleAction<LinkDownArgs>> onLinkDown = new CopyOnWriteArrayList<SingleAction<LinkDownArgs>>();
	private final LinkedHashMap<String, Link> links = new LinkedHashMap<String, Link>();

	public Conference(String serverAddress, Stream[] streams) {
		this.serverAddress = serverAddress;
		this.streams = streams;
	}

	public void setDtlsCertificate(Certificate certificate) {
		dtlsCertificate = certificate;
	}

	public void setRelayUsername(String relayUsername) {
		this.relayUsername = relayUsername;
	}

	public void setRelayPassword(String relayPassword) {
		this.relayPassword = relayPassword;
	}

	public void addOnLinkInit(SingleAction<LinkInitArgs> value) {
		onLinkInit.add(value);
	}

	public void removeOnLinkInit(SingleAction<LinkInitArgs> value) {
		onLinkInit.remove(value);
	}

	public void addOnLinkUp(SingleAction<LinkUpArgs> value) {
		onLinkUp.add(value);
	}

	public void removeOnLinkUp(SingleAction<LinkUpArgs> value) {
		onLinkUp.remove(value);
	}

	public void addOnLinkDown(SingleAction<LinkDownArgs> value) {
		onLinkDown.add(value);
	}

	public void removeOnLinkDown(SingleAction<LinkDownArgs> value) {
		onLinkDown.remove(value);
	}

	public synchronized Link getLink(String peerId) {
		return links.get(peerId);
	}

	public synchronized Link[] getLinks() {
		return links.values().toArray(new Link[links.size()]);
	}

	/** Links a remote peer: OnLinkInit, each stream's OnLinkInit, then OnLinkUp. A linked peer stays as it is. */
	public void link(String peerId) {
		Link link;
		synchronized (this) {
			if (links.containsKey(peerId)) {
				return;
			}
			link = new Link(peerId);
			links.put(peerId, link);
		}
		raise(onLinkInit, new LinkInitArgs());
		for (Stream s : streams) {
			s.linkInit(link);
		}
		raise(onLinkUp, new LinkUpArgs());
	}

	/** Closes every link: each stream's OnLinkDown, then the conference's OnLinkDown. */
	public void unlinkAll() {
		for (Link link : getLinks()) {
			synchronized (this) {
				links.remove(link.getPeerId());
			}
			for (Stream s : streams) {
				s.linkDown(link);
			}
			raise(onLinkDown, new LinkDownArgs());
		}
	}

	private static <T> void raise(List<SingleAction<T>> handlers, T args) {
		for (SingleAction<T> h : handlers) {
			h.invoke(args);
		}
	}
}
