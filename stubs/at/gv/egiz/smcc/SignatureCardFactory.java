// Stand-in for the smart-card library (SMCC), written for this project from its callers; a software card read from a PKCS#12 file, using only the JDK.
package at.gv.egiz.smcc;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.smartcardio.Card;
import javax.smartcardio.CardTerminal;

import at.gv.egiz.smcc.soft.SoftCard;
import at.gv.egiz.smcc.soft.SoftSignatureCard;

public class SignatureCardFactory {

	private static final SignatureCardFactory INSTANCE = new SignatureCardFactory();

	public static SignatureCardFactory getInstance() {
		return INSTANCE;
	}

	/** Opens a {@link SoftCard}'s PKCS#12 file with smcc.softcard.pin; the key entry is smcc.softcard.alias or the first one. */
	public SignatureCard createSignatureCard(Card card, CardTerminal terminal) throws CardNotSupportedException {
		if (!(card instanceof SoftCard)) {
			throw new CardNotSupportedException("Not a software card: " + card);
		}
		SoftCard softCard = (SoftCard) card;
		String pin = SoftCard.setting("smcc.softcard.pin", null);
		char[] password = pin != null ? pin.toCharArray() : null;
		try {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(softCard.getFile())) {
				keyStore.load(in, password);
			}
			String alias = SoftCard.setting("smcc.softcard.alias", null);
			for (Enumeration<String> aliases = keyStore.aliases(); alias == null && aliases.hasMoreElements();) {
				String next = aliases.nextElement();
				if (keyStore.isKeyEntry(next)) {
					alias = next;
				}
			}
			if (alias == null || !keyStore.isKeyEntry(alias)) {
				throw new CardNotSupportedException("No key entry in " + softCard.getFile());
			}
			return new SoftSignatureCard(softCard, terminal, (PrivateKey) keyStore.getKey(alias, password),
					(X509Certificate) keyStore.getCertificate(alias), password);
		} catch (GeneralSecurityException | IOException e) {
			throw new CardNotSupportedException("Cannot open " + softCard.getFile() + ": " + e, e);
		}
	}
}
