// Stand-in for the IAIK library, written for this project from its callers.
package iaik.pki.store.certstore;

import iaik.asn1.structures.Name;
import iaik.logging.TransactionId;
import iaik.x509.X509Certificate;

/**
 * Selects the certificates whose subject is a given name.
 */
public class DefaultSubjectDNCertSelector {

	protected Name subjectDN;

	public DefaultSubjectDNCertSelector() {
	}

	public Name getSubjectDN() {
		return subjectDN;
	}

	public boolean matches(X509Certificate candidateCert, TransactionId transactionId) throws CertStoreException {
		return subjectDN != null && subjectDN.equals(candidateCert.getSubjectDN());
	}
}
