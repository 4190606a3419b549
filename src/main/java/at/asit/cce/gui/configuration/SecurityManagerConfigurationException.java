/*
 * Checked exception with no message or cause, thrown when configuration cannot be set up.
 */
package at.asit.cce.gui.configuration;

public class SecurityManagerConfigurationException extends
		Exception {
	private static final long serialVersionUID = 1L;

}
