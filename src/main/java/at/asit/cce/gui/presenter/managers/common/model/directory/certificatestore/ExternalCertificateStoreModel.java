/*
 * Subclass of CertificateStoreModel that adds no behaviour. Its named constructor still goes
 * through the parent constructor that sets multipleObjectsWithSameName to false.
 */
package at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore;

public class ExternalCertificateStoreModel extends CertificateStoreModel {

	private static final long serialVersionUID = -2568526726579345386L;

	public ExternalCertificateStoreModel() {
		
	}
	
	public ExternalCertificateStoreModel(String name) {
		super(name);
	}
}
