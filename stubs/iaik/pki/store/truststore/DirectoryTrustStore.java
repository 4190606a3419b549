// Stand-in for the IAIK library, written for this project from its callers.
package iaik.pki.store.truststore;

import iaik.logging.TransactionId;
import iaik.pki.store.CertDirectory;
import iaik.x509.X509Certificate;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * A trust store kept as a directory of certificate files, read anew on every call.
 */
public class DirectoryTrustStore implements TrustStore {

	protected final CertDirectory directory;

	public DirectoryTrustStore(File dir) {
		this.directory = new CertDirectory(dir);
	}

	public boolean addCertificate(X509Certificate certificate, TransactionId transactionId) throws TrustStoreException {
		try {
			return directory.add(certificate);
		} catch (Exception e) {
			throw new TrustStoreException("Cannot add certificate to trust store " + directory.getDirectory(), e);
		}
	}

	public boolean removeCertificate(X509Certificate certificate, TransactionId transactionId) throws TrustStoreException {
		try {
			return directory.remove(certificate);
		} catch (Exception e) {
			throw new TrustStoreException("Cannot remove certificate from trust store " + directory.getDirectory(), e);
		}
	}

	public Set getTrustedCertificates(TransactionId transactionId) throws TrustStoreException {
		try {
			return new HashSet<X509Certificate>(directory.readAll());
		} catch (Exception e) {
			throw new TrustStoreException("Cannot read trust store " + directory.getDirectory(), e);
		}
	}
}
