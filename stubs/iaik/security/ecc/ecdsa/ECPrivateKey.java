// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.security.ecc.ecdsa;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.ECParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;

public class ECPrivateKey implements java.security.interfaces.ECPrivateKey {

	private final byte[] encoded;
	private final java.security.interfaces.ECPrivateKey key;

	public ECPrivateKey(byte[] pkcs8) throws GeneralSecurityException {
		encoded = pkcs8.clone();
		key = (java.security.interfaces.ECPrivateKey) KeyFactory.getInstance("EC")
				.generatePrivate(new PKCS8EncodedKeySpec(encoded));
	}

	@Override
	public BigInteger getS() {
		return key.getS();
	}

	@Override
	public ECParameterSpec getParams() {
		return key.getParams();
	}

	@Override
	public String getAlgorithm() {
		return "EC";
	}

	@Override
	public String getFormat() {
		return "PKCS#8";
	}

	@Override
	public byte[] getEncoded() {
		return encoded.clone();
	}
}
