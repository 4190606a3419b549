/*
 * Sorts the rows of a JFace viewer by the friendly names of certificate store configurations,
 * using case-sensitive String.compareTo, so "Zeta" sorts before "alpha".
 */
package at.asit.cce.gui.presenter.recipentstoreconfig;

import at.asit.cce.api.certstore.xmldirectorycertstore.XMLCertificateStoreConfiguration;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Recipient stores sorter class.
 */
public class RecipientStoresSorter extends ViewerSorter
{
	@Override
	public int compare(Viewer viewer, Object e1, Object e2) 
	{
		// Any element that is not an XMLCertificateStoreConfiguration throws ClassCastException.
		XMLCertificateStoreConfiguration pe1 = (XMLCertificateStoreConfiguration) e1;
		XMLCertificateStoreConfiguration pe2 = (XMLCertificateStoreConfiguration) e2;
		return pe1.getFriendlyName().compareTo(pe2.getFriendlyName());		
	}
}
