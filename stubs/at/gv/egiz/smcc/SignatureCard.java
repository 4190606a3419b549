// Stand-in for the smart-card library (SMCC), written for this project from its callers; a software card read from a PKCS#12 file, using only the JDK.
package at.gv.egiz.smcc;

import java.io.IOException;

import at.gv.egiz.smcc.pin.gui.PINGUI;

public interface SignatureCard {

	public enum KeyboxName {
		CERITIFIED_KEYPAIR
	}

	public byte[] getCertificate(KeyboxName keyboxName) throws SignatureCardException, InterruptedException;

	public byte[] decrypt(byte[] cryptogram, PINGUI pinGUI) throws SignatureCardException, InterruptedException, IOException;

	public byte[] deriveSharedSecret(byte[] encodedECPoint, PINGUI pinGUI) throws SignatureCardException, InterruptedException, IOException;

	public void setDisablePinpadDirectInput(boolean disablePinpadDirectInput);
}
