// Stand-in for the IAIK library, written for this project from its callers.
package iaik.pki.store.truststore;

import iaik.logging.TransactionId;
import iaik.x509.X509Certificate;

import java.util.Set;

/**
 * The trust anchors used for path validation.
 */
public interface TrustStore {

	/**
	 * @return false if the certificate was already trusted
	 */
	boolean addCertificate(X509Certificate certificate, TransactionId transactionId) throws TrustStoreException;

	/**
	 * @return false if the certificate was not trusted
	 */
	boolean removeCertificate(X509Certificate certificate, TransactionId transactionId) throws TrustStoreException;

	/**
	 * @return a new set of {@link X509Certificate}s
	 */
	Set getTrustedCertificates(TransactionId transactionId) throws TrustStoreException;
}
