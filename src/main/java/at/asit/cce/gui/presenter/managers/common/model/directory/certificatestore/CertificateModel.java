/*
 * Leaf node wrapping one X.509 certificate and named from CCEUtils.getCN of that certificate.
 * Renaming the node stores the new name as the certificate's friendly name for the group it sits
 * in.
 */
package at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.CertificateStoreProperties;
import at.asit.cce.api.certstore.ROCertStore;
import at.asit.cce.api.certstore.RWCertStore;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.utils.CCEUtils;

import iaik.x509.X509Certificate;

public class CertificateModel extends BasicModel {
	private static final long serialVersionUID = -4625140893550361825L;

	protected X509Certificate x509Certificate;
	
	public CertificateModel() {
	}
    
	@Override
	public BasicModel clone() {
		// The clone shares the same certificate object, since only the reference is handed to the
		// setter.
		CertificateModel newCertificateModel = (CertificateModel) super.clone();
		newCertificateModel.setX509Certificate(this.x509Certificate);
		return newCertificateModel;
	}
	
	public CertificateModel(String name) {
		super(name);
	}

	public CertificateModel(X509Certificate x509Certificate) {
		super(CCEUtils.getCN(x509Certificate));
		this.x509Certificate = x509Certificate;
	}
	
	public X509Certificate getX509Certificate() {
		return x509Certificate;
	}

	public void setX509Certificate(X509Certificate certificate) {
		this.x509Certificate = certificate;
	}

	@Override
	public void setNameOfUnderlyingObject(String name) {
		ROCertStore roCertStore = ((CertificateStoreModel)this.getParentWithExactInstance(CertificateStoreModel.class, true)).getCertificateStore();
		if (roCertStore instanceof RWCertStore) {
			RWCertStore rwCertStore = (RWCertStore) roCertStore;
			try {
				CertificateStoreProperties properties = rwCertStore.getCertificateProperties(this.x509Certificate);
				if (this.parent != null) {
					// Friendly names are kept per group path, with the parent's full name as the
					// key, e.g. "" for a store whose own parent is not a directory model. The same
					// certificate can therefore carry different names in different groups. The
					// parent must be a CertificateStoreModel for the cast, and store failures are
					// only logged.
					properties.setFriendlyName(name,((CertificateStoreModel)this.getParent()).getFullName());
					rwCertStore.setProperties(this.x509Certificate, properties);
				}
			} catch (CertificateStoreException e) {
        		logger.error("cannot set certificate friendly name",e);
			}
		}
	}
}
