// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.x509.extensions;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.util.encoders.Hex;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;

/**
 * Wraps given bytes, or the SHA-1 of a public key's bit string, in a DER octet string as a
 * non-critical subject key identifier extension.
 */
public class SubjectKeyIdentifier extends V3Extension {

	private final byte[] keyIdentifier;

	public SubjectKeyIdentifier(PublicKey publicKey) {
		this(sha1(SubjectPublicKeyInfo.getInstance(publicKey.getEncoded()).getPublicKeyData().getBytes()));
	}

	private static byte[] sha1(byte[] data) {
		try {
			return MessageDigest.getInstance("SHA-1").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public SubjectKeyIdentifier(byte[] keyIdentifier) {
		super(new ObjectID(Extension.subjectKeyIdentifier), false, encode(keyIdentifier));
		this.keyIdentifier = keyIdentifier;
	}

	private static byte[] encode(byte[] keyIdentifier) {
		try {
			return new DEROctetString(keyIdentifier).getEncoded();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return Hex.toHexString(keyIdentifier).toUpperCase();
	}
}
