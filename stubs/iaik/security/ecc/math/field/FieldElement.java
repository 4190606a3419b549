// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.security.ecc.math.field;

import java.math.BigInteger;

public class FieldElement {

	private final BigInteger value;

	public FieldElement(BigInteger value) {
		this.value = value;
	}

	public BigInteger toBigInt() {
		return value;
	}

	@Override
	public String toString() {
		return value.toString();
	}
}
