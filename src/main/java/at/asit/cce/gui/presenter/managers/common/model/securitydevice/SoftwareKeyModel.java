/*
 * Key model for a software key-store entry that adds a transient CCEKeyAndCertificate to the
 * certificate-based key model; ReadAndWriteSecurityDeviceModel reads it to add the key to, or
 * remove it from, the device.
 */
package at.asit.cce.gui.presenter.managers.common.model.securitydevice;

import at.asit.cce.api.securitydevice.software.CCEKeyAndCertificate;

import iaik.x509.X509Certificate;

public class SoftwareKeyModel extends HardwareKeyModel {

	private static final long serialVersionUID = -2100672284621271604L;
	protected transient CCEKeyAndCertificate cceKeyAndCertificate;

	/**
	 * The default constructor for a SoftwareKeyModel
	 * 
	 * @param name
	 *            The name for this key
	 */
	public SoftwareKeyModel(String name) {
		super(name);
	}

	public SoftwareKeyModel(X509Certificate cert) {
		super(cert);
	}

	public SoftwareKeyModel(CCEKeyAndCertificate cceKey) {
		// The node shows the first certificate of the chain; an empty chain throws
		// ArrayIndexOutOfBoundsException.
		super(cceKey.getCertificateChain()[0]);
		this.cceKeyAndCertificate = cceKey;
	}

	public CCEKeyAndCertificate getCceKeyAndCertificate() {
		return cceKeyAndCertificate;
	}

	public void setCceKeyAndCertificate(CCEKeyAndCertificate cceKeyAndCertificate) {
		this.cceKeyAndCertificate = cceKeyAndCertificate;
	}

}
