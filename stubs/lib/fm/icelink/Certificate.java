// Stand-in for the IceLink SDK's Certificate (outside code no registry serves): the DTLS certificate a conference presents; the stand-in makes no keys, each instance is just one certificate.
package fm.icelink;

public class Certificate {

	private Certificate() {
	}

	public static Certificate generateCertificate() {
		return new Certificate();
	}
}
