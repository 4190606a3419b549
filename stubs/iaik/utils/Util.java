// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.utils;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

public class Util {

	private Util() {
	}

	/** Upper-case hex of the bytes, with sep between two octets. */
	public static String toString(byte[] b, String sep) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			if (i > 0) {
				sb.append(sep);
			}
			sb.append(Hex.toHexString(b, i, 1).toUpperCase());
		}
		return sb.toString();
	}

	/** Base64 without line breaks. */
	public static byte[] Base64Encode(byte[] data) {
		return Base64.encode(data);
	}

	/** Base64 decoding that skips white space. */
	public static byte[] Base64Decode(byte[] data) {
		return Base64.decode(data);
	}
}
