/*
 * Feeds the LDAP server table from a HashMap keyed by host-and-port strings. getElements stores
 * the viewer's input map and returns a new array of its values. The map is therefore null until
 * the viewer has requested elements, and later changes show only after a refresh.
 */
package at.asit.cce.gui.presenter.ldapservers;

import at.asit.cce.api.certstore.ldap.LdapParameters;

import java.util.HashMap;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class LdapServerContentProvider implements IStructuredContentProvider {
    protected HashMap<String, LdapParameters> ldapParameters;

    @Override
    public Object[] getElements(Object object) {
        // Unchecked cast: the input must be a HashMap of LdapParameters.
        this.ldapParameters = (HashMap<String, LdapParameters>) object;
        return this.ldapParameters.values().toArray(new LdapParameters[0]);
    }

    @Override
    public void inputChanged(Viewer arg0, Object arg1, Object arg2) {
    }

    @Override
    public void dispose() {
        // After disposal, callers get an empty map instead of the old input.
        this.ldapParameters = new HashMap<String, LdapParameters>();
    }

    /**
     * @return the ldapParameters
     */
    public HashMap<String, LdapParameters> getLdapParameters() {
        return this.ldapParameters;
    }

    /**
     * @param ldapParameters the ldapParameters to set
     */
    public void setLdapParameters(
            HashMap<String, LdapParameters> ldapParameters) {
        this.ldapParameters = ldapParameters;
    }
}
