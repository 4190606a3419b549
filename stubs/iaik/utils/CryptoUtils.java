// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.utils;

import java.util.Arrays;

public class CryptoUtils {

	private CryptoUtils() {
	}

	public static boolean equalsBlock(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}
}
