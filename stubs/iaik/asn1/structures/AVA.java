// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.asn1.structures;

import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.style.IETFUtils;

import iaik.asn1.ObjectID;

public class AVA {

	private final AttributeTypeAndValue ava;

	public AVA(AttributeTypeAndValue ava) {
		this.ava = ava;
	}

	public ObjectID getType() {
		return new ObjectID(ava.getType());
	}

	public Object getValue() {
		if (ava.getValue() instanceof ASN1String) {
			return ((ASN1String) ava.getValue()).getString();
		}
		return IETFUtils.valueToString(ava.getValue());
	}

	@Override
	public String toString() {
		return getType().getName() + "=" + IETFUtils.valueToString(ava.getValue());
	}
}
