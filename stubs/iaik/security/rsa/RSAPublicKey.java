// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.security.rsa;

import java.math.BigInteger;
import java.util.Arrays;

public class RSAPublicKey implements java.security.interfaces.RSAPublicKey {

	private final java.security.interfaces.RSAPublicKey key;

	public RSAPublicKey(java.security.interfaces.RSAPublicKey key) {
		this.key = key;
	}

	@Override
	public BigInteger getModulus() {
		return key.getModulus();
	}

	@Override
	public BigInteger getPublicExponent() {
		return key.getPublicExponent();
	}

	@Override
	public String getAlgorithm() {
		return "RSA";
	}

	@Override
	public String getFormat() {
		return "X.509";
	}

	@Override
	public byte[] getEncoded() {
		return key.getEncoded();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof java.security.PublicKey && Arrays.equals(getEncoded(), ((java.security.PublicKey) o).getEncoded());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(getEncoded());
	}

	@Override
	public String toString() {
		return "RSA public key, modulus " + getModulus().bitLength() + " bits";
	}
}
