/*
 * Reads the CertStores section of the hierarchical configuration into two lists of certificate
 * stores, read-only and read-write, and edits that section in place. loadConfiguration lets the
 * superclass load first, then loadCertificateStores walks the parallel FriendlyName, Type,
 * Category, Locations and Access lists and passes each tuple to loadCertificateStore. That method
 * translates names and categories into message texts, rewrites locations, and builds a store
 * through CertificateStoreFactory. The editing methods find a store by its position in the
 * FriendlyName list using getCertStoreIndex, change it through "CertStore(n)" keys on
 * xmlConfiguration, and call writeConfiguration after a successful change.
 */
package at.asit.cce.gui.configuration;

import at.asit.cce.api.certstore.CertificateStoreFactory;
import at.asit.cce.api.certstore.ICertificateStoreConfiguration;
import at.asit.cce.api.certstore.ROCertStore;
import at.asit.cce.api.certstore.RWCertStore;
import at.asit.cce.api.certstore.ldap.LdapParameters;
import at.asit.cce.api.certstore.ldap.LdapROCertificateStore;
import at.asit.cce.api.certstore.ldap.LdapROCertificateStoreConfiguration;
import at.asit.cce.api.certstore.pkicertstore.PKICertStore;
import at.asit.cce.api.location.ILocation;
import at.asit.cce.api.location.LocationFactory;
import at.asit.cce.gui.language.Messages;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.log4j.Logger;

public class CCECertificateManagerConfig extends StandardSecurityManagerConfiguration {

	Logger logger = Logger.getLogger(this.getClass().getName());

	/**
	 * Stores whose Access is "RO" go into roCertificateManagers and stores whose Access is "RW" go
	 * into rwCertificateManagers; loadConfiguration replaces both vectors.
	 */
	Vector<ROCertStore> roCertificateManagers = new Vector<ROCertStore>();
	Vector<RWCertStore> rwCertificateManagers = new Vector<RWCertStore>();

	public CCECertificateManagerConfig(String configName) {
		super(configName);
	}

	/**
	 * Returns the field itself, so a caller sees the vector that the most recent loadConfiguration
	 * filled.
	 */
	public Vector<ROCertStore> getROCertificateManagers() {
		return this.roCertificateManagers;
	}

	public Vector<RWCertStore> getRWCertificateManagers() {
		return this.rwCertificateManagers;
	}

	/**
	 * New vectors are created before loading, so calling this again does not add the stores a
	 * second time; the stores are read only after the superclass load has finished.
	 */
	@Override
	public void loadConfiguration() throws SecurityManagerConfigurationException {
		this.roCertificateManagers = new Vector<ROCertStore>();
		this.rwCertificateManagers = new Vector<RWCertStore>();
		super.loadConfiguration();
		this.loadCertificateStores();
	}

	/**
	 * @throws SecurityManagerConfigurationException
	 *             if any value within the configuration is missing, contains
	 *             invalid values or a value cannot be used to initialise a security manager
	 */
	public void loadCertificateStores() throws SecurityManagerConfigurationException {
		this.logger.debug("Loading Certificate Stores");
		HierarchicalConfiguration certStoresConfiguration = null;
		List certificateStoresFriendlyName = null;
		List certificateStoresType = null;
		List certificateStoresCategory = null;
		List certificateStoresLocation = null;
		List certificateStoresAccess = null;

		try {
			// configurationAt throws IllegalArgumentException unless the key selects exactly one
			// node, so a missing or repeated CertStores element ends up as a
			// SecurityManagerConfigurationException.
			certStoresConfiguration = this.getConfiguration().configurationAt("CertStores");
			certificateStoresFriendlyName = certStoresConfiguration.getList("CertStore.FriendlyName");
			certificateStoresType = certStoresConfiguration.getList("CertStore.Type");
			certificateStoresCategory = certStoresConfiguration.getList("CertStore.Category");
			// configurationsAt returns one sub-configuration per Locations element, not plain
			// values, which is why each item is cast to HierarchicalConfiguration below.
			certificateStoresLocation = certStoresConfiguration.configurationsAt("CertStore.Locations");
			certificateStoresAccess = certStoresConfiguration.getList("CertStore.Access");
		} catch (IllegalArgumentException exception) {
			this.logger.info("Error while loading readonly certificate stores.", exception);
			throw new SecurityManagerConfigurationException();
		}

		if (certificateStoresAccess == null) {
			this.logger.info("Could not fina any certificate stores in configuration");
			throw new SecurityManagerConfigurationException();
		}

		if (certificateStoresAccess != null) {
			Iterator certificateStoresFriendlyNameIterator = certificateStoresFriendlyName.iterator();
			Iterator certificateStoresTypeIterator = certificateStoresType.iterator();
			Iterator certificateStoresCategoryIterator = certificateStoresCategory.iterator();
			Iterator certificateStoresLocationIterator = certificateStoresLocation.iterator();
			Iterator certificateStoresAccessIterator = certificateStoresAccess.iterator();

			boolean finished = false;

			// Entries are paired by position: the n-th FriendlyName goes with the n-th Type,
			// Category and Access, and the loop stops as soon as any of these four lists runs out.
			while (!finished) {
				if (certificateStoresFriendlyNameIterator.hasNext() && certificateStoresTypeIterator.hasNext()
						&& certificateStoresAccessIterator.hasNext() && certificateStoresCategoryIterator.hasNext()) {
					String friendlyName = (String) certificateStoresFriendlyNameIterator.next();
					String type = (String) certificateStoresTypeIterator.next();
					String category = (String) certificateStoresCategoryIterator.next();
					Vector<String> locationVector = new Vector<String>();
					// Locations is not required, so once no Locations element remains, the store
					// receives an empty location vector.
					if (certificateStoresLocationIterator.hasNext()) {
						HierarchicalConfiguration locations = (HierarchicalConfiguration) certificateStoresLocationIterator.next();
						List locationList = locations.getList("Location");
						Iterator locationsIterator = locationList.iterator();

						while (locationsIterator.hasNext()) {
							String location = (String) locationsIterator.next();
							locationVector.add(location);
						}

					}
					String access = (String) certificateStoresAccessIterator.next();

					ROCertStore loadedROCertStore = this.loadCertificateStore(friendlyName, type, category, locationVector, access);
					// The cast holds because loadCertificateStore builds RW stores with
					// getRWCertificateStore.
					if ("RW".equals(access)) {
						RWCertStore loadedRWCertStore = (RWCertStore) loadedROCertStore;
						this.rwCertificateManagers.add(loadedRWCertStore);
					} else {
						this.roCertificateManagers.add(loadedROCertStore);
					}

				} else {
					finished = true;
				}
			}
		}
	}

	/**
	 * The location "default" is rewritten only for an XMLDirectoryRWCertificateStore carrying the
	 * translated internal store name, because loadCertificateStore calls this after
	 * translateFriendlyName. For example, with base directory /home/u/.cce the result is
	 * /home/u/.cce/certstores/CCECertStore/certstore.xml.
	 */
	protected String convertLocation(String location, String friendlyName, String type) {
		String newLocation = location;
		if ("default".equals(location) && "XMLDirectoryRWCertificateStore".equals(type)
				&& friendlyName.equals(Messages.CCECertificateManagerConfig_0)) {
			newLocation = super.getBaseDirectory().getAbsolutePath() + "/certstores/CCECertStore/certstore.xml";
		}
		return newLocation;
	}

	/**
	 * Returns false if the friendly name already exists or the write fails. Only the base location
	 * is stored, and the type is stored as the class's simple name so that the factory can rebuild
	 * the store on the next load.
	 */
	public boolean addCertificateStore(ROCertStore roCertStore, boolean readAndWrite) {
		ICertificateStoreConfiguration configuration = roCertStore.getConfiguration();
		String friendlyName = configuration.getFriendlyName();
		String category = configuration.getCategory();
		ILocation location = configuration.getBaseLocation();
		int cerstoreIndex = this.getCertStoreIndex(friendlyName);
		if (cerstoreIndex >= 0) {
			return false;
		}

		HierarchicalConfiguration certStoresConfiguration = this.xmlConfiguration.configurationAt("CertStores");

		// Index -1 makes addProperty create a new CertStore element; the following keys have no
		// index and so attach to that most recently added element.
		certStoresConfiguration.addProperty("CertStore(-1).FriendlyName", friendlyName);
		certStoresConfiguration.addProperty("CertStore.Type", roCertStore.getClass().getSimpleName());
		certStoresConfiguration.addProperty("CertStore.Category", category);
		certStoresConfiguration.addProperty("CertStore.Locations.Location", location.getRawLocation());

		if (readAndWrite) {
			certStoresConfiguration.addProperty("CertStore.Access", "RW");
		} else {
			certStoresConfiguration.addProperty("CertStore.Access", "RO");
		}

		try {
			this.writeConfiguration();
		} catch (SecurityManagerConfigurationException e) {
			this.logger.error("Cannot write configuration", e);
			return false;
		}

		return true;
	}

	/**
	 * If the name is not found, this falls back to the first store whose name matches the pattern
	 * in getCertStoreIndexOldDefaultConf. Returns false only when neither lookup finds a store or
	 * the write fails.
	 */
	public boolean removeCertificateStore(String friendlyName) {
		int certStoreIndex = this.getCertStoreIndex(friendlyName);
		if (certStoreIndex < 0) {
			certStoreIndex = this.getCertStoreIndexOldDefaultConf();
			if (certStoreIndex < 0) {
				return false;
			}
		}

		HierarchicalConfiguration certStoresConfiguration = this.xmlConfiguration.configurationAt("CertStores");

		certStoresConfiguration.clearProperty("CertStore(" + certStoreIndex + ").FriendlyName");
		certStoresConfiguration.clearProperty("CertStore(" + certStoreIndex + ").Type");
		certStoresConfiguration.clearProperty("CertStore(" + certStoreIndex + ").Category");
		certStoresConfiguration.clearProperty("CertStore(" + certStoreIndex + ").Locations");
		certStoresConfiguration.clearProperty("CertStore(" + certStoreIndex + ").Locations.Location");
		certStoresConfiguration.clearProperty("CertStore(" + certStoreIndex + ").Access");
		// The child keys are cleared first, and then the CertStore node itself, so that the
		// positions used by getCertStoreIndex stay aligned with the remaining stores.
		certStoresConfiguration.clearProperty("CertStore(" + certStoreIndex + ")");

		try {
			this.writeConfiguration();
		} catch (SecurityManagerConfigurationException e) {
			this.logger.error("Cannot write configuration", e);
			return false;
		}

		return true;
	}

	/**
	 * Only the name, the category and the location are rewritten; Type and Access stay as they
	 * are. setProperty on Locations.Location replaces all existing locations with the single base
	 * location. Returns false if oldFriendlyName is unknown or the write fails.
	 */
	public boolean changeCertificateStore(String oldFriendlyName, ICertificateStoreConfiguration configuration) {
		String friendlyName = configuration.getFriendlyName();
		String category = configuration.getCategory();
		ILocation location = configuration.getBaseLocation();

		int certStoreIndex;
		HierarchicalConfiguration certStoresConfiguration = this.xmlConfiguration.configurationAt("CertStores");
		certStoreIndex = this.getCertStoreIndex(oldFriendlyName);
		if (certStoreIndex >= 0) {
			certStoresConfiguration.setProperty("CertStore(" + certStoreIndex + ").FriendlyName", friendlyName);
			certStoresConfiguration.setProperty("CertStore(" + certStoreIndex + ").Category", category);
			certStoresConfiguration.setProperty("CertStore(" + certStoreIndex + ").Locations.Location",
					location.getRawLocation());
			try {
				this.writeConfiguration();
			} catch (SecurityManagerConfigurationException e) {
				this.logger.error("Cannot write configuration", e);
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the zero-based position of the first store with an equal name, or -10 when there is
	 * none; callers only test for a negative value. Duplicate names therefore always resolve to
	 * the first of them.
	 */
	public int getCertStoreIndex(String friendlyNameOfCertStore) {
		HierarchicalConfiguration certStoresConfiguration = this.xmlConfiguration.configurationAt("CertStores");
		List certificateStoresFriendlyName = certStoresConfiguration.getList("CertStore.FriendlyName");
		Iterator certificateStoresFriendlyNameIterator = certificateStoresFriendlyName.iterator();
		int certStoreIndex = 0;
		while (certificateStoresFriendlyNameIterator.hasNext()) {
			String friendlyName = (String) certificateStoresFriendlyNameIterator.next();
			if (friendlyName.equals(friendlyNameOfCertStore)) {
				return certStoreIndex;
			}
			certStoreIndex++;
		}
		return -10;
	}

	/**
	 * Same scan as getCertStoreIndex, but it matches names against a regular expression in which
	 * ".+" stands for one or more characters between the fixed parts.
	 */
	public int getCertStoreIndexOldDefaultConf() {
		HierarchicalConfiguration certStoresConfiguration = this.xmlConfiguration.configurationAt("CertStores");
		List certificateStoresFriendlyName = certStoresConfiguration.getList("CertStore.FriendlyName");
		Iterator certificateStoresFriendlyNameIterator = certificateStoresFriendlyName.iterator();
		int certStoreIndex = 0;
		while (certificateStoresFriendlyNameIterator.hasNext()) {
			String friendlyName = (String) certificateStoresFriendlyNameIterator.next();
			if (friendlyName.matches("Bitte den Namen.+ndern")) {
				return certStoreIndex;
			}
			certStoreIndex++;
		}
		return -10;
	}

	/**
	 * Returns the zero-based position of the first Location equal to the given string within the
	 * named store, or -10 when there is none.
	 */
	protected int getLocationIndex(String friendlyNameOfCertStore, String location) {
		int certStoreIndex = this.getCertStoreIndex(friendlyNameOfCertStore);
		HierarchicalConfiguration certStoresConfiguration = this.xmlConfiguration.configurationAt("CertStores");
		List locationList = certStoresConfiguration.getList("CertStore(" + certStoreIndex + ").Locations.Location");
		Iterator locationIterator = locationList.iterator();
		int locationIndex = 0;
		while (locationIterator.hasNext()) {
			String tempLocation = (String) locationIterator.next();
			if (tempLocation.equals(location)) {
				return locationIndex;
			}
			locationIndex++;
		}
		return -10;
	}

	/**
	 * Unlike the store-level methods, a failed write here propagates as
	 * SecurityManagerConfigurationException instead of returning false. Both the store and the
	 * location must exist for anything to be removed.
	 */
	public boolean removeLocation(String friendlyNameOfCertStore, String locationToBeRemoved)
			throws SecurityManagerConfigurationException {
		HierarchicalConfiguration certStoresConfiguration = this.xmlConfiguration.configurationAt("CertStores");

		int certStoreIndex = this.getCertStoreIndex(friendlyNameOfCertStore);
		int locationIndex = this.getLocationIndex(friendlyNameOfCertStore, locationToBeRemoved);

		if (certStoreIndex >= 0 && locationIndex >= 0) {
			certStoresConfiguration.clearProperty("CertStore(" + certStoreIndex + ").Locations.Location(" + locationIndex + ")");
			this.writeConfiguration();
			return true;
		}

		return false;
	}

	/**
	 * Replaces only the single Location at the found position, leaving the store's other locations
	 * untouched.
	 */
	public boolean changeLocation(String friendlyNameOfCertStore, String locationToBeChanged, String newLocation)
			throws SecurityManagerConfigurationException {
		HierarchicalConfiguration certStoresConfiguration = this.xmlConfiguration.configurationAt("CertStores");

		int certStoreIndex = this.getCertStoreIndex(friendlyNameOfCertStore);
		int locationIndex = this.getLocationIndex(friendlyNameOfCertStore, locationToBeChanged);

		if (certStoreIndex >= 0 && locationIndex >= 0) {
			certStoresConfiguration.setProperty("CertStore(" + certStoreIndex + ").Locations.Location(" + locationIndex + ")",
					newLocation);
			this.writeConfiguration();
			return true;
		}
		return false;

	}

	/**
	 * Appends one more Location to the existing store; returns false if no store has that name.
	 */
	public boolean addLocation(String friendlyNameOfCertStore, String newLocation)
			throws SecurityManagerConfigurationException {
		HierarchicalConfiguration certStoresConfiguration = this.xmlConfiguration.configurationAt("CertStores");
		int certStoreIndex = this.getCertStoreIndex(friendlyNameOfCertStore);
		if (certStoreIndex >= 0) {
			certStoresConfiguration.addProperty("CertStore(" + certStoreIndex + ").Locations.Location", newLocation);
			this.writeConfiguration();
			return true;
		}

		return false;
	}

	/**
	 * Maps the configured names of built-in stores to message texts; any other name is returned
	 * unchanged.
	 */
	protected String translateFriendlyName(String friendlyName) {
		if (CCEConfig.CCEMAINCONFIG.getInternalCertificateStoreName().equals(friendlyName)) {
			return Messages.CCECertificateManagerConfig_0;
		}
		if (CCEConfig.CCEMAINCONFIG.getInternalKeyStoreName().equals(friendlyName)) {
			return Messages.CCECertificateManagerConfig_1;
		}
		if (CCEConfig.CCEMAINCONFIG.getSmartcardName().equals(friendlyName)) {
			return Messages.CCECertificateManagerConfig_2;
		}
		if (CCEConfig.CCEMAINCONFIG.getLDAPName().equals(friendlyName)) {
			return Messages.CCECertificateManagerConfig_5;
		}
		return friendlyName;
	}

	/**
	 * Maps the configured local and external category names to message texts; any other category
	 * is returned unchanged.
	 */
	protected String translateCategory(String category) {
		if (CCEConfig.CCEMAINCONFIG.getLocalCategory().equals(category)) {
			return Messages.CCECertificateManagerConfig_3;
		}
		if (CCEConfig.CCEMAINCONFIG.getExternalCategory().equals(category)) {
			return Messages.CCECertificateManagerConfig_4;
		}
		return category;
	}

	/**
	 * Access must be exactly "RO" or "RW"; any other value fails before the factory is called.
	 * Every other failure inside the try block is also reported as
	 * CCECertifiateManagerConfigException.
	 */
	protected ROCertStore loadCertificateStore(String friendlyName, String type, String category,
			Vector<String> locations, String access)
			throws CCECertifiateManagerConfigException {
		this.logger.debug("Loading CertificateStore with name: " + friendlyName);

		if (!"RO".equals(access) && !"RW".equals(access)) {
			this.logger.error("invalid access type" + access);
			throw new CCECertifiateManagerConfigException();
		} else {
			this.logger.debug("Type=" + type);
			this.logger.debug("Category=" + category);
			this.logger.debug("FriendlyName=" + friendlyName);
			this.logger.debug("Access=" + access);
		}
		friendlyName = this.translateFriendlyName(friendlyName);
		Vector<String> newLocations = new Vector<String>();
		Enumeration<String> locationEnumeration = locations.elements();
		while (locationEnumeration.hasMoreElements()) {
			String location = locationEnumeration.nextElement();
			String newLocation = this.convertLocation(location, friendlyName, type);
			newLocations.add(newLocation);
			this.logger.debug("Location=" + newLocation);
		}

		CertificateStoreFactory certStoreFactory = CertificateStoreFactory.getInstance();
		try {
			ROCertStore roCertStore = null;

			if ("RO".equals(access)) {
				roCertStore = certStoreFactory.getROCertificateStore(type);
			} else {
				roCertStore = certStoreFactory.getRWCertificateStore(type);
			}

			ICertificateStoreConfiguration configuration = certStoreFactory.getCertificateStoreConfiguration(type);

			if (roCertStore instanceof LdapROCertificateStore) {
				for (String location : newLocations) {
					// LDAP locations have the form host:port:filter, with semicolons standing in
					// for commas in the filter. For example, "h:389:cn=a;o=b" yields host "h",
					// port 389 and filter "cn=a,o=b". A missing token or a non-numeric port
					// throws, and the catch below turns that into the config exception.
					location = location.replace(";", ",");
					StringTokenizer tokenizer = new StringTokenizer(location, ":");

					String host = tokenizer.nextToken();
					String port = tokenizer.nextToken();
					String filter = tokenizer.nextToken();

					LdapParameters ldapParameters = new LdapParameters();
					ldapParameters.setHost(host);
					ldapParameters.setPort(new Integer(port));
					ldapParameters.setFilter(filter);

					LdapROCertificateStoreConfiguration ldapROCertificateStoreConfiguration = (LdapROCertificateStoreConfiguration) configuration;
					ldapROCertificateStoreConfiguration.addLdapParameters(ldapParameters);
				}
				// For LDAP stores the added LdapParameters carry the locations, so no base
				// location is set.
				configuration.setBaseLocation(null);
			} else if (roCertStore instanceof PKICertStore) {
				PKICertStore pkiCertStore = (PKICertStore) roCertStore;
				// A PKI store is wired and initialised only when a revocation checker is
				// configured, and its configured locations are not used.
				if (CCEConfig.CCEMAINCONFIG.getRevocationChecker() != null) {
					pkiCertStore.setCertStore(
							CCEConfig.CCEMAINCONFIG.getRevocationChecker().getCertStore());
					pkiCertStore.setTrustStore(
							CCEConfig.CCEMAINCONFIG.getRevocationChecker().getTrustStore());
					pkiCertStore.init();
					CCEConfig.CCEMAINCONFIG.setPkiCertStore(pkiCertStore);
				}
			} else {
				// All other types use only the first location; if there are no locations,
				// elementAt throws and the catch turns this into the config exception.
				ILocation location = LocationFactory.getInstance().getLocation(newLocations.elementAt(0));

				configuration.setBaseLocation(location);
			}

			roCertStore.setConfiguration(configuration);

			configuration.setFriendlyName(friendlyName);
			// The internal store, recognised by its translated name, is placed in the "default"
			// group.
			if (Messages.CCECertificateManagerConfig_0.equals(friendlyName)) {
				configuration.addGroup("default");
			}
			category = this.translateCategory(category);
			configuration.setCategory(category);

			return roCertStore;
		} catch (Throwable exception) {
			this.logger.debug("Error while loading certificate store", exception);
			throw new CCECertifiateManagerConfigException();
		}
	}

}
