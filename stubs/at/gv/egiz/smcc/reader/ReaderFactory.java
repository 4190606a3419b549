// Stand-in for the smart-card library (SMCC), written for this project from its callers; a software card read from a PKCS#12 file, using only the JDK.
package at.gv.egiz.smcc.reader;

import javax.smartcardio.Card;
import javax.smartcardio.CardTerminal;

import at.gv.egiz.smcc.soft.SoftCard;

public class ReaderFactory {

	/** A pinpad reader when smcc.softcard.pinpad is true, else a plain one. */
	public static CardReader getReader(Card card, CardTerminal terminal) {
		return Boolean.parseBoolean(SoftCard.setting("smcc.softcard.pinpad", "false")) ? new PinpadCardReader() : new CardReader();
	}
}
