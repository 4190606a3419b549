// Stand-in for the smart-card library (SMCC), written for this project from its callers; a software card read from a PKCS#12 file, using only the JDK.
package at.gv.egiz.smcc.pin.gui;

import at.gv.egiz.smcc.CancelledException;
import at.gv.egiz.smcc.PINSpec;

public interface PINGUI {

	public char[] providePIN(PINSpec pinSpec, int retries) throws CancelledException, InterruptedException;

	public void enterPIN(PINSpec pinSpec, int retries) throws CancelledException, InterruptedException;

	public void enterPINDirect(PINSpec pinSpec, int retries) throws CancelledException, InterruptedException;

	public void validKeyPressed();

	public void correctionButtonPressed();

	public void allKeysCleared();
}
