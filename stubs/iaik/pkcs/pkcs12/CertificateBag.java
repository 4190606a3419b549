// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.pkcs.pkcs12;

import iaik.x509.X509Certificate;

/** A certificate with its PKCS#12 bag attributes (friendly name, local key id). */
public class CertificateBag {

	private final X509Certificate certificate;
	private String friendlyName;
	private byte[] localKeyID;

	public CertificateBag(X509Certificate certificate) {
		this.certificate = certificate;
	}

	public CertificateBag(X509Certificate certificate, String friendlyName, byte[] localKeyID) {
		this.certificate = certificate;
		this.friendlyName = friendlyName;
		this.localKeyID = localKeyID;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public byte[] getLocalKeyID() {
		return localKeyID;
	}

	public void setLocalKeyID(byte[] localKeyID) {
		this.localKeyID = localKeyID;
	}
}
