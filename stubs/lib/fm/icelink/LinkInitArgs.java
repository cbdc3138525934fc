// Stand-in for the IceLink SDK's LinkInitArgs (outside code no registry serves): the argument of a conference's OnLinkInit event.
package fm.icelink;

public class LinkInitArgs {

	LinkInitArgs() {
	}
}
