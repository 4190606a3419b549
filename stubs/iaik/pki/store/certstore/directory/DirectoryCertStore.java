// Stand-in for the IAIK library, written for this project from its callers.
package iaik.pki.store.certstore.directory;

import iaik.logging.TransactionId;
import iaik.pki.store.CertDirectory;
import iaik.pki.store.certstore.CertStore;
import iaik.pki.store.certstore.CertStoreException;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.x509.X509Certificate;

import java.io.File;
import java.util.List;

/**
 * A certificate store kept as a directory of certificate files, read anew on every call.
 */
public class DirectoryCertStore implements CertStore {

	protected final DefaultDirectoryCertStoreParameters parameters;
	protected final CertDirectory directory;

	public DirectoryCertStore(DefaultDirectoryCertStoreParameters parameters) {
		this.parameters = parameters;
		this.directory = new CertDirectory(new File(parameters.getRootDirectory()));
		if (parameters.isCreateNew()) {
			directory.getDirectory().mkdirs();
		}
	}

	public void storeCertificate(X509Certificate certificate, TransactionId transactionId) throws CertStoreException {
		checkWritable();
		try {
			directory.add(certificate);
		} catch (Exception e) {
			throw new CertStoreException("Cannot store certificate in " + directory.getDirectory(), e);
		}
	}

	public void removeCertificate(X509Certificate[] certificates, TransactionId transactionId) throws CertStoreException {
		checkWritable();
		try {
			for (X509Certificate certificate : certificates) {
				directory.remove(certificate);
			}
		} catch (Exception e) {
			throw new CertStoreException("Cannot remove certificate from " + directory.getDirectory(), e);
		}
	}

	public CertStoreParameters getParameters() {
		return parameters;
	}

	public List<X509Certificate> getCertificates() throws CertStoreException {
		try {
			return directory.readAll();
		} catch (Exception e) {
			throw new CertStoreException("Cannot read certificates from " + directory.getDirectory(), e);
		}
	}

	protected void checkWritable() throws CertStoreException {
		if (parameters.isReadOnly()) {
			throw new CertStoreException("Certificate store " + directory.getDirectory() + " is read-only");
		}
	}
}
