// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.cms;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.cms.RecipientIdentifier;

import iaik.asn1.structures.AlgorithmID;
import iaik.smime.SMimeException;

/** A key-transport (RSA) recipient, read from an enveloped-data content. */
public class KeyTransRecipientInfo extends RecipientInfo {

	private final org.bouncycastle.asn1.cms.KeyTransRecipientInfo info;

	public KeyTransRecipientInfo(org.bouncycastle.asn1.cms.KeyTransRecipientInfo info, String contentKeyAlgorithm) {
		super(contentKeyAlgorithm);
		this.info = info;
	}

	@Override
	public AlgorithmID getKeyEncryptionAlgorithm() {
		return new AlgorithmID(info.getKeyEncryptionAlgorithm());
	}

	@Override
	public KeyIdentifier[] getRecipientIdentifiers() {
		RecipientIdentifier rid = info.getRecipientIdentifier();
		// Recipients named by subject key identifier get no identifier in this stub, so they never
		// match; IAIK returns a SubjectKeyID for them.
		if (rid.isTagged()) {
			return new KeyIdentifier[0];
		}
		return new KeyIdentifier[] {
				new IssuerAndSerialNumber(org.bouncycastle.asn1.cms.IssuerAndSerialNumber.getInstance(rid.getId())) };
	}

	@Override
	public byte[] getEncryptedKey(KeyIdentifier recipientIdentifier) throws CMSException {
		if (!isRecipientInfoFor(recipientIdentifier)) {
			throw new CMSException("Recipient info is not for " + recipientIdentifier);
		}
		return info.getEncryptedKey().getOctets();
	}

	@Override
	public SecretKey decryptKey(Key key, KeyIdentifier recipientIdentifier)
			throws CMSException, InvalidKeyException, SMimeException {
		byte[] encryptedKey = getEncryptedKey(recipientIdentifier);
		try {
			// This stub always uses PKCS#1 v1.5 and ignores getKeyEncryptionAlgorithm; IAIK
			// chooses the cipher by that algorithm.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", SecurityProvider.BC);
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new SecretKeySpec(cipher.doFinal(encryptedKey), contentKeyAlgorithm);
		} catch (InvalidKeyException e) {
			throw e;
		} catch (GeneralSecurityException e) {
			throw new CMSException("Cannot decrypt the content-encryption key", e);
		}
	}
}
