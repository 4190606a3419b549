// Stand-in for the IAIK library, written for this project from its callers.
package iaik.pki.store.certstore.directory;

import iaik.pki.store.certstore.CertStoreParameters;

public class DefaultDirectoryCertStoreParameters implements CertStoreParameters {

	protected final String id;
	protected final String rootDirectory;
	protected final boolean createNew;
	protected final boolean readOnly;

	/**
	 * @param rootDirectory
	 *            the directory holding one file per certificate
	 * @param createNew
	 *            create the directory if it is missing
	 * @param readOnly
	 *            refuse to store or remove certificates
	 */
	public DefaultDirectoryCertStoreParameters(String id, String rootDirectory, boolean createNew, boolean readOnly) {
		this.id = id;
		this.rootDirectory = rootDirectory;
		this.createNew = createNew;
		this.readOnly = readOnly;
	}

	public String getId() {
		return id;
	}

	public String getRootDirectory() {
		return rootDirectory;
	}

	public boolean isCreateNew() {
		return createNew;
	}

	public boolean isReadOnly() {
		return readOnly;
	}
}
