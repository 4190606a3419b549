// Stand-in for the IAIK library, written for this project from its callers.
package iaik.pki.pathvalidation;

import iaik.pki.revocation.RevocationStatus;

/**
 * The result of validating a certificate path that reached a trust anchor.
 */
public class ValidationResultImpl {

	protected final RevocationStatus certificateStatus;

	public ValidationResultImpl(RevocationStatus certificateStatus) {
		this.certificateStatus = certificateStatus;
	}

	/**
	 * @return the revocation status
	 */
	public RevocationStatus getCertificateStatus() {
		return certificateStatus;
	}
}
