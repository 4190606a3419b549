/*
 * Supplies table rows from a vector of XML store configurations and keeps that vector so
 * presenters can edit the list behind the table.
 */
package at.asit.cce.gui.presenter.recipentstoreconfig;

import at.asit.cce.api.certstore.xmldirectorycertstore.XMLCertificateStoreConfiguration;

import java.util.Vector;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class RecipientStoresContentProvider implements
		IStructuredContentProvider {
	protected Vector<XMLCertificateStoreConfiguration> certStoreConfigurations;

	public Object[] getElements(Object object) {
		// Each call re-reads the viewer's input, so after a refresh the field holds the vector
		// given to setInput; an input that is not a Vector fails the cast.
		certStoreConfigurations = (Vector<XMLCertificateStoreConfiguration>)object;
		return certStoreConfigurations.toArray(new XMLCertificateStoreConfiguration[0]);
	}
	
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// no op
	}

	public void dispose() {
		certStoreConfigurations  = new Vector<XMLCertificateStoreConfiguration>();
	}

	public Vector<XMLCertificateStoreConfiguration> getCertStoreConfigurations() {
		return certStoreConfigurations;
	}

	public void setCertStoreConfigurations(
			Vector<XMLCertificateStoreConfiguration> certStoreConfigurations) {
		this.certStoreConfigurations = certStoreConfigurations;
	}
}
