// Stand-in for the IAIK library, written for this project from its callers.
package iaik.pki.revocation;

/**
 * The revocation status of a certificate path.
 */
public class RevocationStatus {

	public static final String GOOD = "Good";
	public static final String REVOKED = "Revoked";
	public static final String UNKNOWN = "Unknown";

	protected final String statusCode;
	protected final String details;

	/**
	 * @param statusCode
	 *            {@link #GOOD}, {@link #REVOKED} or {@link #UNKNOWN}
	 */
	public RevocationStatus(String statusCode, String details) {
		this.statusCode = statusCode;
		this.details = details;
	}

	/**
	 * @return one of the constants of this class, so callers may compare by identity
	 */
	public String getStatusCode() {
		return statusCode;
	}

	public String toString() {
		return details == null ? statusCode : statusCode + ": " + details;
	}
}
