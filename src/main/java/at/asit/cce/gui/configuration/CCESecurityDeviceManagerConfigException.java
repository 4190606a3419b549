package at.asit.cce.gui.configuration;

/**
 * Represents an exception within the CCE Security Device Management configuration
 */
public class CCESecurityDeviceManagerConfigException extends
		SecurityManagerConfigurationException {
	/**
	 * A subclass, so catching SecurityManagerConfigurationException also catches this.
	 */
	private static final long serialVersionUID = 1L;
}
