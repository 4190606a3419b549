// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.smime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.util.ArrayList;
import java.util.List;

import javax.activation.DataHandler;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.RecipientInfoGenerator;
import org.bouncycastle.cms.jcajce.JceKeyAgreeRecipientInfoGenerator;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.GenericKey;
import org.bouncycastle.operator.OutputEncryptor;
import org.bouncycastle.operator.jcajce.JceGenericKey;

import iaik.asn1.structures.AlgorithmID;
import iaik.cms.KeyAgreeRecipientInfo;
import iaik.cms.KeyTransRecipientInfo;
import iaik.cms.RecipientInfo;
import iaik.x509.X509Certificate;

/**
 * An S/MIME enveloped-data content (application/pkcs7-mime). Written: the MIME entity of the data
 * handler is encrypted with the caller's content-encryption key for every recipient added. Read (through
 * SMimeDataContentHandler): the recipient infos give the key, setupCipher and getContent the entity.
 */
public class EncryptedContent {

	static final Provider BC = new BouncyCastleProvider();

	private AlgorithmID contentEncryptionAlgorithm;
	private SecretKey contentEncryptionKey;
	private final List<RecipientInfoGenerator> recipients = new ArrayList<>();
	private byte[] encoded;

	private EncryptedContentInfo encryptedContentInfo;
	private RecipientInfo[] recipientInfos;
	private Cipher cipher;

	public EncryptedContent() {
	}

	EncryptedContent(ContentInfo contentInfo) throws IOException {
		encoded = contentInfo.getEncoded(ASN1Encoding.DER);
		EnvelopedData envelopedData = EnvelopedData.getInstance(contentInfo.getContent());
		encryptedContentInfo = envelopedData.getEncryptedContentInfo();
		String keyAlgorithm;
		try {
			keyAlgorithm = keyAlgorithm(encryptedContentInfo.getContentEncryptionAlgorithm().getAlgorithm());
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e.getMessage(), e);
		}
		List<RecipientInfo> infos = new ArrayList<>();
		for (ASN1Encodable element : envelopedData.getRecipientInfos()) {
			ASN1Encodable info = org.bouncycastle.asn1.cms.RecipientInfo.getInstance(element).getInfo();
			// Only key-transport and key-agreement recipient infos are kept here. Other kinds,
			// such as KEK or password recipient infos, are silently dropped and never show up in
			// getRecipientInfos, although IAIK's CMS classes also model those kinds.
			if (info instanceof org.bouncycastle.asn1.cms.KeyTransRecipientInfo) {
				infos.add(new KeyTransRecipientInfo((org.bouncycastle.asn1.cms.KeyTransRecipientInfo) info, keyAlgorithm));
			} else if (info instanceof org.bouncycastle.asn1.cms.KeyAgreeRecipientInfo) {
				infos.add(new KeyAgreeRecipientInfo((org.bouncycastle.asn1.cms.KeyAgreeRecipientInfo) info, keyAlgorithm));
			}
		}
		recipientInfos = infos.toArray(new RecipientInfo[0]);
	}

	public void setEncryptionAlgorithm(AlgorithmID algorithm, SecretKey key) {
		contentEncryptionAlgorithm = algorithm;
		contentEncryptionKey = key;
	}

	/** Key transport, e.g. rsaEncryption. */
	public void addRecipient(X509Certificate certificate, AlgorithmID keyEncryptionAlgorithm) throws SMimeException {
		try {
			recipients.add(new JceKeyTransRecipientInfoGenerator(toJCA(certificate), new AlgorithmIdentifier(
					keyEncryptionAlgorithm.getAlgorithm().toASN1ObjectIdentifier(), DERNull.INSTANCE)).setProvider(BC));
		} catch (GeneralSecurityException | IOException e) {
			throw new SMimeException("Cannot add recipient", e);
		}
	}

	/** Ephemeral-static ECDH key agreement; the key-wrap algorithm fixes the KEK length. */
	public void addRecipient(X509Certificate certificate, AlgorithmID keyAgreementAlgorithm, AlgorithmID keyWrapAlgorithm,
			int kekLength) throws SMimeException {
		try {
			java.security.cert.X509Certificate jcaCertificate = toJCA(certificate);
			KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
			generator.initialize(((ECPublicKey) jcaCertificate.getPublicKey()).getParams());
			KeyPair ephemeral = generator.generateKeyPair();
			recipients.add(new JceKeyAgreeRecipientInfoGenerator(keyAgreementAlgorithm.getAlgorithm().toASN1ObjectIdentifier(),
					ephemeral.getPrivate(), ephemeral.getPublic(), keyWrapAlgorithm.getAlgorithm().toASN1ObjectIdentifier())
					.addRecipient(jcaCertificate).setProvider(BC));
		} catch (GeneralSecurityException | IOException e) {
			throw new SMimeException("Cannot add recipient", e);
		}
	}

	/** Encrypts the MIME entity (headers and body) of the data handler's content for all recipients. */
	public void setDataHandler(DataHandler dataHandler) throws MessagingException {
		// The content is encrypted at once in this stub. So setEncryptionAlgorithm and every
		// addRecipient call must come before setDataHandler: recipients added afterwards are left
		// out, and a missing algorithm or key fails here. IAIK's EncryptedContent lets recipients
		// and the algorithm be set after the content.
		EntityPart entity = new EntityPart();
		entity.setDataHandler(dataHandler);
		byte[] mime = entity.toBytes();
		CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
		for (RecipientInfoGenerator recipient : recipients) {
			generator.addRecipientInfoGenerator(recipient);
		}
		try {
			encoded = generator.generate(new CMSProcessableByteArray(mime), new ContentEncryptor()).toASN1Structure()
					.getEncoded(ASN1Encoding.DER);
		} catch (GeneralSecurityException | org.bouncycastle.cms.CMSException | IOException e) {
			throw new SMimeException("Cannot encrypt the content", e);
		}
	}

	public String getContentType() {
		return "application/pkcs7-mime; smime-type=enveloped-data; name=\"smime.p7m\"";
	}

	public RecipientInfo[] getRecipientInfos() {
		return recipientInfos;
	}

	/** Prepares decryption; only the bytes of the key are used. */
	public void setupCipher(Key key) throws SMimeException, InvalidKeyException, NoSuchAlgorithmException {
		AlgorithmIdentifier algorithm = encryptedContentInfo.getContentEncryptionAlgorithm();
		String transformation = transformation(algorithm.getAlgorithm());
		try {
			cipher = Cipher.getInstance(transformation, BC);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getEncoded(), keyAlgorithm(algorithm.getAlgorithm())),
					new IvParameterSpec(ASN1OctetString.getInstance(algorithm.getParameters()).getOctets()));
		} catch (NoSuchPaddingException | InvalidAlgorithmParameterException e) {
			throw new SMimeException("Cannot set up the content cipher", e);
		}
	}

	/** The decrypted entity's content: a Multipart, a SignedContent or a String. */
	public Object getContent() throws IOException, MessagingException {
		byte[] plain;
		try {
			plain = cipher.doFinal(encryptedContentInfo.getEncryptedContent().getOctets());
		} catch (GeneralSecurityException e) {
			throw new SMimeException("Cannot decrypt the content", e);
		}
		return new MimeBodyPart(new ByteArrayInputStream(plain)).getContent();
	}

	void writeTo(OutputStream out) throws IOException {
		if (encoded == null) {
			throw new IOException("Content is not encrypted yet");
		}
		out.write(encoded);
	}

	private static java.security.cert.X509Certificate toJCA(X509Certificate certificate)
			throws GeneralSecurityException, IOException {
		return new JcaX509CertificateConverter().setProvider(BC)
				.getCertificate(new X509CertificateHolder(certificate.getEncoded()));
	}

	private static String transformation(ASN1ObjectIdentifier algorithm) throws NoSuchAlgorithmException {
		return keyAlgorithm(algorithm) + "/CBC/PKCS5Padding";
	}

	/**
	 * Only the three AES-CBC identifiers and des-EDE3-CBC are known in this stub. Any other
	 * content-encryption algorithm throws NoSuchAlgorithmException, when parsing, setting up the
	 * cipher or encrypting, and that includes RC2-CBC, which IAIK supports.
	 */
	private static String keyAlgorithm(ASN1ObjectIdentifier algorithm) throws NoSuchAlgorithmException {
		if (algorithm.equals(NISTObjectIdentifiers.id_aes128_CBC) || algorithm.equals(NISTObjectIdentifiers.id_aes192_CBC)
				|| algorithm.equals(NISTObjectIdentifiers.id_aes256_CBC)) {
			return "AES";
		}
		if (algorithm.equals(PKCSObjectIdentifiers.des_EDE3_CBC)) {
			return "DESede";
		}
		throw new NoSuchAlgorithmException("Unsupported content-encryption algorithm " + algorithm);
	}

	/** Encrypts with the caller's key and a fresh IV. */
	private class ContentEncryptor implements OutputEncryptor {

		private final Cipher encryptor;
		private final AlgorithmIdentifier algorithmIdentifier;

		ContentEncryptor() throws GeneralSecurityException {
			ASN1ObjectIdentifier oid = contentEncryptionAlgorithm.getAlgorithm().toASN1ObjectIdentifier();
			encryptor = Cipher.getInstance(transformation(oid), BC);
			encryptor.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(contentEncryptionKey.getEncoded(), keyAlgorithm(oid)),
					new SecureRandom());
			algorithmIdentifier = new AlgorithmIdentifier(oid, new DEROctetString(encryptor.getIV()));
		}

		@Override
		public AlgorithmIdentifier getAlgorithmIdentifier() {
			return algorithmIdentifier;
		}

		@Override
		public OutputStream getOutputStream(OutputStream out) {
			return new CipherOutputStream(out, encryptor);
		}

		@Override
		public GenericKey getKey() {
			return new JceGenericKey(algorithmIdentifier, contentEncryptionKey);
		}
	}

	/** A body part that can bring its headers up to date before it is written. */
	private static class EntityPart extends MimeBodyPart {

		byte[] toBytes() throws MessagingException {
			updateHeaders();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				writeTo(out);
			} catch (IOException e) {
				throw new SMimeException("Cannot write the content", e);
			}
			return out.toByteArray();
		}
	}
}
