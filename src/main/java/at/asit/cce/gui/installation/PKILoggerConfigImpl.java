package at.asit.cce.gui.installation;

import iaik.logging.LogConfigurationException;
import iaik.logging.LoggerConfig;

import java.io.FileInputStream;
import java.util.Properties;

/**
 * This class will be asked by the API for the various properties that it needs to configure the LoggingFactory.
 */
public class PKILoggerConfigImpl implements LoggerConfig {
	private String configFile;
	
	/**
	 * This constructor stores the path to the properties configuration file.
	 * 
	 * @param configFile the path to the properties configuration file.
	 */
	public PKILoggerConfigImpl(String configFile) {
		// The path is stored unchecked. A null, missing or unreadable path only surfaces when
		// getProperties is called.
		this.configFile = configFile;
	}	
	
	/**
	 * This method is asked by the API which logger factory to use.
	 * 
	 * @return the factory name
	 */
	public String getFactory() {
		return "iaik.logging.impl.Log4jFactory";
	}

	/**
	 * Return the configuration properties for the log factory. In this case, Log4J
	 * is queried, so we return the properties configured in the properties file
	 * given to the constructor.
	 * 
	 * @return the loaded properties
	 * @throws LogConfigurationException if the properties file cannot be loaded
	 */
	public Properties getProperties() throws LogConfigurationException {
		try {

			// A new Properties object is built and the file is reread on every call, so edits to
			// the file take effect the next time this is asked.
			Properties props = new Properties();
			// Try-with-resources closes the stream even when load fails partway through a
			// malformed file.
			try (FileInputStream in = new FileInputStream(configFile)) {
				props.load(in);
			}
			return props;
		} catch(Exception ex) {
			// Every failure becomes this one exception type carrying only the path, including a
			// null path, which makes FileInputStream throw NullPointerException.
			throw new LogConfigurationException("Error loading properties from file: "+configFile);
		}
	}
	
	/**
	 * This method is asked by the API how to differentiate between outputs from different nodes.
	 * This implementation returns an empty String.
	 *  
	 * @return a node identifier
	 */
	public String getNodeId() {
		return "";
	}
}
