// Stand-in for the IAIK library, written for this project from its callers.
package iaik.pki;

import iaik.pki.store.certstore.CertStoreParameters;

/**
 * Names the certificate stores a {@link PKIModule} takes intermediate certificates from.
 */
public class DefaultPKIConfiguration {

	protected final CertStoreParameters[] certStoreParameters;

	public DefaultPKIConfiguration(CertStoreParameters[] certStoreParameters) {
		this.certStoreParameters = certStoreParameters;
	}

	public CertStoreParameters[] getCertStoreParameters() {
		return certStoreParameters;
	}
}
