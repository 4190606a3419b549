// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.cms;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.cms.KeyAgreeRecipientIdentifier;
import org.bouncycastle.asn1.cms.OriginatorPublicKey;
import org.bouncycastle.asn1.cms.RecipientEncryptedKey;
import org.bouncycastle.asn1.cms.ecc.ECCCMSSharedInfo;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.generators.KDF2BytesGenerator;
import org.bouncycastle.crypto.params.KDFParameters;
import org.bouncycastle.util.Pack;

import iaik.asn1.structures.AlgorithmID;
import iaik.smime.SMimeException;

/**
 * A key-agreement (ephemeral-static ECDH) recipient, read from an enveloped-data content. The shared
 * secret comes from the SecurityProvider, so it may be computed on a card (private key null).
 */
public class KeyAgreeRecipientInfo extends RecipientInfo {

	private final org.bouncycastle.asn1.cms.KeyAgreeRecipientInfo info;

	public KeyAgreeRecipientInfo(org.bouncycastle.asn1.cms.KeyAgreeRecipientInfo info, String contentKeyAlgorithm) {
		super(contentKeyAlgorithm);
		this.info = info;
	}

	@Override
	public AlgorithmID getKeyEncryptionAlgorithm() {
		return new AlgorithmID(info.getKeyEncryptionAlgorithm());
	}

	@Override
	public KeyIdentifier[] getRecipientIdentifiers() {
		List<KeyIdentifier> identifiers = new ArrayList<>();
		// Only issuerAndSerialNumber entries are listed, and an entry that names its recipient by
		// rKeyId is skipped, while the IAIK library also returns such entries as
		// RecipientKeyIdentifier.
		for (ASN1Encodable element : info.getRecipientEncryptedKeys()) {
			KeyAgreeRecipientIdentifier rid = RecipientEncryptedKey.getInstance(element).getIdentifier();
			if (rid.getIssuerAndSerialNumber() != null) {
				identifiers.add(new IssuerAndSerialNumber(rid.getIssuerAndSerialNumber()));
			}
		}
		return identifiers.toArray(new KeyIdentifier[0]);
	}

	@Override
	public byte[] getEncryptedKey(KeyIdentifier recipientIdentifier) throws CMSException {
		for (ASN1Encodable element : info.getRecipientEncryptedKeys()) {
			RecipientEncryptedKey recipientEncryptedKey = RecipientEncryptedKey.getInstance(element);
			KeyAgreeRecipientIdentifier rid = recipientEncryptedKey.getIdentifier();
			if (rid.getIssuerAndSerialNumber() != null
					&& new IssuerAndSerialNumber(rid.getIssuerAndSerialNumber()).equals(recipientIdentifier)) {
				return recipientEncryptedKey.getEncryptedKey().getOctets();
			}
		}
		throw new CMSException("Recipient info is not for " + recipientIdentifier);
	}

	@Override
	public SecretKey decryptKey(Key key, KeyIdentifier recipientIdentifier)
			throws CMSException, InvalidKeyException, SMimeException {
		byte[] encryptedKey = getEncryptedKey(recipientIdentifier);
		OriginatorPublicKey originator = info.getOriginator().getOriginatorKey();
		if (originator == null) {
			throw new CMSException("Only an ephemeral originator key is supported");
		}
		AlgorithmIdentifier originatorAlgorithm = originator.getAlgorithm();
		ASN1Encodable curve = originatorAlgorithm.getParameters();
		if (key != null && (curve == null || DERNull.INSTANCE.equals(curve))) {
			originatorAlgorithm = PrivateKeyInfo.getInstance(key.getEncoded()).getPrivateKeyAlgorithm();
		}
		byte[] sharedSecret;
		try {
			PublicKey otherKey = new EncodedPublicKey(
					new SubjectPublicKeyInfo(originatorAlgorithm, originator.getPublicKey().getBytes()).getEncoded());
			sharedSecret = getSecurityProvider().calculateSharedSecret(getKeyEncryptionAlgorithm(), key, otherKey, null);
		} catch (InvalidKeyException e) {
			throw e;
		} catch (GeneralSecurityException | IOException e) {
			throw new CMSException("Key agreement failed", e);
		}
		if (sharedSecret == null) {
			throw new CMSException("No shared secret from the key agreement");
		}

		AlgorithmIdentifier keyWrapAlgorithm = AlgorithmIdentifier.getInstance(info.getKeyEncryptionAlgorithm().getParameters());
		ASN1ObjectIdentifier wrapOid = keyWrapAlgorithm.getAlgorithm();
		// Any wrap OID other than AES-128 or AES-192 wrap gets a 256-bit key and the AESWrap
		// cipher below, so a 3DES-wrap recipient, which the IAIK library also handles, fails here.
		int kekLength = wrapOid.equals(NISTObjectIdentifiers.id_aes128_wrap) ? 128
				: wrapOid.equals(NISTObjectIdentifiers.id_aes192_wrap) ? 192 : 256;
		byte[] ukm = info.getUserKeyingMaterial() == null ? null : info.getUserKeyingMaterial().getOctets();
		// ECC-CMS-SharedInfo names the wrap algorithm; writers differ in giving its parameters as
		// absent or NULL, so both are tried.
		AlgorithmIdentifier[] keyInfos = { keyWrapAlgorithm, keyWrapAlgorithm.getParameters() == null
				? new AlgorithmIdentifier(wrapOid, DERNull.INSTANCE) : new AlgorithmIdentifier(wrapOid) };
		Exception failure = null;
		for (AlgorithmIdentifier keyInfo : keyInfos) {
			try {
				byte[] sharedInfo = new ECCCMSSharedInfo(keyInfo, ukm, Pack.intToBigEndian(kekLength)).getEncoded();
				KDF2BytesGenerator kdf = new KDF2BytesGenerator(new SHA1Digest());
				kdf.init(new KDFParameters(sharedSecret, sharedInfo));
				byte[] kek = new byte[kekLength / 8];
				kdf.generateBytes(kek, 0, kek.length);
				Cipher cipher = Cipher.getInstance("AESWrap", SecurityProvider.BC);
				cipher.init(Cipher.UNWRAP_MODE, new SecretKeySpec(kek, "AES"));
				Key cek = cipher.unwrap(encryptedKey, contentKeyAlgorithm, Cipher.SECRET_KEY);
				return new SecretKeySpec(cek.getEncoded(), contentKeyAlgorithm);
			} catch (GeneralSecurityException | IOException e) {
				failure = e;
			}
		}
		throw new CMSException("Cannot unwrap the content-encryption key", failure);
	}

	/** The originator's public key as SubjectPublicKeyInfo, handed to the SecurityProvider. */
	private static final class EncodedPublicKey implements PublicKey {

		private final byte[] encoded;

		EncodedPublicKey(byte[] encoded) {
			this.encoded = encoded;
		}

		@Override
		public String getAlgorithm() {
			return "EC";
		}

		@Override
		public String getFormat() {
			return "X.509";
		}

		@Override
		public byte[] getEncoded() {
			return encoded.clone();
		}
	}
}
