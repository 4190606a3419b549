// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.x509.extensions;

import java.io.IOException;

import org.bouncycastle.asn1.x509.Extension;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;

/** Bit i of the int (value 1 << i) is X.509 KeyUsage bit i, the index of getKeyUsage(). */
public class KeyUsage extends V3Extension {

	private static final String[] NAMES = { "digitalSignature", "nonRepudiation", "keyEncipherment",
			"dataEncipherment", "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly" };

	private final int usage;

	public KeyUsage(int usage) {
		super(new ObjectID(Extension.keyUsage), false, encode(usage));
		this.usage = usage;
	}

	private static byte[] encode(int usage) {
		int bc = 0;
		for (int i = 0; i < 8; i++) {
			if ((usage & (1 << i)) != 0) {
				bc |= 1 << (7 - i);
			}
		}
		if ((usage & (1 << 8)) != 0) {
			bc |= 1 << 15;
		}
		try {
			return new org.bouncycastle.asn1.x509.KeyUsage(bc).getEncoded();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < NAMES.length; i++) {
			if ((usage & (1 << i)) != 0) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(NAMES[i]);
			}
		}
		return sb.toString();
	}
}
