// Stand-in for the IAIK library, written for this project from its callers.
package iaik.pki.store.truststore;

import iaik.logging.TransactionId;

import java.io.File;

public class TrustStoreFactory {

	private TrustStoreFactory() {
	}

	/**
	 * @param profile
	 *            a {@link DefaultTrustStoreProfile} of type "directory"
	 * @return a store working on the profile's directory; stores of the same directory see each
	 *         other's changes
	 */
	public static TrustStore getInstance(TrustStoreProfile profile, TransactionId transactionId) {
		return new DirectoryTrustStore(new File(((DefaultTrustStoreProfile) profile).getURI()));
	}
}
