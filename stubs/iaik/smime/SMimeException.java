// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.smime;

import javax.mail.MessagingException;

public class SMimeException extends MessagingException {

	public SMimeException(String message) {
		super(message);
	}

	public SMimeException(String message, Exception cause) {
		super(message, cause);
	}
}
