// Stand-in for the IAIK library, written for this project from its callers.
package iaik.pki.store.truststore;

import iaik.pki.PKIException;

public class TrustStoreException extends PKIException {

	private static final long serialVersionUID = 1L;

	public TrustStoreException(String message) {
		super(message);
	}

	public TrustStoreException(String message, Throwable cause) {
		super(message, cause);
	}
}
