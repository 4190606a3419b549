// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.cms;

public class CMSException extends Exception {

	public CMSException(String message) {
		super(message);
	}

	public CMSException(String message, Throwable cause) {
		super(message, cause);
	}
}
