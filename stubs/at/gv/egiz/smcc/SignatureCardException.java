// Stand-in for the smart-card library (SMCC), written for this project from its callers; a software card read from a PKCS#12 file, using only the JDK.
package at.gv.egiz.smcc;

public class SignatureCardException extends Exception {

	private static final long serialVersionUID = 1L;

	public SignatureCardException() {
		super();
	}

	public SignatureCardException(String message) {
		super(message);
	}

	public SignatureCardException(String message, Throwable cause) {
		super(message, cause);
	}

	public SignatureCardException(Throwable cause) {
		super(cause);
	}
}
