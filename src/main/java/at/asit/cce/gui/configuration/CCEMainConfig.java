/*
 * Holds the main application settings. loadConfiguration reads the version, secure delete,
 * language, logging, PIN cache TTL and direct input entries from the inherited xmlConfiguration
 * into fields, and each persisting setter writes a new value to both its field and
 * xmlConfiguration, then calls commit. The getters that parse loaded strings (isLogging,
 * isSecureDeleteInConfiguration, getVersionNumber) depend on loadConfiguration having run first.
 * The class also carries runtime objects handed in by callers, such as the revocation checker, PKI
 * store, file deleter, sub-manager configs and installation directory, which no code here reads
 * from or writes to xmlConfiguration.
 */
package at.asit.cce.gui.configuration;

import at.asit.cce.api.certstore.pkicertstore.PKICertStore;
import at.asit.cce.api.filedeletion.IDelete;
import at.asit.cce.gui.controller.commandhandler.jobs.RevocationCheck;

import java.io.File;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class CCEMainConfig extends StandardSecurityManagerConfiguration
{
	/**
	 * Fixed label like the name getters at the end of the class; nothing here reads it from the
	 * configuration.
	 */
	public String getInternalCertificateStoreName() {
		return "My Recipients";	
	}

	// Variablen
	protected Logger logger;
	protected String baseLocation;
	/**
	 * Written only by setVersionNumber; getVersionNumber parses versionNumberString instead and
	 * never reads this field.
	 */
	int versionNumber;
	protected String versionString;
	protected String versionNumberString;

	/**
	 * Runtime flag set only through setSecureDelete; loadConfiguration does not touch it, so it is
	 * separate from secureDeleteInConfiguration.
	 */
	protected boolean secureDelete;
	protected String secureDeleteInConfiguration;
	protected String language;
	protected String logging;
	protected String os;
	protected String dataModel;
	protected File installationDirectory;
	protected RevocationCheck revocationCheck;
	protected PKICertStore pkiCertStore;
    protected CCECertificateManagerConfig cceCertificateManagerConfig;
    protected CCESecurityDeviceManagerConfig cceSecurityDeviceManagerConfig;
    public CCECertificateManagerConfig getCceCertificateManagerConfig() {
        return cceCertificateManagerConfig;
    }

    public void setCceCertificateManagerConfig(CCECertificateManagerConfig cceCertificateManagerConfig) {
        this.cceCertificateManagerConfig = cceCertificateManagerConfig;
    }

    public CCESecurityDeviceManagerConfig getCceSecurityDeviceManagerConfig() {
        return cceSecurityDeviceManagerConfig;
    }

    public void setCceSecurityDeviceManagerConfig(CCESecurityDeviceManagerConfig cceSecurityDeviceManagerConfig) {
        this.cceSecurityDeviceManagerConfig = cceSecurityDeviceManagerConfig;
    }

    protected IDelete fileDeleter;
	/**
	 * Stays 0 until loadConfiguration runs, which sets it from the file or falls back to 200.
	 */
	protected int pinTTL = 0;
	protected boolean directInput = true;

	// Konstruktoren
	public CCEMainConfig(String configName) {
		super(configName);
		// Uses the runtime class name, so a subclass instance logs under the subclass's name.
		logger = Logger.getLogger(getClass().getName());

	}

	public void setOSDataModel(String dataModel) {
		this.dataModel = dataModel;
	}

	public String getOSDataModel() {
		return dataModel;
	}

	public void setOS(String os) {
		this.os = os;
	}

	public String getOS() {
		return os;
	}


	public void loadConfiguration() throws SecurityManagerConfigurationException {
		// The base load runs first, so if it throws, none of the fields below is assigned.
		super.loadConfiguration();
		try {

			// Get version number string
			versionNumberString = xmlConfiguration.getString("VersionInformation.Version");
			// A missing key yields null. The exception thrown here is caught by the outer catch,
			// which logs a second time and throws a fresh exception. Fields read before the
			// failing key keep their newly loaded values.
			if(versionNumberString == null) {
				logger.error("Error while parsing configuration file, resetting with default values");
				throw new SecurityManagerConfigurationException();
			}

			// Get version string
			versionString = xmlConfiguration.getString("VersionInformation.VersionString");
			if(versionString == null) {
				logger.error("Error while parsing configuration file, resetting with default values");
				throw new SecurityManagerConfigurationException();
			}

			// get secureDeleteInConfiguration
			secureDeleteInConfiguration = xmlConfiguration.getString("ContainerSettings.SecureDelete");
			if(secureDeleteInConfiguration == null) {
				logger.error("Error while parsing configuration file, resetting with default values");
				throw new SecurityManagerConfigurationException();
			}

			// get language
			language = xmlConfiguration.getString("CCESettings.Language");
			if(language == null) {
				logger.error("Error while parsing configuration file, resetting with default values");
				throw new SecurityManagerConfigurationException();
			}

			// Get logging
			logging = xmlConfiguration.getString("CCESettings.Logging");
			if(logging == null) {
				logger.error("Error while parsing configuration file, resetting with default values");
				throw new SecurityManagerConfigurationException();
			}

			// Unlike the five required strings above, these two settings are optional: any read
			// failure, such as a missing or non-numeric entry, gives 200 or true instead of
			// aborting the load.
			try {
				pinTTL = xmlConfiguration.getInt("CCESettings.PINCacheTTL");
			} catch (Exception e) {
				pinTTL = 200;
			}

			try {
				directInput = xmlConfiguration.getBoolean("CCESettings.DirectInput");
			} catch (Exception e) {
				directInput = true;
			}

		} catch(Exception exception) {
			exception.printStackTrace();
			logger.error("Error while parsing configuration file, resetting with default values",exception);
			throw new SecurityManagerConfigurationException();
		}
	}


	public boolean isLogging() {
		// Upper-casing makes "true", "True" and "TRUE" all give true; any other text, such as
		// "yes", gives false. Calling this before loadConfiguration has set logging throws a
		// NullPointerException.
		if("TRUE".equals(logging.toUpperCase())) {
			return true;
		} else {
			return false;
		}
	}

	public int getPinTTL() {
		return pinTTL;
	}
	
	public boolean getDirectInput() {
		return directInput;
	}

	/**
	 * One serialized GuiMonitorSetting per entry; empty when none is stored.
	 */
	public String[] getResolutions() {
		return xmlConfiguration.getStringArray("CCESettings.Resolution");
	}

	public void setResolution(ArrayList<GuiMonitorSetting> settings) throws SecurityManagerConfigurationException {
		// Clearing first makes this a full replacement of every stored entry, so an empty list
		// leaves none and getResolutions then returns an empty array.
		xmlConfiguration.clearProperty("CCESettings.Resolution");
		for (GuiMonitorSetting setting : settings) {
			xmlConfiguration.addProperty("CCESettings.Resolution", setting.toString());
		}
		try {
			commit();
		} catch(Exception exception) {
			logger.error("Error while writing CCESettings.Resolution", exception);
			throw new SecurityManagerConfigurationException();
		}
	}

	public void setPinTTL(int ttl) throws SecurityManagerConfigurationException {		
		// The field and xmlConfiguration are updated before commit, so if commit fails they keep
		// the new value even though the caller gets an exception.
		pinTTL = ttl;
		xmlConfiguration.setProperty("CCESettings.PINCacheTTL", pinTTL);
		try {
			commit();
		} catch(Exception exception) {
			logger.error("Error while writing CCESettings.PINCacheTTL", exception);
			throw new SecurityManagerConfigurationException();
		}
	}
	
	public void setDirectInput(boolean directInput) throws SecurityManagerConfigurationException {		
		this.directInput = directInput;
		xmlConfiguration.setProperty("CCESettings.DirectInput", directInput);
		try {
			commit();
		} catch(Exception exception) {
			logger.error("Error while writing CCESettings.DirectInput", exception);
			throw new SecurityManagerConfigurationException();
		}
	}

	/**
	 * This parses the stored version string, not the versionNumber field. setVersionNumber updates
	 * that string as well, so after setVersionNumber(5) this returns 5.
	 * A value like "1.2" throws here.
	 */
	public int getVersionNumber() throws SecurityManagerConfigurationException {
		try {
			Integer versionNumberInteger = new Integer(versionNumberString);
			return versionNumberInteger.intValue();
		} catch(Exception exception) {
			logger.error("Error while reading VersionInformation.Version: not a valid integer",exception);
			throw new SecurityManagerConfigurationException();
		}
	}

	public void setVersionNumber(int number) throws SecurityManagerConfigurationException {
		// versionNumberString is updated as well, so a later getVersionNumber parses the same
		// number without a reload.
		xmlConfiguration.setProperty("VersionInformation.Version", new Integer(number));
		versionNumber = number;
		versionNumberString = String.valueOf(number);
		try {
			commit();
		} catch(Exception exception) {
			logger.error("Error while writing VersionInformation.VersionString",exception);
			throw new SecurityManagerConfigurationException();
		}
	}

	public String getVersionString() {
		return versionString;
	}

	public void setVersionString(String versionString) throws SecurityManagerConfigurationException {
		xmlConfiguration.setProperty("VersionInformation.VersionString", versionString);
		this.versionString = versionString;
		try {
			commit();
		} catch(Exception exception) {
			logger.error("Error while writing VersionInformation.VersionString",exception);
			throw new SecurityManagerConfigurationException();
		}
	}

	public void setContainerType(String type) throws SecurityManagerConfigurationException {
		// The check is case-insensitive, so "smime" passes, but the value is stored exactly as
		// given rather than upper-cased. A null type throws a NullPointerException here instead of
		// the configuration exception.
		if(!"SMIME".equals(type.toUpperCase()) && !"CMS".equals(type.toUpperCase())) {
			logger.error("Invalid container type: "+type);
			throw new SecurityManagerConfigurationException();
		}
		try {
			xmlConfiguration.setProperty("ContainerSettings.ContainerType", type);
			commit();
		} catch(Exception exception) {
			logger.error("Error while writing ContainerSettings.ContainerType",exception);
			throw new SecurityManagerConfigurationException();
		}
	}

	/**
	 * Reads the secure delete setting as stored in the configuration string.
	 */

	public boolean isSecureDeleteInConfiguration() {
		if("TRUE".equals(secureDeleteInConfiguration.toUpperCase())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only the literal strings "true" and "false" are stored, which isSecureDeleteInConfiguration
	 * reads back. Unlike the other setters, a failure is only logged and never reaches the caller.
	 */
	public void setSecureDeleteInConfiguration(boolean secureDelete) {
		try {
			if(secureDelete) {
				xmlConfiguration.setProperty("ContainerSettings.SecureDelete", "true");
				secureDeleteInConfiguration = "true";
			} else {
				xmlConfiguration.setProperty("ContainerSettings.SecureDelete", "false");
				secureDeleteInConfiguration = "false";
			}
			commit();
		} catch(Exception exception) {
			logger.error("Error while writing ContainerSettings.SecureDelete",exception);
		}
	}

	public boolean isSecureDelete() {
		return secureDelete;
	}

	public void setSecureDelete(boolean secureDelete) {
		this.secureDelete = secureDelete;
	}

	public String getConfiguredLanguage() {
		return language;
	}

	public String getRealLanguage() {
		// Example: with "auto" and user.language "fr" the result is "en"; with "auto" and "de" it
		// is "de". The comparisons are case-sensitive, so a configured "DE" also falls through to
		// "en".
		if("auto".equals(this.language)) {
			String systemLanguage = System.getProperty("user.language");
			if(("en".equals(systemLanguage) || "de".equals(systemLanguage))) {
				return systemLanguage;
			} else {
				return "en";
			}			
		} else if("de".equals(this.language) || "en".equals(this.language)) {
			return this.language;
		} else {
			return "en";
		}
	}

	public void setConfiguredLanguage(String language) throws SecurityManagerConfigurationException {
		try {
			xmlConfiguration.setProperty("CCESettings.Language", language);
			this.language = language;
			commit();
		} catch(Exception exception) {
			logger.error("Error while writing CCESettings.Language",exception);
			throw new SecurityManagerConfigurationException();
		}
	}

	/**
	 * Single persistence point: each setter that changes xmlConfiguration calls this right
	 * afterwards, delegating to the inherited writeConfiguration.
	 */
	public void commit() throws SecurityManagerConfigurationException {
		writeConfiguration();
	}

	/**
	 * Stores the same literal strings that isLogging compares against after upper-casing.
	 */
	public void setLogging(boolean logging) throws SecurityManagerConfigurationException {
		try {
			if(logging) {
				xmlConfiguration.setProperty("CCESettings.Logging", "true");
				this.logging = "true";
			} else {
				xmlConfiguration.setProperty("CCESettings.Logging", "false");
				this.logging = "false";
			}
			commit();
		} catch(Exception exception) {
			logger.error("Error while writing ContainerSettings.Logging",exception);
			throw new SecurityManagerConfigurationException();
		}
	}

	/**
	 * Only assigns the field; nothing here throws despite the declared exception.
	 */
	public void setRevocationChecker(RevocationCheck revocationCheck) throws SecurityManagerConfigurationException{
		this.revocationCheck = revocationCheck;
	}

	public RevocationCheck getRevocationChecker() {
		return revocationCheck;
	}

	public File getInstallationDirectory() {
		return installationDirectory;
	}

	public void setInstallationDirectory(File installationDirectory) {
		this.installationDirectory = installationDirectory;
	}

	public PKICertStore getPkiCertStore() {
		return pkiCertStore;
	}

	public void setPkiCertStore(PKICertStore pkiCertStore) {
		this.pkiCertStore = pkiCertStore;
	}

	public IDelete getFileDeleter(){
		return fileDeleter;
	}

	public void setFileDeleter(IDelete fileDeleter){
		this.fileDeleter = fileDeleter;
	}
	
	/**
	 * These names are constants returned on every call, not read from the configuration.
	 */
	public String getInternalKeyStoreName(){
		return "My Keys";
	}
	
	public String getSmartcardName(){
		return "My Smartcard";
	}
	
	public String getLocalCategory(){
		return "Local stores";
	}
	
	public String getExternalCategory(){
		return "External stores";
	}	

	public String getLDAPName(){
		return "LDAP servers";
	}

	public String getPKICertStoreName(){
		return "PKI";
	}
}
