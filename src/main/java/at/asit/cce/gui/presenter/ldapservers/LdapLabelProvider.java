/*
 * Supplies the text of each cell of the LDAP server table from the LdapParameters object of that
 * row, with no images.
 */
package at.asit.cce.gui.presenter.ldapservers;

import at.asit.cce.api.certstore.ldap.LdapParameters;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider of the LDAP server table: column 0 the host, column 1 the port.
 */
public class LdapLabelProvider extends LabelProvider implements ITableLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		// Each row element must be an LdapParameters, or the cast throws ClassCastException.
		LdapParameters ldapParameter = (LdapParameters) element;
		switch (columnIndex) {
		case 0:
			return ldapParameter.getHost();
		case 1:
			// The int port becomes its decimal text, e.g. 389 gives "389".
			return String.valueOf(ldapParameter.getPort());
		default:
			// Columns other than 0 and 1 get no text.
			return null;
		}
	}
}
