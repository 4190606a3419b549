// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.cms;

import java.security.InvalidKeyException;
import java.security.Key;
import java.util.Arrays;

import javax.crypto.SecretKey;

import iaik.asn1.structures.AlgorithmID;
import iaik.smime.SMimeException;
import iaik.x509.X509Certificate;

/** One recipient of an enveloped-data content. */
public abstract class RecipientInfo {

	/** JCA name of the content-encryption key that decryptKey returns, e.g. "AES". */
	protected final String contentKeyAlgorithm;

	private SecurityProvider securityProvider;

	protected RecipientInfo(String contentKeyAlgorithm) {
		this.contentKeyAlgorithm = contentKeyAlgorithm;
	}

	public void setSecurityProvider(SecurityProvider securityProvider) {
		this.securityProvider = securityProvider;
	}

	public SecurityProvider getSecurityProvider() {
		return securityProvider != null ? securityProvider : SecurityProvider.getSecurityProvider();
	}

	public abstract AlgorithmID getKeyEncryptionAlgorithm();

	public abstract KeyIdentifier[] getRecipientIdentifiers();

	public abstract byte[] getEncryptedKey(KeyIdentifier recipientIdentifier) throws CMSException;

	public abstract SecretKey decryptKey(Key key, KeyIdentifier recipientIdentifier)
			throws CMSException, InvalidKeyException, SMimeException;

	public boolean isRecipientInfoFor(KeyIdentifier recipientIdentifier) {
		return Arrays.asList(getRecipientIdentifiers()).contains(recipientIdentifier);
	}

	public KeyIdentifier isRecipientInfoFor(X509Certificate certificate) {
		IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber(certificate);
		return isRecipientInfoFor(issuerAndSerialNumber) ? issuerAndSerialNumber : null;
	}
}
