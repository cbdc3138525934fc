// Stand-in for the IceLink SDK's LinkUpArgs (outside code no registry serves): the argument of a conference's OnLinkUp event.
package fm.icelink;

public class LinkUpArgs {

	LinkUpArgs() {
	}
}
