/*
 * Further subclass with no behaviour of its own. It inherits all store handling, and its named
 * constructor passes through the same constructor chain.
 */
package at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore;

public class LdapCertificateStoreModel extends ExternalCertificateStoreModel {

	private static final long serialVersionUID = 124526730824878282L;

	public LdapCertificateStoreModel() {
		
	}
	
	public LdapCertificateStoreModel(String name) {
		super(name);
	}
}
