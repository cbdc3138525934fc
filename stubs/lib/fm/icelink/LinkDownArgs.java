// Stand-in for the IceLink SDK's LinkDownArgs (outside code no registry serves): the argument of a conference's OnLinkDown event.
package fm.icelink;

public class LinkDownArgs {

	LinkDownArgs() {
	}
}
