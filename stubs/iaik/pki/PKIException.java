// Stand-in for the IAIK library, written for this project from its callers.
package iaik.pki;

public class PKIException extends Exception {

	private static final long serialVersionUID = 1L;

	public PKIException(String message) {
		super(message);
	}

	public PKIException(String message, Throwable cause) {
		super(message, cause);
	}
}
