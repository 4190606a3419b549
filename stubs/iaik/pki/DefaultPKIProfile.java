// Stand-in for the IAIK library, written for this project from its callers.
package iaik.pki;

import iaik.pki.store.truststore.TrustStoreProfile;

/**
 * Names the trust store a {@link PKIModule} takes its trust anchors from.
 */
public class DefaultPKIProfile {

	protected final TrustStoreProfile trustStoreProfile;

	public DefaultPKIProfile(TrustStoreProfile trustStoreProfile) {
		this.trustStoreProfile = trustStoreProfile;
	}

	public TrustStoreProfile getTrustStoreProfile() {
		return trustStoreProfile;
	}
}
