// Stand-in for the IAIK library, written for this project from its callers.
package iaik.pki;

import iaik.pki.pathvalidation.ValidationResultImpl;

/**
 * The outcome of {@link PKIModule#validateCertificate}.
 */
public interface PKIResult {

	/**
	 * @return true if a path to a trust anchor was found and no certificate on it is revoked or of
	 *         unknown revocation status
	 */
	boolean isCertificateValid();

	/**
	 * @return the revocation outcome, or null if no path to a trust anchor was found
	 */
	ValidationResultImpl getValidationResult();
}
