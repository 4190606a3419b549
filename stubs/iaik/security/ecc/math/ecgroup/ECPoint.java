// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.security.ecc.math.ecgroup;

public class ECPoint {

	private final String curve;
	private final Coordinates coordinates;

	public ECPoint(String curve, Coordinates coordinates) {
		this.curve = curve;
		this.coordinates = coordinates;
	}

	public String getCurve() {
		return curve;
	}

	public Coordinates getCoordinates() {
		return coordinates;
	}
}
