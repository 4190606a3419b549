// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.security.ecc.math.ecgroup;

import iaik.security.ecc.math.field.FieldElement;

public class Coordinates {

	private final FieldElement x;
	private final FieldElement y;

	public Coordinates(FieldElement x, FieldElement y) {
		this.x = x;
		this.y = y;
	}

	public FieldElement getX() {
		return x;
	}

	public FieldElement getY() {
		return y;
	}
}
