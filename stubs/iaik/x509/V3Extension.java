// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.x509;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.util.ASN1Dump;
import org.bouncycastle.util.encoders.Hex;

import iaik.asn1.ObjectID;

public class V3Extension {

	private final ObjectID objectID;
	private final byte[] value;
	private boolean critical;

	public V3Extension(ObjectID objectID, boolean critical, byte[] value) {
		this.objectID = objectID;
		this.critical = critical;
		this.value = value;
	}

	public ObjectID getObjectID() {
		return objectID;
	}

	/** The DER encoding of the extension value (the content of extnValue). */
	public byte[] getValue() {
		return value;
	}

	public boolean isCritical() {
		return critical;
	}

	public void setCritical(boolean critical) {
		this.critical = critical;
	}

	@Override
	public String toString() {
		try {
			return ASN1Dump.dumpAsString(ASN1Primitive.fromByteArray(value)).trim();
		} catch (IOException e) {
			return Hex.toHexString(value);
		}
	}
}
