// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1String;

public class ASN1Object {

	private final ASN1Encodable value;

	public ASN1Object(ASN1Encodable value) {
		this.value = value;
	}

	public Object getValue() {
		if (value instanceof ASN1BitString) {
			return ((ASN1BitString) value).getOctets();
		}
		if (value instanceof ASN1OctetString) {
			return ((ASN1OctetString) value).getOctets();
		}
		if (value instanceof ASN1Integer) {
			return ((ASN1Integer) value).getValue();
		}
		if (value instanceof ASN1ObjectIdentifier) {
			return new ObjectID((ASN1ObjectIdentifier) value);
		}
		if (value instanceof ASN1String) {
			return ((ASN1String) value).getString();
		}
		return value;
	}
}
