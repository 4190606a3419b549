// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Sequence;

public class ASN1 {

	private final ASN1Sequence sequence;

	public ASN1(byte[] der) throws CodingException {
		try {
			sequence = ASN1Sequence.getInstance(der);
		} catch (RuntimeException e) {
			throw new CodingException("Cannot parse ASN.1 data", e);
		}
	}

	public ASN1Object getComponentAt(int index) {
		return new ASN1Object(sequence.getObjectAt(index));
	}
}
