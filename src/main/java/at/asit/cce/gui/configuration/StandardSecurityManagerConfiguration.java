package at.asit.cce.gui.configuration;

import at.asit.cce.gui.controller.commandhandler.jobs.RevocationCheck;

import iaik.pkcs.PKCS7CertList;
import iaik.pki.PKIException;
import iaik.pki.store.certstore.CertStore;
import iaik.pki.store.truststore.TrustStore;
import iaik.x509.X509Certificate;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.log4j.Logger;

/**
 * Persists to <baseDirectory>/<configName>.xml. Defaults come from a resource of the same name
 * next to the runtime class.
 */
public abstract class StandardSecurityManagerConfiguration implements
		SecurityManagerConfiguration {
	Logger logger = Logger.getLogger(getClass().getName());
	/**
	 * Replaced by a new object on every load, reset and reload, so references from
	 * getConfiguration go stale after writeConfiguration.
	 */
	XMLConfiguration xmlConfiguration = new XMLConfiguration();
	File baseDirectory;
	String configName;

	/**
	 * Constructor
	 * 
	 * @param configName
	 *            the name of the configuration
	 */
	public StandardSecurityManagerConfiguration(final String configName) {
		this.configName = configName;
	}

	/**
	 * Get the used base directory
	 * 
	 * @return the base directory
	 */
	public File getBaseDirectory() {
		return baseDirectory;
	}

	/**
	 * Get the current configuration
	 * 
	 * @return the current configuration
	 */
	public XMLConfiguration getConfiguration() {
		return xmlConfiguration;
	}

	/**
	 * Get the type of the configuration
	 * 
	 * @return the type
	 */
	public String getType() {
		return configName;
	}

	/**
	 * Loads the configuration that is persistent in xml form. If it is not
	 * present, or if the file was not found, initialize the xml file with the
	 * correct properties.
	 * 
	 * @throws SecurityManagerConfigurationException
	 */
	public void loadConfiguration()
			throws SecurityManagerConfigurationException {
		// Can be called multiple times if object is already loadeed
		this.xmlConfiguration = new XMLConfiguration();

		logger.debug("Loading configuration");

		// setBaseDirectory must be called before loading or writing.
		if (baseDirectory == null) {
			logger.error("Basedirectory is not set");
			throw new SecurityManagerConfigurationException();
		}

		logger
				.debug("Checking basedirectory: "
						+ baseDirectory.getAbsolutePath());

		// if there is no directory -> initialize (kind of user reset)
		if (!baseDirectory.exists()) {
			// A missing base directory counts as a reset: defaults are written and read back.
			logger
					.debug("Base Directory not found, initializing with default properties: ");
			baseDirectory.mkdirs();
			initConfigurationFile();
		}

		// base directory already exists, now check xmlfile
		else {
			File configFile = new File(baseDirectory, configName + ".xml");

			if (configFile.exists()) {
				// file exists, read from it
				this.xmlConfiguration = readConfiguration();
			} else {
				// initConfigurationFile already leaves the reloaded defaults in xmlConfiguration.
				initConfigurationFile();
			}
		}
	}

	public void setBaseDirectory(File directory)
			throws SecurityManagerConfigurationException {
		baseDirectory = directory;
	}

	public void setConfiguration(XMLConfiguration configuration) {
		xmlConfiguration = configuration;
	}

	public void writeConfiguration()
			throws SecurityManagerConfigurationException {
		if (baseDirectory == null) {
			logger.error("Basedirectory is not set");
			throw new SecurityManagerConfigurationException();
		}

		logger.debug("Initializing configuration file");

		try {
			this.xmlConfiguration.setFile(new File(this.baseDirectory,
					this.configName + ".xml"));
			// save current configuration and reload it
			this.xmlConfiguration.save();
			// loadConfiguration is overridable, so subclass reload steps also run after each save.
			loadConfiguration();
		} catch (ConfigurationException e) {
			logger.error("Cannot save XML configuration", e);
			throw new SecurityManagerConfigurationException();
		}

	}

	/**
	 * Initialize the configuration file by resetting it to the default values
	 * and then saving it again. If everything works, it will reload the
	 * configuration.
	 * 
	 * @throws SecurityManagerConfigurationException
	 */
	public void initConfigurationFile()
			throws SecurityManagerConfigurationException {
		logger.debug("Initializing configuration file");

		try {
			// put default properties into configuration
			resetProperties();

			// delete any existing one
			File configFile = new File(baseDirectory, configName + ".xml");
			// The result of delete is ignored; save creates the file again.
			configFile.delete();

			// initialize file again -> save will create it
			this.xmlConfiguration.setFile(configFile);

			// save default properties
			this.xmlConfiguration.save();

			// reload configuration
			this.xmlConfiguration = new XMLConfiguration();
			// Reloaded from disk so memory holds exactly what was saved.
			this.xmlConfiguration.load(new File(baseDirectory, configName
					+ ".xml"));

		} catch (ConfigurationException e) {
			logger.error("Cannot load XML configuration", e);
			throw new SecurityManagerConfigurationException();
		}
	}

	/**
	 * Reset the properties of this class to the default values
	 */
	public void resetProperties() {
		// Reset configuration
		this.xmlConfiguration = new XMLConfiguration();

		// Get input stream to configuration file in our jar
		BufferedInputStream inputStream = new BufferedInputStream(this
				.getClass().getResourceAsStream(configName + ".xml"));

		// getClass() resolves the relative resource name in the subclass's package.
		logger.debug("Loading default properties from file");

		// A missing or unreadable resource is only logged, leaving an empty configuration that
		// initConfigurationFile then saves.
		try {
			// try to load default properties from file
			this.xmlConfiguration.load(inputStream);
			inputStream.close();

		} catch (Exception exception) {
			logger.error("Cannot load XML configuration", exception);
		}

	}

	/**
	 * Get the configuration from the configuration file.
	 * 
	 * 
	 * @return the configuration
	 * @throws SecurityManagerConfigurationException
	 */
	protected XMLConfiguration readConfiguration()
			throws SecurityManagerConfigurationException {
		File configFile = new File(baseDirectory, configName + ".xml");

		// try to load properties file
		try (FileInputStream inputStream = new FileInputStream(configFile)) {
			// Read as UTF-8. Any failure, including a missing file, becomes
			// SecurityManagerConfigurationException.
			this.xmlConfiguration.load(inputStream, "UTF-8");
		} catch (Exception exception) {
			logger.error("Cannot load XML configuration", exception);
			throw new SecurityManagerConfigurationException();
		}
		return xmlConfiguration;
	}

	/**
	 * Initialize the truststore directory with the entries from
	 * trustedCerts.p7b
	 * 
	 * @param baseDir
	 */
	public RevocationCheck initTruststore(final File baseDir, final boolean force) {
		File tempDir = new File(baseDir, "revocation/truststore");
		// Stores are seeded only when a directory was just created or force is set.
		boolean storeInit = false;
		if (!tempDir.exists()) {
			tempDir.mkdirs();
			storeInit = true;
		}
		tempDir = new File(baseDir, "revocation/certstore");
		if (!tempDir.exists()) {
			tempDir.mkdirs();
			storeInit = true;
		}

		storeInit |= force;

		RevocationCheck revocationCheck = new RevocationCheck();

		File trustStoreFile = new File(
				CCEConfig.CCEMAINCONFIG.getBaseDirectory(),
				"revocation/truststore");
		File certStoreFile = new File(
				CCEConfig.CCEMAINCONFIG.getBaseDirectory(),
				"revocation/certstore");

		try {
			// initialize truststore with local store files
			revocationCheck.init(trustStoreFile.getAbsolutePath(),
					certStoreFile.getAbsolutePath());
		} catch (PKIException e) {
			logger.error("Cannot init Revocationchecker:", e);
			// Callers get null when the checker cannot be initialized.
			return null;
		}

		if (storeInit) {

			TrustStore trustStore = revocationCheck.getTrustStore();
			CertStore certStore = revocationCheck.getCertStore();

			try (BufferedInputStream trustedCertsInputStream = new BufferedInputStream(
						this.getClass().getResourceAsStream("trustedCerts.p7b"))) {
				PKCS7CertList trustedCertPKCS7 = new PKCS7CertList(
						trustedCertsInputStream);

				X509Certificate[] certificateList = trustedCertPKCS7
						.getCertificateList();

				// Every bundled certificate goes into both the trust store and the cert store. A
				// parse failure is only logged, and the checker is returned unseeded or partly
				// seeded.
				for (int i = 0; i < certificateList.length; i++) {
					trustStore.addCertificate(certificateList[i], null);
					certStore.storeCertificate(certificateList[i], null);
				}
				return revocationCheck;
			} catch (Exception e) {
				logger.error("Cannot parse trusted certificates", e);
			}

		}

		return revocationCheck;
	}

}
