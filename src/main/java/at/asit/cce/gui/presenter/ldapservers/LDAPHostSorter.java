/*
 * Orders LDAP server rows by comparing the host-and-port strings of two LdapParameters with
 * String.compareTo, so the order is lexicographic and case-sensitive. Every table element must be
 * an LdapParameters, or the casts throw.
 */
package at.asit.cce.gui.presenter.ldapservers;

import at.asit.cce.api.certstore.ldap.LdapParameters;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sort the ldap server by name in the table viewer
 *
 */
public class LDAPHostSorter extends ViewerSorter{
     @Override
     public int compare(final Viewer viewer, final Object e1, final Object e2) {
         LdapParameters ldapParameter1 = (LdapParameters) e1;
         LdapParameters ldapParamter2 = (LdapParameters) e2;
         return ldapParameter1.getHostAndPort().compareTo(ldapParamter2.getHostAndPort());
     }
}
