// Stand-in for the smart-card library (SMCC), written for this project from its callers; a software card read from a PKCS#12 file, using only the JDK.
package at.gv.egiz.smcc.util;

import java.util.Collections;
import java.util.Map;

import javax.smartcardio.Card;
import javax.smartcardio.CardTerminal;

import at.gv.egiz.smcc.soft.SoftCard;

public class SmartCardIO {

	/** @return the present card by its terminal; empty when there is none */
	public Map<CardTerminal, Card> getCards() {
		SoftCard card = SoftCard.current();
		if (card == null) {
			return Collections.emptyMap();
		}
		return Collections.singletonMap(card.getTerminal(), card);
	}

	/** Waits up to timeout ms for a card. */
	public Map<CardTerminal, Card> waitForInserted(int timeout) {
		long end = System.currentTimeMillis() + timeout;
		Map<CardTerminal, Card> cards = getCards();
		long left;
		while (cards.isEmpty() && (left = end - System.currentTimeMillis()) > 0) {
			try {
				Thread.sleep(Math.min(50, left));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
			cards = getCards();
		}
		return cards;
	}
}
