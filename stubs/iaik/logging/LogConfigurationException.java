// Stand-in for the IAIK library, written for this project from its callers.
package iaik.logging;

public class LogConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public LogConfigurationException(String message) {
		super(message);
	}
}
