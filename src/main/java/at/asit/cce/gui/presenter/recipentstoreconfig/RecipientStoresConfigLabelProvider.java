/*
 * Supplies the cells of the recipient store table from the XMLCertificateStoreConfiguration of
 * each row: its friendly name and the raw text of its base location, with no images.
 */
package at.asit.cce.gui.presenter.recipentstoreconfig;

import at.asit.cce.api.certstore.xmldirectorycertstore.XMLCertificateStoreConfiguration;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider of the recipient store table: column 0 the friendly name, column 1 the location.
 */
public class RecipientStoresConfigLabelProvider extends LabelProvider implements ITableLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		// Each row element must be an XMLCertificateStoreConfiguration, or the cast throws
		// ClassCastException.
		XMLCertificateStoreConfiguration configuration = (XMLCertificateStoreConfiguration) element;
		switch (columnIndex) {
		case 0:
			return configuration.getFriendlyName();
		case 1:
			return configuration.getBaseLocation().getRawLocation();
		default:
			// Any column past 1 gets no text.
			return null;
		}
	}
}
