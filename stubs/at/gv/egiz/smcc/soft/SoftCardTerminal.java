// Stand-in for the smart-card library (SMCC), written for this project from its callers; a software card read from a PKCS#12 file, using only the JDK.
package at.gv.egiz.smcc.soft;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardNotPresentException;
import javax.smartcardio.CardTerminal;

/** The reader that holds the {@link SoftCard}. */
public class SoftCardTerminal extends CardTerminal {

	SoftCardTerminal() {
	}

	@Override
	public String getName() {
		return "Software card reader";
	}

	@Override
	public Card connect(String protocol) throws CardException {
		Card card = SoftCard.current();
		if (card == null) {
			throw new CardNotPresentException("No card present");
		}
		return card;
	}

	@Override
	public boolean isCardPresent() {
		return SoftCard.current() != null;
	}

	@Override
	public boolean waitForCardPresent(long timeout) throws CardException {
		return waitFor(true, timeout);
	}

	@Override
	public boolean waitForCardAbsent(long timeout) throws CardException {
		return waitFor(false, timeout);
	}

	private boolean waitFor(boolean present, long timeout) throws CardException {
		long end = System.currentTimeMillis() + timeout;
		while (isCardPresent() != present) {
			long left = end - System.currentTimeMillis();
			if (timeout != 0 && left <= 0) {
				return false;
			}
			try {
				Thread.sleep(timeout == 0 ? 50 : Math.min(50, left));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new CardException(e);
			}
		}
		return true;
	}
}
