// Stand-in for the IAIK library, written for this project from its callers.
package iaik.pki.store.certstore;

import iaik.logging.TransactionId;
import iaik.pki.store.certstore.directory.DefaultDirectoryCertStoreParameters;
import iaik.pki.store.certstore.directory.DirectoryCertStore;

public class CertStoreFactory {

	private CertStoreFactory() {
	}

	/**
	 * @param parameters
	 *            {@link DefaultDirectoryCertStoreParameters}
	 * @return a store working on the parameters' directory; stores of the same directory see each
	 *         other's changes
	 */
	public static CertStore getInstance(CertStoreParameters parameters, TransactionId transactionId) {
		return new DirectoryCertStore((DefaultDirectoryCertStoreParameters) parameters);
	}
}
