/*
 * Plain named tree node adding nothing to BasicModel but its constructors. Because it is not a
 * GenericDirectoryModel, a directory placed below it starts the getFullName path.
 */
package at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;

public class CertificateStoreRootModel extends BasicModel {
	private static final long serialVersionUID = 1629356259330360393L;

	public CertificateStoreRootModel() {
	}

    public CertificateStoreRootModel(String name) {
		super(name);
	}
}
