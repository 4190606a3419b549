// Stand-in for the smart-card library (SMCC), written for this project from its callers; a software card read from a PKCS#12 file, using only the JDK.
package at.gv.egiz.smcc.soft;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.smartcardio.CardTerminal;

import at.gv.egiz.smcc.CancelledException;
import at.gv.egiz.smcc.PINSpec;
import at.gv.egiz.smcc.SignatureCard;
import at.gv.egiz.smcc.SignatureCardException;
import at.gv.egiz.smcc.pin.gui.PINGUI;
import at.gv.egiz.smcc.reader.PinpadCardReader;
import at.gv.egiz.smcc.reader.ReaderFactory;

/** The key pair and certificate of a {@link SoftCard}; its PIN is the PKCS#12 password. */
public class SoftSignatureCard implements SignatureCard {

	/** PIN tries left, per card file. */
	private static final Map<String, Integer> RETRIES = new HashMap<String, Integer>();

	private final SoftCard card;
	private final CardTerminal terminal;
	private final PrivateKey privateKey;
	private final X509Certificate certificate;
	private final char[] pin;
	private boolean disablePinpadDirectInput;

	public SoftSignatureCard(SoftCard card, CardTerminal terminal, PrivateKey privateKey, X509Certificate certificate, char[] pin) {
		this.card = card;
		this.terminal = terminal;
		this.privateKey = privateKey;
		this.certificate = certificate;
		this.pin = pin;
	}

	@Override
	public byte[] getCertificate(KeyboxName keyboxName) throws SignatureCardException {
		try {
			return certificate.getEncoded();
		} catch (GeneralSecurityException e) {
			throw new SignatureCardException(e);
		}
	}

	/** RSAES-PKCS1-v1_5 decryption of a key-transport cryptogram. */
	@Override
	public byte[] decrypt(byte[] cryptogram, PINGUI pinGUI) throws SignatureCardException, InterruptedException {
		verifyPIN(pinGUI);
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			return cipher.doFinal(cryptogram);
		} catch (GeneralSecurityException e) {
			throw new SignatureCardException("Decryption failed", e);
		}
	}

	/** ECDH with the card key; the point is 04||X||Y, maybe after a 00 unused-bits byte. Returns X of the product. */
	@Override
	public byte[] deriveSharedSecret(byte[] encodedECPoint, PINGUI pinGUI) throws SignatureCardException, InterruptedException {
		verifyPIN(pinGUI);
		if (!(privateKey instanceof ECPrivateKey)) {
			throw new SignatureCardException("The card key is not an EC key");
		}
		ECParameterSpec params = ((ECPrivateKey) privateKey).getParams();
		int n = (params.getCurve().getField().getFieldSize() + 7) / 8;
		int off = encodedECPoint.length == 2 * n + 2 && encodedECPoint[0] == 0 ? 1 : 0;
		if (encodedECPoint.length - off != 2 * n + 1 || encodedECPoint[off] != 4) {
			throw new SignatureCardException("Not an uncompressed EC point of the card's curve");
		}
		BigInteger x = new BigInteger(1, Arrays.copyOfRange(encodedECPoint, off + 1, off + 1 + n));
		BigInteger y = new BigInteger(1, Arrays.copyOfRange(encodedECPoint, off + 1 + n, off + 1 + 2 * n));
		try {
			PublicKey publicKey = KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(new ECPoint(x, y), params));
			KeyAgreement keyAgreement = KeyAgreement.getInstance("ECDH");
			keyAgreement.init(privateKey);
			keyAgreement.doPhase(publicKey, true);
			return keyAgreement.generateSecret();
		} catch (GeneralSecurityException e) {
			throw new SignatureCardException("Key agreement failed", e);
		}
	}

	@Override
	public void setDisablePinpadDirectInput(boolean disablePinpadDirectInput) {
		this.disablePinpadDirectInput = disablePinpadDirectInput;
	}

	/**
	 * One PIN try: on the pinpad (enterPINDirect, the PIN typed is smcc.softcard.pinpadPin) or through
	 * providePIN, where null is a cancel. retries is -1 until a try has failed.
	 */
	private void verifyPIN(PINGUI pinGUI) throws SignatureCardException, InterruptedException {
		// Tries left are kept in RETRIES per absolute file path for the life of the JVM, so they
		// start over on restart and two paths to one file count apart, while a real card keeps its
		// retry counter on the chip.
		String id = card.getFile().getAbsolutePath();
		int max = Integer.parseInt(SoftCard.setting("smcc.softcard.retries", "3"));
		int left;
		synchronized (RETRIES) {
			left = RETRIES.containsKey(id) ? RETRIES.get(id) : max;
		}
		if (left <= 0) {
			throw new SignatureCardException("PIN locked, no tries left");
		}
		PINSpec pinSpec = new PINSpec();
		int retries = left < max ? left : -1;
		char[] entered;
		if (!disablePinpadDirectInput && ReaderFactory.getReader(card, terminal) instanceof PinpadCardReader) {
			pinGUI.enterPINDirect(pinSpec, retries);
			// On a pinpad, enterPINDirect only tells the GUI and nothing typed is read; the PIN
			// checked is smcc.softcard.pinpadPin or, when that is unset, the file password itself,
			// while a real pinpad reader passes the typed PIN to the card.
			entered = SoftCard.setting("smcc.softcard.pinpadPin", String.valueOf(pin)).toCharArray();
		} else {
			entered = pinGUI.providePIN(pinSpec, retries);
			if (entered == null) {
				throw new CancelledException();
			}
		}
		boolean correct = MessageDigest.isEqual(bytes(entered), bytes(pin));
		synchronized (RETRIES) {
			left = correct ? max : (RETRIES.containsKey(id) ? RETRIES.get(id) : max) - 1;
			RETRIES.put(id, left);
		}
		if (!correct) {
			throw new SignatureCardException("Wrong PIN, " + left + " tries left");
		}
	}

	private static byte[] bytes(char[] chars) {
		return new String(chars).getBytes(StandardCharsets.UTF_8);
	}
}
