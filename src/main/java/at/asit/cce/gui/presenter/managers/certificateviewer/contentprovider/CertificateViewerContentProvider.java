/*
 * Holds the tree model shown by the certificate viewer and replaces it each time a certificate is
 * displayed. Each certificate's model is built once by CertificateViewerConverter and cached by
 * certificate. Showing the same certificate again passes the cached model back to the converter,
 * which only refreshes its revocation branch.
 */
package at.asit.cce.gui.presenter.managers.certificateviewer.contentprovider;

import at.asit.cce.gui.presenter.managers.certificateviewer.converter.CertificateViewerConverter;
import at.asit.cce.gui.presenter.managers.common.contentprovider.BasicContentProvider;
import at.asit.cce.gui.presenter.managers.common.converter.IModelConverter;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreRootModel;

import iaik.x509.X509Certificate;

import java.util.HashMap;

/**
 * Content provider for the certificate viewer
 * 
 */
public class CertificateViewerContentProvider extends BasicContentProvider {
	/** Caches the converted models per certificate */
	protected HashMap<X509Certificate, BasicModel> cachedCertificates = new HashMap<X509Certificate, BasicModel>();

	/**
	 * Constructor for the CertificateViewerContentProvider.
	 */
	public CertificateViewerContentProvider() {
		// Until displayCertificate runs, the viewer shows an empty root model.
		treeContent = new CertificateStoreRootModel("CertViewerContentProvider");
	}

	/** {@inheritDoc} */
	@Override
	public void init() {
		// Only the flag is set; a second call returns without doing anything.
		if (initialized != true) {
			initialized = true;
		} else {
			return;
		}
	}

	/**
	 * @param certificate
	 *            the certificate to display
	 */
	public void displayCertificate(X509Certificate certificate) {
		BasicModel modelToShow = cachedCertificates.get(certificate);
		IModelConverter converter = null;
		// First display of a certificate builds the full tree and caches it for later calls.
		if(modelToShow == null && certificate != null) {
			converter = new CertificateViewerConverter(certificate);
			modelToShow = converter.convertToModel();
			cachedCertificates.put(certificate, modelToShow);
		} else {
			// A cached model is updated in place and returned by the converter, so the cache entry
			// stays current.
			if(modelToShow != null && certificate != null) {
				converter = new CertificateViewerConverter(modelToShow, certificate);
				modelToShow = converter.convertToModel();
			} else {
				// A null certificate yields a bare "Root node" with no children, which is not
				// cached.
				converter = new CertificateViewerConverter(null, null);
				modelToShow = converter.convertToModel();
			}
		}
		
		treeContent = modelToShow;
	}
}
