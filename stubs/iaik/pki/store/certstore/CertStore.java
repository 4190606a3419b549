// Stand-in for the IAIK library, written for this project from its callers.
package iaik.pki.store.certstore;

import iaik.logging.TransactionId;
import iaik.x509.X509Certificate;

/**
 * A store of certificates that path building may use.
 */
public interface CertStore {

	void storeCertificate(X509Certificate certificate, TransactionId transactionId) throws CertStoreException;

	void removeCertificate(X509Certificate[] certificates, TransactionId transactionId) throws CertStoreException;

	CertStoreParameters getParameters();
}
