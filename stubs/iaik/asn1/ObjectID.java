// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.style.BCStyle;

public class ObjectID {

	/**
	 * Only five name attributes are predefined here, while the IAIK class offers many more
	 * constants.
	 */
	public static final ObjectID commonName = new ObjectID("2.5.4.3");
	public static final ObjectID country = new ObjectID("2.5.4.6");
	public static final ObjectID locality = new ObjectID("2.5.4.7");
	public static final ObjectID organization = new ObjectID("2.5.4.10");
	public static final ObjectID organizationalUnit = new ObjectID("2.5.4.11");

	private final ASN1ObjectIdentifier oid;

	public ObjectID(String id) {
		oid = new ASN1ObjectIdentifier(id);
	}

	public ObjectID(ASN1ObjectIdentifier oid) {
		this.oid = oid;
	}

	public ASN1ObjectIdentifier toASN1ObjectIdentifier() {
		return oid;
	}

	public String getID() {
		return oid.getId();
	}

	public String getName() {
		String name = BCStyle.INSTANCE.oidToDisplayName(oid);
		return name != null ? name : oid.getId();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ObjectID && oid.equals(((ObjectID) o).oid);
	}

	@Override
	public int hashCode() {
		return oid.hashCode();
	}

	@Override
	public String toString() {
		return getName();
	}
}
