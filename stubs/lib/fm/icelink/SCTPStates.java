// Stand-in for the IceLink SDK's SCTPStates (outside code no registry serves): rules on association states (1 CLOSED, 2 COOKIE_WAIT, 3 COOKIE_ECHOED, 4 ESTABLISHED).
package fm.icelink;

public class SCTPStates {

	public static boolean canSendDataChunksInState(int state) {
		return state == 4;
	}
}
