// Stand-in for the smart-card library (SMCC), written for this project from its callers; a software card read from a PKCS#12 file, using only the JDK.
package at.gv.egiz.smcc;

public class PINSpec {

	private final int minLength;
	private final int maxLength;
	private final String name;

	public PINSpec(int minLength, int maxLength, String name) {
		this.minLength = minLength;
		this.maxLength = maxLength;
		this.name = name;
	}

	public int getMinLength() {
		return minLength;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public String getName() {
		return name;
	}
}
