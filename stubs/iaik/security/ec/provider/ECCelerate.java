// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.security.ec.provider;

import java.security.Provider;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/** A JCA provider named "ECCelerate" that offers the algorithms of BouncyCastle. */
public class ECCelerate extends Provider {

	public ECCelerate() {
		super("ECCelerate", "1.0", "ECCelerate stand-in, algorithms of BouncyCastle");
		putAll(new BouncyCastleProvider());
	}

	public static synchronized void addAsProvider() {
		if (Security.getProvider("ECCelerate") == null) {
			Security.addProvider(new ECCelerate());
		}
	}
}
