// Stand-in for the smart-card library (SMCC), written for this project from its callers; a software card read from a PKCS#12 file, using only the JDK.
package at.gv.egiz.smcc;

public class VerificationFailedException extends SignatureCardException {

	private static final long serialVersionUID = 1L;

	public VerificationFailedException(int retries) {
		super("Wrong PIN, " + retries + " tries left");
	}
}
