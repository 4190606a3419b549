// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.security.provider;

import java.security.Provider;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/** A JCA provider named "IAIK" that offers the algorithms of BouncyCastle. */
public class IAIK extends Provider {

	public IAIK() {
		super("IAIK", "1.0", "IAIK stand-in, algorithms of BouncyCastle");
		putAll(new BouncyCastleProvider());
	}

	public static synchronized void addAsProvider() {
		if (Security.getProvider("IAIK") == null) {
			Security.insertProviderAt(new IAIK(), 1);
		}
	}
}
