// Stand-in for the IAIK library, written for this project from its callers.
package iaik.pki.pathvalidation;

import iaik.pki.revocation.RevocationStatus;

import java.security.cert.CertPath;

/**
 * The result of validating a certificate path that reached a trust anchor.
 */
public class ValidationResultImpl {

	protected final CertPath certPath;
	protected final RevocationStatus certificateStatus;

	public ValidationResultImpl(CertPath certPath, RevocationStatus certificateStatus) {
		this.certPath = certPath;
		this.certificateStatus = certificateStatus;
	}

	public CertPath getCertPath() {
		return certPath;
	}

	/**
	 * @return the revocation status
	 */
	public RevocationStatus getCertificateStatus() {
		return certificateStatus;
	}
}
