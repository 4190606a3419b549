// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.security.ecc.interfaces;

import java.security.PublicKey;

import iaik.security.ecc.math.ecgroup.ECPoint;

public interface ECDSAPublicKey extends PublicKey {

	ECPoint getW();
}
