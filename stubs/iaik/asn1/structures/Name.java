// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.asn1.structures;

import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;

import iaik.asn1.ObjectID;

public class Name implements Principal {

	private final List<org.bouncycastle.asn1.x500.RDN> rdns = new ArrayList<>();

	public Name() {
	}

	public Name(X500Name name) {
		Collections.addAll(rdns, name.getRDNs());
	}

	public Name(byte[] der) {
		this(X500Name.getInstance(der));
	}

	public void addRDN(ObjectID type, String value) {
		rdns.add(new org.bouncycastle.asn1.x500.RDN(new AttributeTypeAndValue(type.toASN1ObjectIdentifier(),
				BCStyle.INSTANCE.stringToValue(type.toASN1ObjectIdentifier(), value))));
	}

	public String getRDN(ObjectID type) {
		for (org.bouncycastle.asn1.x500.RDN rdn : rdns) {
			for (AttributeTypeAndValue ava : rdn.getTypesAndValues()) {
				if (ava.getType().equals(type.toASN1ObjectIdentifier())) {
					return new AVA(ava).getValue().toString();
				}
			}
		}
		return null;
	}

	public Enumeration elements() {
		List<RDN> list = new ArrayList<>();
		for (org.bouncycastle.asn1.x500.RDN rdn : rdns) {
			list.add(new RDN(rdn));
		}
		return Collections.enumeration(list);
	}

	public X500Name toX500Name() {
		return new X500Name(BCStyle.INSTANCE, rdns.toArray(new org.bouncycastle.asn1.x500.RDN[0]));
	}

	public byte[] getEncoded() {
		try {
			return toX500Name().getEncoded();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String getName() {
		return toString();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Name && toX500Name().equals(((Name) o).toX500Name());
	}

	@Override
	public int hashCode() {
		return toX500Name().hashCode();
	}

	@Override
	public String toString() {
		return toX500Name().toString();
	}
}
