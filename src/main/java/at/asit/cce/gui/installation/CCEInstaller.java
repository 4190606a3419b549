package at.asit.cce.gui.installation;

import at.asit.cce.api.filedeletion.NonSecureFileDeleter;
import at.asit.cce.api.filedeletion.SecureExternalFileDeleter;
import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.configuration.CCEMainConfig;
import at.asit.cce.gui.configuration.SecurityManagerConfigurationException;
import at.asit.cce.gui.controller.commandhandler.jobs.RevocationCheck;
import at.asit.cce.gui.language.Messages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.commons.configuration.XMLConfiguration;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Sets up the main configuration in ~/.CCE2 and the runtime objects of CCEConfig.CCEMAINCONFIG.
 * The three steps run in the order initBasicConfiguration, doInstall, doFurtherInits, before the
 * certificate and security device manager configurations are loaded.
 */
public class CCEInstaller {

	public static final String VERSION_STRING = "1.0";

	/**
	 * Program run with the path of the file to delete as its only argument (Debian package
	 * secure-delete).
	 */
	protected static final String SECURE_DELETE_COMMAND = "srm";

	protected Logger logger = Logger.getLogger(getClass());

	protected CCEMainConfig cceMainConfig;

	/**
	 * Creates and loads the main configuration unless the command line has already set it. Nothing
	 * may touch Messages before this has run.
	 */
	public void initBasicConfiguration() throws SecurityManagerConfigurationException {
		cceMainConfig = CCEConfig.CCEMAINCONFIG;
		if (cceMainConfig != null) return;

		cceMainConfig = new CCEMainConfig("config");
		File baseDirectory = new File(System.getProperty("user.home"), ".CCE2");
		boolean firstRun = !baseDirectory.exists();
		boolean reset = false;
		cceMainConfig.setBaseDirectory(baseDirectory);
		try {
			// A missing base directory or configuration file is created with the defaults here.
			cceMainConfig.loadConfiguration();
		} catch (SecurityManagerConfigurationException e) {
			cceMainConfig.initConfigurationFile();
			cceMainConfig.loadConfiguration();
			reset = true;
		}
		CCEConfig.CCEMAINCONFIG = cceMainConfig;

		// Messages reads the language from the configuration set above.
		if (firstRun) logger.info(Messages.CCEInstaller_0);
		if (reset) logger.error(Messages.CCEInstaller_7);
	}

	/**
	 * Writes the default configuration if the stored one is older than the one shipped with the
	 * program (or unreadable), and stores the program's version string.
	 */
	public void doInstall() throws Exception {
		XMLConfiguration shippedConfiguration = new XMLConfiguration(CCEMainConfig.class.getResource("config.xml"));
		int shippedVersion = shippedConfiguration.getInt("VersionInformation.Version");
		int installedVersion;
		try {
			installedVersion = cceMainConfig.getVersionNumber();
		} catch (SecurityManagerConfigurationException e) {
			installedVersion = 0;
		}
		if (installedVersion < shippedVersion) {
			logger.info(Messages.CCEInstaller_1);
			cceMainConfig.initConfigurationFile();
			cceMainConfig.loadConfiguration();
			logger.info(Messages.CCEInstaller_14);
		}
		if (!VERSION_STRING.equals(cceMainConfig.getVersionString())) {
			cceMainConfig.setVersionString(VERSION_STRING);
		}
	}

	/**
	 * Sets the runtime objects that are never stored: system information, file deleter, PKI
	 * logging and the revocation checker.
	 */
	public void doFurtherInits() throws Exception {
		File baseDirectory = cceMainConfig.getBaseDirectory();

		cceMainConfig.setOS(System.getProperty("os.name"));
		cceMainConfig.setOSDataModel(System.getProperty("sun.arch.data.model"));
		// The directory holding the program's jar (or class folder).
		File codeLocation = new File(CCEInstaller.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		cceMainConfig.setInstallationDirectory(codeLocation.isFile() ? codeLocation.getParentFile() : codeLocation);

		// Read once at start-up; a change in the settings applies after a restart.
		boolean secureDelete = cceMainConfig.isSecureDeleteInConfiguration();
		cceMainConfig.setSecureDelete(secureDelete);
		if (secureDelete) {
			cceMainConfig.setFileDeleter(new SecureExternalFileDeleter(SECURE_DELETE_COMMAND));
		} else {
			cceMainConfig.setFileDeleter(new NonSecureFileDeleter());
		}

		if (cceMainConfig.isLogging()) {
			initPKILogging(baseDirectory);
		}

		// Needed before the certificate manager configuration loads the PKI store.
		RevocationCheck revocationCheck = cceMainConfig.initTruststore(baseDirectory, false);
		if (revocationCheck == null) logger.error(Messages.CCEInstaller_5);
		cceMainConfig.setRevocationChecker(revocationCheck);
	}

	/**
	 * Logs the IAIK PKI classes to logs/pki.log in the base directory. The log4j properties are kept
	 * in pkilogging.properties there, which is written on first use and can be edited afterwards.
	 */
	protected void initPKILogging(File baseDirectory) throws Exception {
		File configFile = new File(baseDirectory, "pkilogging.properties");
		if (!configFile.exists()) {
			Properties properties = new Properties();
			properties.setProperty("log4j.logger.iaik", "INFO, pki");
			properties.setProperty("log4j.appender.pki", "org.apache.log4j.FileAppender");
			properties.setProperty("log4j.appender.pki.File", new File(baseDirectory, "logs/pki.log").getAbsolutePath());
			properties.setProperty("log4j.appender.pki.layout", "org.apache.log4j.PatternLayout");
			properties.setProperty("log4j.appender.pki.layout.ConversionPattern", "%d %-5p %c - %m%n");
			try (OutputStream out = new FileOutputStream(configFile)) {
				properties.store(out, "PKI logging");
			}
		}
		PKILoggerConfigImpl pkiLoggerConfig = new PKILoggerConfigImpl(configFile.getAbsolutePath());
		PropertyConfigurator.configure(pkiLoggerConfig.getProperties());
	}
}
