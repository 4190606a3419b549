// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.cms;

public interface KeyIdentifier {

	int ISSUER_AND_SERIALNUMBER = 0;

	int getKeyIdType();
}
