// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.security.ecc.ecdsa;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;

import iaik.security.ecc.interfaces.ECDSAPublicKey;
import iaik.security.ecc.math.ecgroup.Coordinates;
import iaik.security.ecc.math.ecgroup.ECPoint;
import iaik.security.ecc.math.field.FieldElement;

public class ECPublicKey implements ECDSAPublicKey {

	private final byte[] encoded;
	private final java.security.interfaces.ECPublicKey key;

	public ECPublicKey(byte[] subjectPublicKeyInfo) throws GeneralSecurityException {
		encoded = subjectPublicKeyInfo.clone();
		key = (java.security.interfaces.ECPublicKey) KeyFactory.getInstance("EC")
				.generatePublic(new X509EncodedKeySpec(encoded));
	}

	@Override
	public ECPoint getW() {
		String curve = "explicit parameters";
		ASN1Encodable params = SubjectPublicKeyInfo.getInstance(encoded).getAlgorithm().getParameters();
		if (params instanceof ASN1ObjectIdentifier) {
			curve = ECNamedCurveTable.getName((ASN1ObjectIdentifier) params);
			if (curve == null) {
				curve = ((ASN1ObjectIdentifier) params).getId();
			}
		}
		return new ECPoint(curve, new Coordinates(new FieldElement(key.getW().getAffineX()),
				new FieldElement(key.getW().getAffineY())));
	}

	@Override
	public String getAlgorithm() {
		return "ECDSA";
	}

	@Override
	public String getFormat() {
		return "X.509";
	}

	@Override
	public byte[] getEncoded() {
		return encoded.clone();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof java.security.PublicKey && Arrays.equals(encoded, ((java.security.PublicKey) o).getEncoded());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(encoded);
	}

	@Override
	public String toString() {
		return "ECDSA public key, curve " + getW().getCurve();
	}
}
