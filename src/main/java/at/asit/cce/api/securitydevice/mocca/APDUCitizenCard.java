/*
 * Exposes a smart card in a reader as a security device. The card's certified-keypair certificate
 * becomes its one encryption certificate, and decryption and EC key agreement run on the card,
 * with the PIN requested through the unlocker's PIN GUI. updateSignatureCard polls the readers and
 * sets the shared current card, terminal and signature card. loadCertificatesFromDevice caches the
 * certificate keyed by the card's hash code, and getCertificates copies that cache into the
 * inherited list. reset waits for a card and then reloads.
 */
package at.asit.cce.api.securitydevice.mocca;

import at.asit.cce.api.securitydevice.SecurityDeviceException;
import at.asit.cce.api.securitydevice.StandardSecurityDevice;
import at.asit.cce.gui.configuration.CCEConfig;
import at.gv.egiz.smcc.CardNotSupportedException;
import at.gv.egiz.smcc.SignatureCard;
import at.gv.egiz.smcc.SignatureCardException;
import at.gv.egiz.smcc.SignatureCardFactory;
import at.gv.egiz.smcc.reader.CardReader;
import at.gv.egiz.smcc.reader.PinpadCardReader;
import at.gv.egiz.smcc.reader.ReaderFactory;
import at.gv.egiz.smcc.util.SmartCardIO;

import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.cms.CMSException;
import iaik.cms.IssuerAndSerialNumber;
import iaik.cms.RecipientInfo;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.smartcardio.Card;
import javax.smartcardio.CardTerminal;

/**
 * Security device implementation for citizen cards.
 */
public class APDUCitizenCard extends StandardSecurityDevice {

	/** The smart card io. */
	protected SmartCardIO smartCardIO;

	/** The card certificate map. */
	protected HashMap<Integer, X509Certificate> cardCertificateMap;

	/** The current card. */
	protected Card currentCard;

	/** The current signature card. */
	protected SignatureCard currentSignatureCard;

	/** The current card terminal. */
	protected CardTerminal currentCardTerminal;

	/** Public default constructor. */
	public APDUCitizenCard() {
		// locked and label are inherited fields; the card is never locked, which matches
		// isLockable returning false and lock doing nothing.
		locked = false;
		label = "Smartcard";
		smartCardIO = new SmartCardIO();
		// Holds at most one entry, because loadCertificatesFromDevice clears it before adding the
		// current card's certificate.
		cardCertificateMap = new HashMap<Integer, X509Certificate>();
	}

	@Override
	public boolean getDeviceState() {
		return true;
	}

	/**
	 * Load certificates from single card.
	 * 
	 * @throws SecurityDeviceException
	 *             the signature card exception
	 */
	@Override
	protected synchronized void loadCertificatesFromDevice() throws SecurityDeviceException {
		updateSignatureCard();
		if (this.currentCard != null) {
			// A card whose hash code is already a key was read before, so the card is not read
			// again and its cached certificate stays.
			if (!cardCertificateMap.containsKey(currentCard.hashCode())) {
				// A card not in the map replaces any earlier card, so earlier certificates are
				// dropped.
				cardCertificateMap.clear();
				// Refreshes the inherited list to empty now, so it stays empty if the read below
				// fails or returns null.
				getCertificates();
				try {
					// Reads only the certified-keypair certificate; no other certificate on the
					// card is offered.
					byte[] encodedCert = this.currentSignatureCard.getCertificate(SignatureCard.KeyboxName.CERITIFIED_KEYPAIR);

					// When no certificate is returned, nothing is cached and the certificate list
					// stays empty.
					if (encodedCert != null) {
						X509Certificate certificate = new X509Certificate(encodedCert);
						cardCertificateMap.put(currentCard.hashCode(), certificate);
						// Copies the new single entry into the inherited list.
						getCertificates();
					}
				} catch (SignatureCardException e) {
					logger.error("Cannot load certificate: ", e);
				} catch (InterruptedException e) {
					logger.error("Cannot load certificate: ", e);
				} catch (CertificateException e) {
					logger.error("Cannot parse certificate: ", e);
				}
			}
		} else {
			// With no current card, certificates of a removed card are dropped and the list
			// becomes empty.
			cardCertificateMap = new HashMap<Integer, X509Certificate>();
			getCertificates();
		}
	}

	@Override
	public synchronized void reset(int timeout) throws SecurityDeviceException {
		// Waits for a card to be inserted before polling, so the load that follows can see it.
		smartCardIO.waitForInserted(timeout);
		loadCertificatesFromDevice();
	}

	@Override
	public String getLocation() {
		return "hardware";
	}

	@Override
	public PrivateKey getPrivateKey(RecipientInfo recipientInfo) throws SecurityDeviceException {
		return null;
	}
	
	@Override
	public PrivateKey getPrivateKey(X509Certificate certificate) throws SecurityDeviceException {
		return null;
	}
	
	/**
	 * The card needs no setup step, so the device always reports itself initialized.
	 */
	@Override
	public boolean isInitialized() {
		return true;
	}

	@Override
	public boolean isLockable() {
		return false;
	}

	/**
	 * Sets pinpad direct input from the configuration
	 * if the reader has a pinpad.
	 */
	@Override
	public void checkInputCapability(){
		logger.info("Check input capability");
		if(this.currentCard!=null && this.currentCardTerminal!=null){
			CardReader reader = ReaderFactory.getReader(currentCard, currentCardTerminal);
			if(reader instanceof PinpadCardReader){
				// Direct pinpad input follows the configuration, the same rule getSignatureCards
				// applies when it creates the card; readers without a pinpad are left as they are.
				currentSignatureCard.setDisablePinpadDirectInput(!CCEConfig.CCEMAINCONFIG.getDirectInput());
			}
		}
	}

	/**
	 * Enables pinpad direct input on the current card.
	 */
	public void enablePinpad() {
		logger.info("Enable Pinpad");
		// Does nothing until updateSignatureCard has set both a current card and a terminal.
		if(this.currentCard!=null && this.currentCardTerminal!=null){
			CardReader reader = ReaderFactory.getReader(currentCard, currentCardTerminal);
			boolean isPinpad = reader instanceof PinpadCardReader;
			currentSignatureCard.setDisablePinpadDirectInput(false);
		}
	}
	
	/**
	 * Disables pinpad direct input on the current card.
	 */
	public void disablePinpad() {
		logger.info("Disable Pinpad");
		// Uses the same guard as enablePinpad, so with no current card the call has no effect.
		if(this.currentCard!=null && this.currentCardTerminal!=null){
			CardReader reader = ReaderFactory.getReader(currentCard, currentCardTerminal);
			boolean isPinpad = reader instanceof PinpadCardReader;
			currentSignatureCard.setDisablePinpadDirectInput(true);
		}
	}
		
	@Override
	public byte[] deriveSharedSecret(PublicKey publicKey) 
		throws SecurityDeviceException {

		byte[] sharedSecret = null;
		try {
		    // An X.509-encoded public key is a SubjectPublicKeyInfo sequence of algorithm
		    // identifier and key bits. Component 1 is the key bit string, whose value for an EC
		    // key is the encoded point the card needs.
		    ASN1 publicKeyASN1 = new iaik.asn1.ASN1(publicKey.getEncoded());
		    ASN1Object pointASN1 = publicKeyASN1.getComponentAt(1);    
			byte[] encodedECKey = (byte[]) pointASN1.getValue();

			// Uses the card picked by the last updateSignatureCard call; unlike xmlDecryptRsa,
			// this method does not poll the readers.
			SignatureCard signatureCard = this.currentSignatureCard;
			// The key is parsed before this check, so a malformed key fails with a coding error
			// even when no card is present.
			if (signatureCard == null) {
				throw new APDUCitizenCardException("There is no card present");
			}

			// The card computes the secret with its own private key and asks for the PIN through
			// the unlocker's PIN GUI.
			sharedSecret = 
				signatureCard.deriveSharedSecret(
						encodedECKey, 
						this.securityDeviceUnlocker.getPINGUI());

			return sharedSecret;
		} catch (CodingException e) {
			// Each failure is logged and rethrown wrapped, and the wrapping constructor gives it
			// the unspecified error code.
			logger.error(e);
			throw new APDUCitizenCardException(e);
		} catch (SignatureCardException e) {
			logger.error(e);
			throw new APDUCitizenCardException(e);
		} catch (InterruptedException e) {
			logger.error(e);
			throw new APDUCitizenCardException(e);
		} catch (IOException e) {
			logger.error(e);
			throw new APDUCitizenCardException(e);
		}
	}

	@Override
	public byte[] xmlDecryptRsa(RecipientInfo recipientInfo, IssuerAndSerialNumber ias) 
		throws SecurityDeviceException {
		try {
			// Polls the readers first, so a card that was inserted or swapped since the last call
			// is used.
			updateSignatureCard();
			if (this.currentCard != null) {
				
				// Picks the encrypted content-encryption key meant for the recipient named by ias;
				// a CMSException here is logged together with that recipient.
				byte[] encryptedCEK = recipientInfo.getEncryptedKey(ias);
				SignatureCard signatureCard = this.currentSignatureCard;

				// The card unwraps the key with its private key, prompting for the PIN through the
				// unlocker, and the plain key bytes are returned.
				return signatureCard.decrypt(
						encryptedCEK, 
						this.securityDeviceUnlocker.getPINGUI() );
			}
			else {
				throw new APDUCitizenCardException("There is no card present");
			}
		} catch (CMSException e) {
			logger.error("Cannot get encrypted cek for IAS: " + ias.toString(), e);
			throw new APDUCitizenCardException(e);
		} catch (SignatureCardException e) {
			logger.error(e);
			throw new APDUCitizenCardException(e);
		} catch (InterruptedException e) {
			logger.error(e);
			throw new APDUCitizenCardException(e);
		} catch (IOException e) {
			logger.error(e);
			throw new APDUCitizenCardException(e);
		}
	}

	@Override
	public Vector<X509Certificate> getCertificates()
		throws SecurityDeviceException {
		// Builds a fresh vector on each call, so a list returned earlier is not changed by later
		// loads.
		this.encryptionCertificates = new Vector<X509Certificate>();
		for (X509Certificate x509Certificate : this.cardCertificateMap.values()) {
			this.encryptionCertificates.add(x509Certificate);
		}
		return this.encryptionCertificates;
	}
	
	/**
	 * Update signature card.
	 */
	protected synchronized void updateSignatureCard() {
		// The reader-to-card map comes from the smart card IO; getSignatureCards decides which
		// card becomes current.
		this.getSignatureCards(this.smartCardIO.getCards());
	}

	/**
	 * Gets the signature cards.
	 * 
	 * @param cards
	 *            the cards
	 */
	protected void getSignatureCards(Map<CardTerminal, Card> cards) {
		SignatureCardFactory factory = SignatureCardFactory.getInstance();

		// An empty map means no card in any reader, which clears the current card and signature
		// card.
		if (cards.keySet().size() != 0) {
			for (CardTerminal cardTerminal : cards.keySet()) {
				try {
					final Card c = cards.get(cardTerminal);
					// Stops as soon as a terminal holds the card that is already current, so that
					// card is not re-created and later terminals are skipped. Otherwise each
					// supported card replaces the current one. For example, with terminal A
					// holding an unsupported card and B holding a new card, A is logged and B
					// becomes current.
					if (this.currentCard == c)
						break;
					// An unsupported card throws here before any field changes, so the earlier
					// current card stays.
					this.currentSignatureCard = factory.createSignatureCard(
							c, 
							cardTerminal);
					// Direct pinpad input is on exactly when the configuration enables it.
					this.currentSignatureCard.setDisablePinpadDirectInput(!CCEConfig.CCEMAINCONFIG.getDirectInput());
					this.currentCard = c;
					this.currentCardTerminal = cardTerminal;
					logger.info("CurrentCard set");
				} catch (CardNotSupportedException e) {
					Card c = cards.get(cardTerminal);
					if (c != null){
						logger.info("Found unsupported card" 
								+ c.toString()
								+ " in terminal '"
								+ cardTerminal.getName());
					}
					else{
						logger.info("Found unsupported card in terminal '"
								+ cardTerminal.getName()
								+ "' without ATR");
					}
				} catch (Exception ex) {
					// Other failures are only logged, and the loop goes on to the next terminal.
					logger.info("Exception: "+ex.toString());
				}
			}
		} else {
			this.currentCard = null;
			this.currentSignatureCard = null;
		}
	}

	@Override
	public synchronized void reset() throws SecurityDeviceException {
		// Passes a fixed timeout of 500 to reset(int).
		this.reset(500);
	}

	@Override
	public void lock() {
	}

	/**
	 * There is no separate unlock step because both card operations ask for the PIN through the
	 * PIN GUI, so unlocking always reports success.
	 */
	@Override
	public boolean unlock() throws SecurityDeviceException {
		return true;
	}

}
