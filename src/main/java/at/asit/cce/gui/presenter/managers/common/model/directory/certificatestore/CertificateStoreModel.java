/*
 * Directory node for a certificate store that maps tree edits onto the store. Adding, removing and
 * expanding nodes are forwarded to the RWCertStore found for this node, and adds and removes are
 * committed at once. Group nodes hold no store of their own and reach it through their parents.
 * Add and remove report false for read-only stores or failed store calls.
 */
package at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.ROCertStore;
import at.asit.cce.api.certstore.RWCertStore;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.GenericDirectoryModel;
import at.asit.cce.gui.utils.CertificateStoreUtils;

public class CertificateStoreModel extends GenericDirectoryModel {
	private static final long serialVersionUID = -5908419701411262329L;
	
	/**
	 * Transient, so it is not serialized and is null after deserialization until
	 * setCertificateStore is called again.
	 */
	protected transient ROCertStore certStore;

    public CertificateStoreModel() {
	}
    
	public CertificateStoreModel(String name) {
		super(name);
		this.multipleObjectsWithSameName = false;
	}
	
	@Override
	public BasicModel clone() {
		CertificateStoreModel newCertificateStoreModel = (CertificateStoreModel) super.clone();
		// The clone points at the same store object rather than a copy.
		newCertificateStoreModel.setCertificateStore(this.certStore);
		return newCertificateStoreModel;
	}
	
	public ROCertStore getCertificateStore() {
		// groups use the store of their parent
		if (this.getClass() == CertificateGroupModel.class) {
			if (this.getParent() != null) {
				return ((CertificateStoreModel) this.getParent()).getCertificateStore();
			}
			else
			{
				return null;
			}
		}
		else {
			return certStore;
		}
	}

	public void setCertificateStore(ROCertStore certStore) {
		this.certStore = certStore;
	}
	
	@Override
	protected boolean addToUnderlyingObject(BasicModel model) {
		CertificateStoreModel certificateStoreModel = (CertificateStoreModel)this.getParentWithExactInstance(CertificateStoreModel.class, true);
		ROCertStore roCertStore = certificateStoreModel.getCertificateStore();
		if (roCertStore instanceof RWCertStore) {
			RWCertStore rwCertStore = (RWCertStore) roCertStore;
			try {
				// The model is placed under this node's full name, e.g. group A/B, and the change
				// is committed right away.
				CertificateStoreUtils.addModel(rwCertStore, model, getFullName(), true);
				rwCertStore.commit();
			} catch (CertificateStoreException e) {
				// Failed to add the certificate or group
				if (model instanceof CertificateModel) {
					logger.error("Cannot add certificate: " + ((CertificateModel) model).getX509Certificate() + " to certstore " + rwCertStore.getConfiguration().getFriendlyName());	
				}
				else if (model instanceof CertificateGroupModel){
					logger.error("Cannot add group: " + ((CertificateGroupModel) model).getName() + " to certstore " + rwCertStore.getConfiguration().getFriendlyName());
				}
				// A failure in either adding or committing is logged according to the model's kind
				// and reported as false.
				return false;
			}
			return true;
		}
		else {
			return false;
		}
	}
	
	@Override
	protected boolean removeFromUnderlyingObject(BasicModel model) {
		if (model instanceof CertificateModel) {
			// Remove the certificate
			ROCertStore certStore = getCertificateStore();
			if (certStore instanceof RWCertStore) {
				RWCertStore rwCertStore = (RWCertStore) certStore;
				CertificateStoreUtils.removeCertificate(rwCertStore, (CertificateModel) model);
				try {
					rwCertStore.commit();
				} catch (CertificateStoreException e) {
					// commit failed, we cannot remove the certificate in the internal structure
					logger.error("Cannot commit cerstore: "+rwCertStore.getConfiguration().getFriendlyName());
					return false;
				}
				return true;
			}
			else {
				return false;
			}
		}
		else if (model instanceof CertificateGroupModel) {
			ROCertStore certStore = getCertificateStore();
			if (certStore instanceof RWCertStore) {
				RWCertStore rwCertStore = (RWCertStore) certStore;
				CertificateStoreUtils.removeGroup(rwCertStore, (CertificateGroupModel) model);
				try {
					rwCertStore.commit();
				} catch (CertificateStoreException e) {
					// commit failed, we cannot remove the group in the internal structure
					logger.error("Cannot commit cerstore: "+rwCertStore.getConfiguration().getFriendlyName());
					return false;
				}
				return true;
			}
			else {
				return false;
			}
		}
		// Models other than certificates and groups are never forwarded and always report false.
		return false;
	}

	@Override
	protected void setExpandedStateOfUnderlyingObject(boolean expanded) {
		BasicModel parentModel = getParentWithExactInstance(CertificateStoreModel.class, true);
		ROCertStore roCertStore = null;
		if (parentModel != null) {
			roCertStore = ((CertificateStoreModel)parentModel).getCertificateStore();
		}
		else {
			// Without a store-model parent, this node's own store field is used.
			roCertStore = this.certStore;
		}
		
		if (roCertStore instanceof RWCertStore) {
			RWCertStore rwCertStore = (RWCertStore) roCertStore;
			if (this instanceof CertificateGroupModel) {
				// Groups keep their expanded flag per full path, while the store node sets a
				// single flag on its configuration; nothing is committed here.
				rwCertStore.getConfiguration().setExpanded(this.getFullName(),expanded);
			} else {
				rwCertStore.getConfiguration().setExpanded(expanded);
			}
		}

	}
}
