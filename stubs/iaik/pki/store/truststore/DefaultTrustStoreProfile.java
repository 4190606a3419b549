// Stand-in for the IAIK library, written for this project from its callers.
package iaik.pki.store.truststore;

public class DefaultTrustStoreProfile implements TrustStoreProfile {

	protected final String id;
	protected final String type;
	protected final String uri;

	/**
	 * @param type
	 *            the store type; only "directory" exists here
	 * @param uri
	 *            the path of the directory holding the trusted certificates
	 */
	public DefaultTrustStoreProfile(String id, String type, String uri) {
		this.id = id;
		this.type = type;
		this.uri = uri;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getURI() {
		return uri;
	}
}
