// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.pkcs.pkcs12;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

import iaik.security.ecc.ecdsa.ECPrivateKey;

/** A private key with its PKCS#12 bag attributes (friendly name, local key id). */
public class KeyBag {

	private final PrivateKey privateKey;
	private String friendlyName;
	private byte[] localKeyID;

	public KeyBag(PrivateKey privateKey) {
		this.privateKey = privateKey;
	}

	public KeyBag(PrivateKey privateKey, String friendlyName, byte[] localKeyID) {
		this.privateKey = privateKey;
		this.friendlyName = friendlyName;
		this.localKeyID = localKeyID;
	}

	/** RSA keys as JCA keys, EC keys as iaik ECPrivateKey. */
	public static PrivateKey toPrivateKey(PrivateKeyInfo info) throws IOException {
		try {
			byte[] encoded = info.getEncoded();
			if (X9ObjectIdentifiers.id_ecPublicKey.equals(info.getPrivateKeyAlgorithm().getAlgorithm())) {
				return new ECPrivateKey(encoded);
			}
			String algorithm = PKCSObjectIdentifiers.rsaEncryption.equals(info.getPrivateKeyAlgorithm().getAlgorithm())
					? "RSA" : info.getPrivateKeyAlgorithm().getAlgorithm().getId();
			return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(encoded));
		} catch (GeneralSecurityException e) {
			throw new IOException("Unsupported private key", e);
		}
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public byte[] getLocalKeyID() {
		return localKeyID;
	}

	public void setLocalKeyID(byte[] localKeyID) {
		this.localKeyID = localKeyID;
	}
}
