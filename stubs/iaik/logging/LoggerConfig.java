// Stand-in for the IAIK library, written for this project from its callers.
package iaik.logging;

import java.util.Properties;

/**
 * Tells the library which logger factory to use and how to configure it.
 */
public interface LoggerConfig {

	Properties getProperties() throws LogConfigurationException;
}
