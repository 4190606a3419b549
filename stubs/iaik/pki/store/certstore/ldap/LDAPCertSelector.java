// Stand-in for the IAIK library, written for this project from its callers.
package iaik.pki.store.certstore.ldap;

/**
 * Selects certificates in an LDAP directory; the project only names this type.
 */
public class LDAPCertSelector {
}
