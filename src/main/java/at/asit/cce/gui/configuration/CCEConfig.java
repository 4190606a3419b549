package at.asit.cce.gui.configuration;

/**
 * Global reference to the configuration of the Application
 * 
 */
public class CCEConfig {

	/**
	 * Starts null and must be assigned before certificate stores are loaded.
	 */
	public static CCEMainConfig CCEMAINCONFIG = null;

}
