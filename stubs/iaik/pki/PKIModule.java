// Stand-in for the IAIK library, written for this project from its callers.
package iaik.pki;

import iaik.logging.TransactionId;
import iaik.x509.X509Certificate;

import java.util.Date;

/**
 * Validates certificates against the trust anchors of a trust store.
 */
public interface PKIModule {

	/**
	 * Builds a path from the certificate to a trust anchor, valid at the given date, and checks the
	 * revocation status of its certificates.
	 * 
	 * @param additionalCerts
	 *            further certificates for path building, or null
	 * @param requiredKeyUsage
	 *            key usage bits (in the order of {@link java.security.cert.X509Certificate#getKeyUsage()})
	 *            the certificate must allow, or null
	 */
	PKIResult validateCertificate(Date validationDate, X509Certificate eeCert, X509Certificate[] additionalCerts,
			boolean[] requiredKeyUsage, TransactionId transactionId) throws PKIException;
}
