/*
 * Certificate selector for the IAIK cert store that accepts every candidate: matches returns true
 * for any certificate and transaction id without inspecting either, while getSubjectDN simply
 * defers to the inherited subject name.
 */
package at.asit.cce.api.certstore.pkicertstore;

import iaik.asn1.structures.Name;
import iaik.logging.TransactionId;
import iaik.pki.store.certstore.CertStoreException;
import iaik.pki.store.certstore.DefaultSubjectDNCertSelector;
import iaik.x509.X509Certificate;

public class AllCertSelector extends DefaultSubjectDNCertSelector {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * iaik.pki.store.certstore.DefaultSubjectDNCertSelector#getSubjectDN()
	 */
	public Name getSubjectDN() {
		return super.getSubjectDN();
	}

	/**
	 * @see iaik.pki.store.certstore.DefaultSubjectDNCertSelector#matches(iaik.x509.X509Certificate,
	 *      iaik.logging.TransactionId)
	 */
	public boolean matches(X509Certificate candidateCert, TransactionId transactionId) throws CertStoreException {
		return true;
	}

}
