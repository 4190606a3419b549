// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.asn1;

public class CodingException extends Exception {

	public CodingException(String message) {
		super(message);
	}

	public CodingException(String message, Throwable cause) {
		super(message, cause);
	}
}
