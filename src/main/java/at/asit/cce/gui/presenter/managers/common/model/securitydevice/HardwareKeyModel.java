/*
 * Tree node for a key held on a security device, built either from a display name or from an X.509
 * certificate; both constructors hand off to CertificateModel.
 */
package at.asit.cce.gui.presenter.managers.common.model.securitydevice;

import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateModel;

import iaik.x509.X509Certificate;

public class HardwareKeyModel extends CertificateModel {

	private static final long serialVersionUID = -8613801146200558709L;

	/**
	 * The default constructor
	 * 
	 * @param name
	 *            The name for this key
	 */
	public HardwareKeyModel(String name) {
		super(name);
	}

	public HardwareKeyModel(X509Certificate cert) {
		super(cert);
	}
}
