package at.asit.cce.gui.configuration;

import at.asit.cce.api.encryption.EncryptionContainer;
import at.asit.cce.api.encryption.FileEncryptionException;
import at.asit.cce.api.encryption.smimecontainer.SmimeContainer;
import at.asit.cce.api.securitydevice.ISecurityDevice;
import at.asit.cce.api.securitydevice.SecurityDeviceException;
import at.asit.cce.api.securitydevice.SecurityDeviceFactory;
import at.asit.cce.api.securitydevice.mocca.APDUCitizenCard;
import at.asit.cce.api.securitydevice.software.SoftwareKeyStore;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.tools.PasswordUnlockerPresenter;
import at.asit.cce.gui.presenter.tools.PasswordUnlockerView;

import iaik.utils.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.log4j.Logger;

/**
 * 
 * This class provides access to configuration of the security devices.
 */

public class CCESecurityDeviceManagerConfig extends StandardSecurityManagerConfiguration {

	Logger logger = Logger.getLogger(getClass().getName());
	// the securitydevices that we have in our configuration
	Vector<ISecurityDevice> rwSecurityDevices = new Vector<ISecurityDevice>();

	/**
	 * Default constructor
	 * 
	 * @param configName
	 */
	public CCESecurityDeviceManagerConfig(final String configName) {
		super(configName);
	}

	/**
	 * Get the security devices that are loaded.
	 * 
	 * @return a vector filled with {@link ISecurityDevice}s
	 */
	public Vector<ISecurityDevice> getSecurityDevices() {
		// Returns the live vector, not a copy. loadSecurityDevices clears and refills it.
		return rwSecurityDevices;
	}

	// Translate system friendlynames if necessary
	protected String translateFriendlyName(final String friendlyName) {
		// Stored system names are mapped to localized display texts from Messages. Any other name,
		// including null, is returned unchanged.
		if (CCEConfig.CCEMAINCONFIG.getInternalCertificateStoreName().equals(
				friendlyName)) {
			return Messages.CCECertificateManagerConfig_0;
		} else if (CCEConfig.CCEMAINCONFIG.getInternalKeyStoreName().equals(
				friendlyName)) {
			return Messages.CCECertificateManagerConfig_1;
		} else if (CCEConfig.CCEMAINCONFIG.getSmartcardName().equals(
				friendlyName)) {
			return Messages.CCECertificateManagerConfig_2;
		}
		return friendlyName;
	}

	/**
	 * Adds a given SecurityDevice to the configuration
	 * 
	 * @param securityDevice
	 *            the security device
	 * @throws SecurityManagerConfigurationException
	 */
	public void addSecurityDevice(final ISecurityDevice securityDevice) throws SecurityManagerConfigurationException {
		// Save securitydevices in system configuration
		HierarchicalConfiguration securityDevicesConfiguration = xmlConfiguration
		.configurationAt("SecurityDevices");

		// Add new entry to configuration
		securityDevicesConfiguration.addProperty(
				"SecurityDevice(-1).FriendlyName", securityDevice.getLabel());

		// SecurityDevice(-1) created a new element, and the unindexed keys below add to that
		// newest element. A SoftwareKeyStore or citizen card gets Type and Access; other devices
		// get just the name and location.
		if (securityDevice instanceof SoftwareKeyStore) {
			securityDevicesConfiguration.addProperty("SecurityDevice.Type",
			"SoftwareKeyStore");
			securityDevicesConfiguration.addProperty("SecurityDevice.Access", "RW");
		} else if (securityDevice instanceof APDUCitizenCard) {
			securityDevicesConfiguration.addProperty("SecurityDevice.Type",
					SecurityDeviceFactory.SMCC_CITIZEN_CARD);
			securityDevicesConfiguration.addProperty("SecurityDevice.Access", "RO");
		}
		
		securityDevicesConfiguration.addProperty("SecurityDevice.Location",
				securityDevice.getLocation());
		// writeConfiguration saves and then calls loadConfiguration, which this class overrides,
		// so devices are read in again after every add, remove or change.
		writeConfiguration();
	}

	// Check if the given location is the default location, if yes return the correct
	// path
	protected String convertLocation(final String location, final String type) {
		String newLocation = location;
		
		// Only the literal "default" for a SoftwareKeyStore is expanded. For example, base
		// /home/u/.cce becomes /home/u/.cce/keystores/XMLKeyStoreContainer.xml; every other value
		// passes through.
		if ("default".equals(location)) {
			if ("SoftwareKeyStore".equals(type)) {
				// only change location if it is the default location
				if (location.equals("default")) {
					newLocation = getBaseDirectory()
							.getAbsolutePath()
							+ "/keystores/"
							+ "XMLKeyStoreContainer.xml";
				}
			}
		}
		return newLocation;
	}

	// Get the index of the right position in the XML Tree of a SecurityDevice
	protected int getSecurityDeviceIndex(final String friendlyNameOfSecurityDevice) {
		HierarchicalConfiguration securityDeviceConfiguration = xmlConfiguration
				.configurationAt("SecurityDevices");
		List securityDevicesFriendlyName = securityDeviceConfiguration
				.getList("SecurityDevice.FriendlyName");
		Iterator securityDeviceFriendlyNameIterator = securityDevicesFriendlyName
				.iterator();
		int securityDeviceIndex = 0;

		while (securityDeviceFriendlyNameIterator.hasNext()) {
			String friendlyName = (String) securityDeviceFriendlyNameIterator
					.next();
			if (friendlyName.equals(friendlyNameOfSecurityDevice)
					|| translateFriendlyName(friendlyName).equals(friendlyNameOfSecurityDevice)) {
				return securityDeviceIndex;
			}
			securityDeviceIndex++;
		}
		return -10; // Security Device not found
	}

	/**
	 * Remove a security device from the config
	 * 
	 * @param securityDevice
	 *            the security device
	 * @return true if the security device was removed, false otherwise
	 * @throws SecurityManagerConfigurationException
	 */
	public boolean removeSecurityDevice(final ISecurityDevice securityDevice) throws SecurityManagerConfigurationException {
		// Save securitydevices in system configuration
		HierarchicalConfiguration securityDeviceConfiguration = xmlConfiguration
		.configurationAt("SecurityDevices");

		// Get the index of the SecurityDevice that should be deleted
		int securityDeviceIndex = getSecurityDeviceIndex(securityDevice
				.getLabel());
		// If Store is found, remove it
		if (securityDeviceIndex >= 0) {
			securityDeviceConfiguration.clearProperty("SecurityDevice("
					+ securityDeviceIndex + ").FriendlyName");
			securityDeviceConfiguration.clearProperty("SecurityDevice("
					+ securityDeviceIndex + ").Type");
			securityDeviceConfiguration.clearProperty("SecurityDevice("
					+ securityDeviceIndex + ").Location");
			securityDeviceConfiguration.clearProperty("SecurityDevice("
					+ securityDeviceIndex + ").Access");

			// Write back to system config
			try {
				// configurationAt throws if SecurityDevices no longer resolves to exactly one
				// node. An empty node is then added so later lookups still find it.
				securityDeviceConfiguration = xmlConfiguration
						.configurationAt("SecurityDevices");
			} catch (Exception exception) {
				// may have been deleted
				xmlConfiguration.addProperty("SecurityDevices", "");
			}
			writeConfiguration();
			return true;
		} else {
			// Not Found -> nothing to remove
			return false;
		}
	}

	/**
	 * Change a security device
	 * 
	 * @param oldLabel
	 *            the current name
	 * @param securityDevice
	 *            the new security device
	 * @return true if the security device was changed, false otherwise
	 * @throws SecurityManagerConfigurationException
	 */
	public boolean changeSecurityDevice(final String oldLabel, final ISecurityDevice securityDevice) throws SecurityManagerConfigurationException {
		HierarchicalConfiguration securityDeviceConfiguration = xmlConfiguration
		.configurationAt("SecurityDevices");

		// Get the index of the SecurityDevice that should be changed
		int securityDeviceIndex = getSecurityDeviceIndex(oldLabel);
		// If Store is not found, return false
		if (securityDeviceIndex >= 0) {
			// Overwrites in place at the index found for oldLabel. Devices that are neither of the
			// two types keep their stored Type and Access.
			securityDeviceConfiguration.setProperty("SecurityDevice("
					+ securityDeviceIndex + ").FriendlyName", securityDevice
							.getLabel());
			if (securityDevice instanceof SoftwareKeyStore) {
				securityDeviceConfiguration.setProperty("SecurityDevice("
						+ securityDeviceIndex + ").Type", "SoftwareKeyStore");
				securityDeviceConfiguration.setProperty("SecurityDevice("
						+ securityDeviceIndex + ").Access", "RW");
			} else if (securityDevice instanceof APDUCitizenCard) {
				securityDeviceConfiguration.setProperty("SecurityDevice("
						+ securityDeviceIndex + ").Type", SecurityDeviceFactory.SMCC_CITIZEN_CARD);
				securityDeviceConfiguration.setProperty("SecurityDevice("
						+ securityDeviceIndex + ").Access", "RO");
			}
			securityDeviceConfiguration.setProperty("SecurityDevice("
					+ securityDeviceIndex + ").Location", securityDevice
							.getLocation());
			writeConfiguration();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void loadConfiguration() throws SecurityManagerConfigurationException {
		// super.loadConfiguration replaces xmlConfiguration, so it must run before devices are
		// read. The keystores directory is where the default SoftwareKeyStore location points.
		super.loadConfiguration();

		// ensure keystore location exists
		File keyStoreLocation =
			new File(getBaseDirectory(), "keystores");
		if (!keyStoreLocation.exists()) {
			keyStoreLocation.mkdirs();
		}
		loadSecurityDevices();
	}

	/**
	 * Loading SecurityDevices from the current configuration
	 * @throws SecurityManagerConfigurationException
	 */
	public void loadSecurityDevices() throws SecurityManagerConfigurationException {
		logger.debug("Loading SecurityDevices");
		HierarchicalConfiguration securityDeviceConfiguration = null;
		List securityDevicesFriendlyName = null;
		List securityDevicesType = null;
		List securityDevicesLocation = null;
		List securityDevicesAccess = null;

		// configurationAt throws IllegalArgumentException when SecurityDevices is missing or
		// repeated.
		try {
			// load the securitydevice information from the config file
			securityDeviceConfiguration = this.getConfiguration()
					.configurationAt("SecurityDevices");

			securityDevicesFriendlyName = securityDeviceConfiguration
					.getList("SecurityDevice.FriendlyName");
			securityDevicesType = securityDeviceConfiguration
					.getList("SecurityDevice.Type");
			securityDevicesLocation = securityDeviceConfiguration
					.getList("SecurityDevice.Location");
			securityDevicesAccess = securityDeviceConfiguration
					.getList("SecurityDevice.Access");

		} catch (IllegalArgumentException exception) {
			logger.info("Error while loading security devices.", exception);
			throw new SecurityManagerConfigurationException();
		}

		if (securityDevicesAccess == null) {
			logger.info("Could not find any security devices in configuration");
			throw new SecurityManagerConfigurationException();
		}

		if (securityDevicesAccess != null) {
			rwSecurityDevices.clear();
			// The four lists are paired by position and the loop stops at the shortest. An entry
			// missing one field shifts the pairing of every entry after it.
			Iterator rwSecurityDevicesFriendlyNameIterator = securityDevicesFriendlyName
					.iterator();
			Iterator rwSecurityDevicesTypeIterator = securityDevicesType
					.iterator();
			Iterator rwSecurityDevicesLocationIterator = securityDevicesLocation
					.iterator();
			Iterator rwSecurityDevicesAccessIterator = securityDevicesAccess
					.iterator();
			boolean finished = false;
			String rwFriendlyName;
			String rwType;
			String rwLocation;
			String rwAccess;
			ISecurityDevice loadedSecurityDevice;

			while (!finished && rwSecurityDevicesFriendlyNameIterator.hasNext()
					&& rwSecurityDevicesTypeIterator.hasNext()
					&& rwSecurityDevicesLocationIterator.hasNext()
					&& rwSecurityDevicesAccessIterator.hasNext()) {
				rwFriendlyName = (String) rwSecurityDevicesFriendlyNameIterator
						.next();
				rwType = (String) rwSecurityDevicesTypeIterator
						.next();
				rwLocation = (String) rwSecurityDevicesLocationIterator
						.next();
				rwAccess = (String) rwSecurityDevicesAccessIterator.next();
				// A CCESecurityDeviceManagerConfigException from one entry aborts loading of all
				// remaining entries. A null result is just skipped.
				loadedSecurityDevice = loadSecurityDevice(rwFriendlyName,
						rwType, rwLocation, rwAccess);
				if (loadedSecurityDevice != null) {
					rwSecurityDevices.add(loadedSecurityDevice);
				}
				
			}
		}
	}

	// Get Properties for the given SecurityDevice
	protected Hashtable<String, String> getSecurityDeviceProperties(
			final String friendlyName, final String type, final String location, final String access) throws CCESecurityDeviceManagerConfigException {
		// Access must be exactly RO or RW, case-sensitive. Anything else, null included, throws
		// and aborts loadSecurityDevices.
		logger.debug("Getting CertStore properties for certstore: "
				+ friendlyName);
		Hashtable<String, String> propertiesTable = null;
		// check if access is right (RO/RW)
		if ("RO".equals(access) || "RW".equals(access)) {
			// ok
		} else {
			logger.error("Invalid access type: " + access);
			throw new CCESecurityDeviceManagerConfigException();
		}

		propertiesTable = new Hashtable<String, String>();
		logger.debug("Type=" + type);
		logger.debug("FriendlyName=" + friendlyName);
		logger.debug("Access=" + access);
		logger.debug("Location=" + location);

		// Store parameter into properties table for further access
		propertiesTable.put("FriendlyName", friendlyName);
		propertiesTable.put("Type", type);
		propertiesTable.put("Location", location);
		propertiesTable.put("Access", access);
		return propertiesTable;
	}

	// Load SecurityDevice
	protected ISecurityDevice loadSecurityDevice(
			String friendlyName, final String type, String location, final String access) throws CCESecurityDeviceManagerConfigException {
		// look if location is default or not
		location = convertLocation(location, type);
		// The location was already expanded and the label is translated before the properties
		// table is built, so both carry their final values.
		logger.debug("Loading SecurityDevice with name: " + friendlyName);
		friendlyName = translateFriendlyName(friendlyName);

		// Get the properties for the CertStore into the Hastable
		Hashtable<String, String> certStoreProperties = getSecurityDeviceProperties(
				friendlyName, type, location, access);
		logger.debug("Type=" + certStoreProperties.get("Type"));
		logger
				.debug("FriendlyName="
						+ certStoreProperties.get("FriendlyName"));
		logger.debug("Access=" + certStoreProperties.get("Access"));
		logger.debug("Location="
				+ certStoreProperties.get("Location"));

		ISecurityDevice securityDevice = null;

		try {
			// The device implementation is chosen by the stored Type string.
			securityDevice = SecurityDeviceFactory.getInstance()
					.getSecurityDevice(type);
		} catch (SecurityDeviceException e) {
			logger.info("Cannot get security device from factory", e);
			throw new CCESecurityDeviceManagerConfigException();
		}
		securityDevice.setLabel(friendlyName);

		// Each loaded device gets its own unlocker, bound to the shell that is current at load
		// time.
		PasswordUnlockerPresenter passwordUnlockerPresenter = new PasswordUnlockerPresenter(
				new PasswordUnlockerView(Messages.CCESecurityDeviceManagerConfig_0,
						Messages.CCESecurityDeviceManagerConfig_1
								+ securityDevice.getLabel(),
						Messages.CCESecurityDeviceManagerConfig_2));
		passwordUnlockerPresenter.go(AppController.getInstance().getCurrentShell());

		// set the unlocker for the security device
		securityDevice.setSecurityDeviceUnlocker(passwordUnlockerPresenter);

		if ("SoftwareKeyStore".equals(type)) {

			// The cast relies on the factory returning a SoftwareKeyStore for the type
			// "SoftwareKeyStore".
			SoftwareKeyStore softwareKeyStore = (SoftwareKeyStore) securityDevice;

			// Load XML File Container
			XMLConfiguration keyStoreContainer = new XMLConfiguration();

			File locationFile = new File(location);

			softwareKeyStore
					.setLocation(location);
			softwareKeyStore.setLabel(securityDevice
					.getLabel());

			/*
			 * if the keystore container does not exist, return the new software
			 * keystore container
			 */
			if (!locationFile.exists()) {
				// A missing container file is not an error: the store is returned with only label
				// and location set.
				return softwareKeyStore;
			}

			// Parse XML File Container
			try {
				// From here on, any read or decode failure returns the store without encrypted
				// content instead of failing the whole load.
				FileInputStream inputStream = new FileInputStream(locationFile);
				try {
					keyStoreContainer.load(inputStream);
				} finally {
					inputStream.close();
				}
			} catch (Exception exception) {
				logger.warn(
						"Cannot load keystore container, initializing a new one",
						exception);
				return softwareKeyStore;
			}

			// Load PKCS12File string from XML
			String encodedPKCS12File = keyStoreContainer
					.getString("ContainerKey");
			softwareKeyStore
					.setPKCS12Files(encodedPKCS12File);

			// Get Base64 Keystore Container

			String encodedKeyStoreContainer = keyStoreContainer
					.getString("SoftwareKeyStoreCCEContainer");

			byte[] keyStoreContainerBytes = null;

			try {
				// getString yields null for a missing key, so an absent container value also lands
				// in this catch.
				keyStoreContainerBytes = Util
						.Base64Decode(encodedKeyStoreContainer.getBytes());
			} catch (Exception exception) {
				logger.error("Cannot base64 decode keystore container"
						+ encodedKeyStoreContainer);
				return softwareKeyStore;
			}

			// decode it to encryptedsoftwarekeystore container

			EncryptionContainer encryptedSoftareKeyStoreContainer = new SmimeContainer();

			try {
				ByteArrayInputStream in = new ByteArrayInputStream(
						keyStoreContainerBytes);
				// Only FileEncryptionException is turned into an empty store; other exceptions
				// propagate.
				encryptedSoftareKeyStoreContainer.readFrom(in);
			} catch (FileEncryptionException e) {
				logger.warn("Cannot parse software key store at location: "
						+ location);
				return softwareKeyStore;
			}
			
			softwareKeyStore.setEncryptedSoftwareKeyStore(encryptedSoftareKeyStoreContainer);
		}

		return securityDevice;
	}

}
