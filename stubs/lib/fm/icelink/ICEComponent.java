// Stand-in for the IceLink SDK's ICEComponent (outside code no registry serves): one ICE transport; encrypting with DTLS and sending is the transport's work, so each transport subclass provides it (the app creates none).
package fm.icelink;

public abstract class ICEComponent {

	public abstract void encryptAndSendWithDTLS(byte[] data);
}
