/*
 * Searches one configured LDAP server for certificates whose cn contains the query, stores matches
 * in the model's read-only LDAP certificate store and shows them under that server's node in the
 * model. The steps must run in order: setSearchQuery, then the pre-search, which opens the
 * directory context and builds the filter, then the search, which uses and closes that context,
 * then the post-search, which copies the results into the model. Meanwhile the server node shows
 * one placeholder entry with a progress or failure message, and each model change ends in
 * updateModel.
 */
package at.asit.cce.gui.controller.search;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.CertificateStoreProperties;
import at.asit.cce.api.certstore.StandardCertificateStoreProperties;
import at.asit.cce.api.certstore.controller.converters.CertificateStoreConverter;
import at.asit.cce.api.certstore.filters.GroupCertificateFilter;
import at.asit.cce.api.certstore.ldap.LdapParameters;
import at.asit.cce.api.certstore.ldap.LdapROCertificateStore;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.controller.events.UpdateGUIEvent;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.converter.IModelConverter;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateGroupModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.LdapCertificateStoreModel;
import at.asit.cce.gui.utils.CCEUtils;

import iaik.cms.IssuerAndSerialNumber;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.security.cert.CertificateException;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;

public class LDAPSearchHandler implements ISearchHandler {

	/**
	 * Assigned only in setSearchQuery, so that method must run before any step that can log,
	 * cleanUp included.
	 */
	protected Logger logger;
	protected LdapCertificateStoreModel ldapCertificateStoreModel;
	protected String searchQuery;
	protected LdapParameters ldapParameters;
	protected LdapROCertificateStore ldapROCertificateStore;
	/**
	 * ctx, filter and searchControls are set by the pre-search and consumed by the search step,
	 * which closes the context, so each search needs a new pre-search.
	 */
	protected DirContext ctx;
	protected String filter;
	protected SearchControls searchControls;

	public LDAPSearchHandler(LdapCertificateStoreModel ldapCertificateStoreModel, LdapParameters ldapParameters) {
		this.ldapCertificateStoreModel = ldapCertificateStoreModel;
		this.ldapParameters = ldapParameters;
	}

	@Override
	public synchronized void setSearchQuery(String searchQuery) {
		this.searchQuery = searchQuery;
		this.logger = Logger.getLogger(getClass());
	}

	@Override
	public synchronized void executeInterruptablePreSearch() throws SearchException {
		// Clears this server's earlier results from store and model and shows the progress
		// placeholder before the connection is attempted.
		initSearch(Messages.LDAPSearchHandler_0);
		String host = ldapParameters.getHost();
		int port = ldapParameters.getPort();
		String filterString = ldapParameters.getFilter();
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, "ldap://" + host + ":" + port);
		try {
			ctx = new InitialDirContext(env);

			// Escaping keeps query characters from acting as filter syntax: query a*b becomes
			// a\2ab and the filter cn=*a\2ab*, which matches cn values containing the literal text
			// a*b.
			String escapedQuery = escapeFilterValue(searchQuery);
			// The configured value NONE means no extra condition; any other value is ANDed with
			// the cn condition, so it must itself be a parenthesised filter, e.g.
			// (objectClass=person) gives (&(cn=*x*)(objectClass=person)).
			if (filterString.equals("NONE")) {
				filter = "cn=*" + escapedQuery + "*";
			} else {
				filter = "(&(cn=*" + escapedQuery + "*)" + filterString + ")";
			}
			// Searches the whole subtree, returning at most 20 entries and waiting at most 5000
			// milliseconds.
			searchControls = new SearchControls();
			searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			searchControls.setCountLimit(20);
			searchControls.setTimeLimit(5000);

		} catch (NamingException e) {
			logger.error("cannot search ldap store "+host+":"+port, e);
			initSearch(Messages.LDAPSearchHandler_1);
			throw new SearchException(e);
		}
		// The cast needs an LdapROCertificateStore; SearchHandlerFactory creates handlers only for
		// models whose store has exactly that class.
		ldapROCertificateStore = (LdapROCertificateStore)ldapCertificateStoreModel.getCertificateStore();

	}

	/**
	 * Escapes the characters with special meaning in an LDAP search filter value.
	 */
	protected static String escapeFilterValue(String value) {
		// Each backslash, asterisk, parenthesis and NUL becomes a backslash plus the character's
		// two hex digits, everything else is copied; backslash is escaped too because it starts
		// every escape. Example: (x) becomes \28x\29; null stays null and an empty string stays
		// empty.
		if (value == null) {
			return null;
		}
		StringBuilder escaped = new StringBuilder();
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\':
				escaped.append("\\5c");
				break;
			case '*':
				escaped.append("\\2a");
				break;
			case '(':
				escaped.append("\\28");
				break;
			case ')':
				escaped.append("\\29");
				break;
			case '\0':
				escaped.append("\\00");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}


	@Override

	public synchronized void executeNonInterruptableSearch() throws SearchException {
		// Declared outside the try so the finally block can close it.
		NamingEnumeration<SearchResult> answer = null;
		try {
		// The empty name searches from the context named by the provider URL, using the filter and
		// controls from the pre-search.
		answer = ctx.search("", filter, searchControls);

			X509Certificate certificate;
			SearchResult sr;
			
			Attributes as;
			byte[] certificateBytes;
			Attribute a;

			// Only one value of each entry's certificate attribute is read, and one entry that
			// fails to parse aborts the whole search through CertificateException.
			while ( answer.hasMoreElements()){

				sr = answer.next();

				// get attributes for this entry
				as = sr.getAttributes();

				// get binary attributes for user certificate
				a =  as.get("usercertificate;binary");
				// entries without a certificate attribute are skipped
				if (a == null)
					continue;
				// attribute to byte table
				certificateBytes = (byte[])a.get();
				// initialize certificate
				certificate = new X509Certificate(certificateBytes);
				// Certificates rejected by checkKeyUsage are dropped without a message.
				if (CertificateStoreConverter.checkKeyUsage(certificate.getKeyUsage())) {
					// A certificate already in the store keeps its properties; a new one gets
					// properties in the group "/" plus getHostAndPort(), its SHA fingerprint as a
					// string, its issuer and serial number, and is added to the store.
					CertificateStoreProperties properties = ldapROCertificateStore.getCertificateProperties(certificate);
					if (properties == null) {
						properties = new StandardCertificateStoreProperties(certificate, "/" + ldapParameters.getHostAndPort());
						properties.setCertificateHash(Util.toString(certificate.getFingerprintSHA(),""));
						properties.setCertificateIssuerAndSerial(new IssuerAndSerialNumber(certificate));
						ldapROCertificateStore.addCertificate(certificate, properties);
					}
					// Runs for new and known certificates alike, so a certificate the store
					// already held also gets this server's group and its CN as friendly name for
					// that group.
					properties.addGroup("/" + ldapParameters.getHostAndPort());
					properties.setFriendlyName(CCEUtils.getCN(certificate), "/" + ldapParameters.getHostAndPort());
				}
			} 
		} catch (NamingException e) {
			logger.error("Excecption while querying LDAP server " + ldapParameters.getHost() + ":" + ldapParameters.getPort(), e);
			// initSearch runs cleanUp first, so certificates this search already added to the
			// store are deleted again and only the failure entry remains.
			initSearch(Messages.LDAPSearchHandler_1);
			throw new SearchException(e);
		} catch (CertificateException e) {
			logger.error("Excecption while parsing certificate from LDAP server " + ldapParameters.getHost() + ":" + ldapParameters.getPort(), e);
			initSearch(Messages.LDAPSearchHandler_1);
			throw new SearchException(e);
		} catch (CertificateStoreException e) {
			logger.error("Exception while adding certs to certstore ", e);
			initSearch(Messages.LDAPSearchHandler_1);
			throw new SearchException(e);

		} finally {
			// The enumeration and then the context are closed whatever the outcome; close errors
			// are only logged so they do not replace the exception being thrown.
			try {
				if (answer != null)
					answer.close();
			} catch (NamingException e) {
				logger.error("Cannot close search results of LDAP server " + ldapParameters.getHost() + ":" + ldapParameters.getPort(), e);
			}
			try {
				if (ctx != null)
					ctx.close();
			} catch (NamingException e) {
				logger.error("Cannot close connection to LDAP server " + ldapParameters.getHost() + ":" + ldapParameters.getPort(), e);
			}
		}
	}



	@Override
	public synchronized void executeInterruptablePostSearch() throws SearchException {
		finishSearch();
        // Fully qualified because the imported CertificateStoreConverter is a different class;
        // this one turns the whole store into a model tree.
        IModelConverter converter = new at.asit.cce.gui.presenter.managers.common.converter.CertificateStoreConverter(ldapROCertificateStore,false);
		BasicModel newCertStore = converter.convertToModel();
		Vector<BasicModel> servers = ldapCertificateStoreModel.getChildren();
		// Walks every server node, not only this handler's, and appends the certificates of the
		// converted group whose name equals the node's name.
		for(BasicModel server: servers) {
			Vector<BasicModel> newCerts =  newCertStore.getChildWithName(server.getName(), CertificateGroupModel.class).getChildren();
			for(BasicModel newCert: newCerts) 
				server.addChild(newCert,false);
		}
		updateModel();
	}

	/**
	 * Removes all certificates from configured servers from the model,
	 * and initialize some elements for the user
	 * 
	 */
	@Override
	public synchronized void cleanUp() {
		// Fetched again so cleanUp also works when no pre-search has set the field.
		ldapROCertificateStore = (LdapROCertificateStore)ldapCertificateStoreModel.getCertificateStore();
		try {
			ldapROCertificateStore.deleteCertificate(new GroupCertificateFilter("/" + ldapParameters.getHostAndPort(), false));
		} catch (CertificateStoreException e) {
			// A failed delete is only logged, so the model node is still cleared below.
			logger.error("Cannot remove certs from ldap store: ", e);
		}
		Vector<BasicModel> servers = ldapCertificateStoreModel.getChildren();
		for(BasicModel server: servers) {
			if (server.getName().equals(ldapParameters.getHostAndPort()))
				server.removeAllChildren(false);
		}
		updateModel();
	}
	
	/**
	 * removes all former certificates,
	 * and adds a Model indicating the search.
	 */
	protected synchronized void initSearch(String message) {
	        cleanUp();
		// Called at the start of the pre-search and on every failure, so the failure message
		// replaces the progress message.
		Vector<BasicModel> servers = ldapCertificateStoreModel.getChildren();
		for(BasicModel server: servers) {
			if (server.getName().equals(ldapParameters.getHostAndPort())) {
				server.addChild(new CertificateModel(message),false);
			}
		}
		updateModel();
	}

	/**
	 * removes the dummys initialized by {@link #initSearch}, 
	 * to enable new entries
	 */
	protected synchronized void finishSearch() {
		// Clears the node, placeholder included, without touching the store, so the post-search
		// can rebuild it from the store.
		Vector<BasicModel> servers = ldapCertificateStoreModel.getChildren();
		for(BasicModel server: servers) {
			if (server.getName().equals(ldapParameters.getHostAndPort()))
				server.removeAllChildren(false);
		}
		updateModel();
	}

	protected synchronized void updateModel() {
		// asyncExec queues the work for the SWT UI thread and returns at once, so the runnable
		// reads the model as it stands when it runs, not when it was queued.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
            public void run() {
				ldapCertificateStoreModel.setExpanded(true, true);

				Vector<BasicModel> children = ldapCertificateStoreModel.getChildren();
				for (BasicModel basicModel : children) {
					basicModel.setExpanded(true, false);
				}

				// EventBus dispatches synchronously, so the UpdateGUIEvent listeners run on the UI
				// thread; only the root store model is listed for refresh.
				UpdateGUIEvent updateGUIEvent = new UpdateGUIEvent();
				Vector<BasicModel> updateObjects = new Vector<BasicModel>();
				updateObjects.add(ldapCertificateStoreModel);
				updateGUIEvent.setObjects2Update(updateObjects);
				EventBus.publishEvent(updateGUIEvent);
			}
		});
	}
}
