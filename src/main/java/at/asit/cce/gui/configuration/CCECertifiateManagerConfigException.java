package at.asit.cce.gui.configuration;

/** Thrown if a certificate store from the configuration cannot be loaded.
 */
public class CCECertifiateManagerConfigException extends SecurityManagerConfigurationException {
	/**
	 * Fixed serial version; changing it breaks reading previously serialized instances.
	 */
	private static final long serialVersionUID = 1L;
}
