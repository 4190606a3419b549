/*
 * Builds the search handlers for a certificate store model through a shared instance. An LDAP
 * store yields one LDAPSearchHandler per configured server, all sharing the same model, and any
 * other store yields an empty vector.
 */
package at.asit.cce.gui.controller.search;

import at.asit.cce.api.certstore.ROCertStore;
import at.asit.cce.api.certstore.ldap.LdapParameters;
import at.asit.cce.api.certstore.ldap.LdapROCertificateStore;
import at.asit.cce.api.certstore.ldap.LdapROCertificateStoreConfiguration;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.LdapCertificateStoreModel;

import java.util.HashMap;
import java.util.Vector;

public class SearchHandlerFactory {

	protected static SearchHandlerFactory searchHandlerFactory;

	public SearchHandlerFactory() {
	}
	
	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static SearchHandlerFactory getInstance() {
		if(searchHandlerFactory==null)
			searchHandlerFactory = new SearchHandlerFactory();
		return searchHandlerFactory;
	}

	/**
	 * Creates the search handlers for the given certificate store model.
	 * 
	 * @param certificateStoreModel
	 * @return one handler per configured LDAP server, or an empty vector
	 */
	public Vector<ISearchHandler> getSearchHandler(CertificateStoreModel certificateStoreModel) {
		ROCertStore roCertStore = certificateStoreModel.getCertificateStore();
		Vector<ISearchHandler> searchHandlers = new Vector<ISearchHandler>();

		// Compares class names exactly, so a subclass of LdapROCertificateStore gets no handlers;
		// when they match, the model must be an LdapCertificateStoreModel or the cast throws
		// ClassCastException.
		if (roCertStore.getClass().getName().equals(LdapROCertificateStore.class.getName())) {
			LdapROCertificateStoreConfiguration configuration = (LdapROCertificateStoreConfiguration) roCertStore.getConfiguration();
			LdapCertificateStoreModel ldapCertificateStoreModel = (LdapCertificateStoreModel)certificateStoreModel;
			HashMap<String,LdapParameters> ldapParametersSet = configuration.getLdapParameters();
			// Handler order follows HashMap iteration, which is unspecified.
			for (LdapParameters ldapParameters : ldapParametersSet.values()) {
				searchHandlers.add(new LDAPSearchHandler(ldapCertificateStoreModel, ldapParameters));
			}
			return searchHandlers;
		} else {
			return searchHandlers;
		}
	}
}
