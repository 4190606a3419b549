// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.pkcs;

public class PKCSParsingException extends PKCSException {

	public PKCSParsingException(String message) {
		super(message);
	}

	public PKCSParsingException(String message, Throwable cause) {
		super(message, cause);
	}
}
