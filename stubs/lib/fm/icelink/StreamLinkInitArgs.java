// Stand-in for the IceLink SDK's StreamLinkInitArgs (outside code no registry serves): the argument of a stream's OnLinkInit event.
package fm.icelink;

public class StreamLinkInitArgs {

	private final Link link;

	StreamLinkInitArgs(Link link) {
		this.link = link;
	}

	public Link getLink() {
		return link;
	}

	public String getPeerId() {
		return link.getPeerId();
	}
}
