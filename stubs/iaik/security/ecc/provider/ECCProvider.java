// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.security.ecc.provider;

import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/** A JCA provider named "IAIK_ECC" that offers the algorithms of BouncyCastle. */
public class ECCProvider extends Provider {

	public ECCProvider() {
		super("IAIK_ECC", "1.0", "IAIK ECC stand-in, algorithms of BouncyCastle");
		putAll(new BouncyCastleProvider());
	}
}
