// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.cms;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyAgreement;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import iaik.asn1.structures.AlgorithmID;

/**
 * The hook through which the CMS classes do their key agreement. One instance is the process-wide
 * default; a RecipientInfo may be given its own.
 */
public class SecurityProvider {

	static final Provider BC = new BouncyCastleProvider();

	private static SecurityProvider securityProvider = new SecurityProvider();

	public static synchronized void setSecurityProvider(SecurityProvider provider) {
		securityProvider = provider;
	}

	public static synchronized SecurityProvider getSecurityProvider() {
		return securityProvider;
	}

	/**
	 * Cofactor ECDH of the private key with the other party's public key; returns the shared secret Z.
	 */
	public byte[] calculateSharedSecret(AlgorithmID keyAgreementAlgorithm, Key privateKey, Key otherKey,
			AlgorithmParameterSpec paramSpec) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException,
			InvalidKeyException {
		if (privateKey == null) {
			throw new InvalidKeyException("No private key for the key agreement");
		}
		KeyFactory keyFactory = KeyFactory.getInstance("EC", BC);
		KeyAgreement keyAgreement = KeyAgreement.getInstance("ECCDH", BC);
		try {
			keyAgreement.init(keyFactory.generatePrivate(new PKCS8EncodedKeySpec(privateKey.getEncoded())));
			keyAgreement.doPhase(keyFactory.generatePublic(new X509EncodedKeySpec(otherKey.getEncoded())), true);
		} catch (InvalidKeySpecException e) {
			throw new InvalidKeyException(e);
		}
		return keyAgreement.generateSecret();
	}
}
