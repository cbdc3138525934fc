// Stand-in for the IceLink SDK's StreamLinkDownArgs (outside code no registry serves): the argument of a stream's OnLinkDown event.
package fm.icelink;

public class StreamLinkDownArgs {

	private final Link link;

	StreamLinkDownArgs(Link link) {
		this.link = link;
	}

	public String getPeerId() {
		return link.getPeerId();
	}
}
