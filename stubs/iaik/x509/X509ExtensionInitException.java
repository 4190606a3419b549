// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.x509;

public class X509ExtensionInitException extends X509ExtensionException {

	public X509ExtensionInitException(String message) {
		super(message);
	}

	public X509ExtensionInitException(String message, Throwable cause) {
		super(message, cause);
	}
}
