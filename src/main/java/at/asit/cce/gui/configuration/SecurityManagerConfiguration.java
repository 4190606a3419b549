package at.asit.cce.gui.configuration;

import java.io.File;

import org.apache.commons.configuration.XMLConfiguration;

/**
 * All classes that want to store persistent data like truststore certificates,
 * or other security devices have to implement this interface. This way
 * configuration data can be handled more abstract and more flexible.
 * 
 */
public interface SecurityManagerConfiguration {

	/**
	 * Config directory that points to persistent data of the SecurityManager
	 * that should load/store the data.
	 * 
	 * @param baseDir
	 * @throws SecurityManagerConfigurationException
	 */
	public void setBaseDirectory(final File baseDir) throws SecurityManagerConfigurationException;

	/**
	 * Get Config directory that points to persistent data of the
	 * SecurityManager that should load/store the data.
	 * 
	 * @return the base directory
	 */
	public File getBaseDirectory();

	/**
	 * Load the configuration (XMLConfiguration) that holds all persistent data
	 * of the Security Manager.
	 * 
	 * @throws SecurityManagerConfigurationException
	 */
	public void loadConfiguration() throws SecurityManagerConfigurationException;

	
	/**
	 * Write the current configuration to disk
	 * @throws SecurityManagerConfigurationException
	 */
	public void writeConfiguration() throws SecurityManagerConfigurationException;
	
	
	/**
	 * Set the used configuration
	 */
	public void setConfiguration(final XMLConfiguration xmlConfig);

	
	/**
	 * Get the used configuration
	 * @return the configuration currently loaded
	 */
	public XMLConfiguration getConfiguration();
	
	/**
	 * Get the type of the manager
	 * @return the type of the manager
	 */
	public String getType();
}
