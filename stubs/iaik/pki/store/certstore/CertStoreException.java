// Stand-in for the IAIK library, written for this project from its callers.
package iaik.pki.store.certstore;

import iaik.pki.PKIException;

public class CertStoreException extends PKIException {

	private static final long serialVersionUID = 1L;

	public CertStoreException(String message) {
		super(message);
	}

	public CertStoreException(String message, Throwable cause) {
		super(message, cause);
	}
}
