// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.asn1.structures;

public class RDN {

	private final org.bouncycastle.asn1.x500.RDN rdn;

	public RDN(org.bouncycastle.asn1.x500.RDN rdn) {
		this.rdn = rdn;
	}

	public AVA getAVA() {
		return new AVA(rdn.getFirst());
	}

	@Override
	public String toString() {
		return getAVA().toString();
	}
}
