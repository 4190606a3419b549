// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.cms.ecc;

import iaik.cms.SecurityProvider;

/** The security provider for elliptic-curve CMS; the key agreement is inherited. */
public class IaikEccProvider extends SecurityProvider {
}
