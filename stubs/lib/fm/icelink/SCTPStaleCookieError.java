// Stand-in for the IceLink SDK's SCTPStaleCookieError (outside code no registry serves): the "stale cookie" cause (code 3); this format does not carry the staleness.
package fm.icelink;

import fm.NullableLong;

public class SCTPStaleCookieError extends SCTPErrorCause {

	public SCTPStaleCookieError(NullableLong staleness) {
		super(3, new byte[0]);
	}
}
