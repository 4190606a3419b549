// Stand-in for the IAIK library, written for this project from its callers.
package iaik.pki.store.certstore;

import iaik.asn1.structures.Name;

/**
 * Selects the certificates whose subject is a given name.
 */
public class DefaultSubjectDNCertSelector {

	protected Name subjectDN;

	public DefaultSubjectDNCertSelector() {
	}

	public Name getSubjectDN() {
		return subjectDN;
	}
}
