// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.pkcs.pkcs12;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.Provider;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DERBMPString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.operator.OutputEncryptor;
import org.bouncycastle.pkcs.PKCS12PfxPdu;
import org.bouncycastle.pkcs.PKCS12PfxPduBuilder;
import org.bouncycastle.pkcs.PKCS12SafeBag;
import org.bouncycastle.pkcs.PKCS12SafeBagBuilder;
import org.bouncycastle.pkcs.PKCS12SafeBagFactory;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.jcajce.JcaPKCS12SafeBagBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCS12MacCalculatorBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCS12MacCalculatorBuilderProvider;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;

import iaik.pkcs.PKCSException;
import iaik.pkcs.PKCSParsingException;
import iaik.x509.X509Certificate;

/**
 * A PKCS#12 PFX. Parsed without a password, its bags are read by decrypt(password). Built from
 * bags, it is protected by encrypt(password) (3DES PBE, SHA-1 MAC) and then written.
 */
public class PKCS12 {

	private static final Provider BC = new BouncyCastleProvider();

	private PKCS12PfxPdu pfx;
	private KeyBag[] keyBags = new KeyBag[0];
	private CertificateBag[] certificateBags = new CertificateBag[0];
	private char[] password;

	public PKCS12(KeyBag keyBag, CertificateBag[] certificateBags) {
		this.keyBags = new KeyBag[] { keyBag };
		this.certificateBags = certificateBags;
		if (keyBag.getLocalKeyID() == null && certificateBags.length > 0) {
			byte[] id = certificateBags[0].getLocalKeyID();
			if (id == null) {
				id = keyId(certificateBags[0].getCertificate());
				certificateBags[0].setLocalKeyID(id);
			}
			keyBag.setLocalKeyID(id);
		}
	}

	public PKCS12(InputStream in) throws PKCSParsingException, IOException {
		try {
			pfx = new PKCS12PfxPdu(in.readAllBytes());
		} catch (RuntimeException e) {
			throw new PKCSParsingException("Not a PKCS#12 PFX", e);
		}
	}

	private static byte[] keyId(X509Certificate certificate) {
		try {
			return MessageDigest.getInstance("SHA-1").digest(SubjectPublicKeyInfo
					.getInstance(certificate.getPublicKey().getEncoded()).getPublicKeyData().getBytes());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void decrypt(char[] password) throws PKCSException {
		try {
			if (pfx.hasMac() && !pfx.isMacValid(new JcePKCS12MacCalculatorBuilderProvider().setProvider(BC), password)) {
				throw new PKCSException("MAC verification failed: wrong password");
			}
			InputDecryptorProvider decryptor = new JcePKCSPBEInputDecryptorProviderBuilder().setProvider(BC)
					.build(password);
			List<KeyBag> keys = new ArrayList<>();
			List<CertificateBag> certs = new ArrayList<>();
			for (ContentInfo contentInfo : pfx.getContentInfos()) {
				PKCS12SafeBagFactory factory = PKCSObjectIdentifiers.encryptedData.equals(contentInfo.getContentType())
						? new PKCS12SafeBagFactory(contentInfo, decryptor)
						: new PKCS12SafeBagFactory(contentInfo);
				for (PKCS12SafeBag bag : factory.getSafeBags()) {
					String friendlyName = null;
					byte[] localKeyID = null;
					for (Attribute attribute : bag.getAttributes() == null ? new Attribute[0] : bag.getAttributes()) {
						ASN1Encodable value = attribute.getAttrValues().getObjectAt(0);
						if (PKCSObjectIdentifiers.pkcs_9_at_friendlyName.equals(attribute.getAttrType())) {
							friendlyName = ((ASN1String) value).getString();
						} else if (PKCSObjectIdentifiers.pkcs_9_at_localKeyId.equals(attribute.getAttrType())) {
							localKeyID = ASN1OctetString.getInstance(value).getOctets();
						}
					}
					Object value = bag.getBagValue();
					if (value instanceof PKCS8EncryptedPrivateKeyInfo) {
						value = ((PKCS8EncryptedPrivateKeyInfo) value).decryptPrivateKeyInfo(decryptor);
					}
					if (value instanceof PrivateKeyInfo) {
						keys.add(new KeyBag(KeyBag.toPrivateKey((PrivateKeyInfo) value), friendlyName, localKeyID));
					} else if (value instanceof X509CertificateHolder) {
						certs.add(new CertificateBag(new X509Certificate(((X509CertificateHolder) value).getEncoded()),
								friendlyName, localKeyID));
					}
				}
			}
			keyBags = keys.toArray(new KeyBag[0]);
			certificateBags = certs.toArray(new CertificateBag[0]);
		} catch (PKCSException e) {
			throw e;
		} catch (org.bouncycastle.pkcs.PKCSException e) {
			throw new PKCSException("Cannot decrypt PKCS#12: " + e.getMessage(), e);
		} catch (Exception e) {
			throw new PKCSException("Cannot read PKCS#12: " + e.getMessage(), e);
		}
	}

	/**
	 * This only keeps a copy of the password and drops any parsed PFX. The 3DES encryption and the
	 * MAC are applied later, when writeTo rebuilds the PFX, so their failures show up there as
	 * IOException. IAIK's encrypt does the encryption itself.
	 */
	public void encrypt(char[] password) throws PKCSException {
		this.password = password.clone();
		pfx = null;
	}

	public KeyBag[] getKeyBags() {
		return keyBags;
	}

	public CertificateBag[] getCertificateBags() {
		return certificateBags;
	}

	public void writeTo(OutputStream out) throws IOException {
		if (pfx == null) {
			if (password == null) {
				throw new IOException("PKCS#12 is not encrypted");
			}
			try {
				PKCS12SafeBag[] certs = new PKCS12SafeBag[certificateBags.length];
				for (int i = 0; i < certs.length; i++) {
					PKCS12SafeBagBuilder builder = new JcaPKCS12SafeBagBuilder(certificateBags[i].getCertificate());
					addAttributes(builder, certificateBags[i].getFriendlyName(), certificateBags[i].getLocalKeyID());
					certs[i] = builder.build();
				}
				PKCS12PfxPduBuilder pfxBuilder = new PKCS12PfxPduBuilder();
				pfxBuilder.addEncryptedData(encryptor(), certs);
				for (KeyBag keyBag : keyBags) {
					PKCS12SafeBagBuilder builder = new JcaPKCS12SafeBagBuilder(keyBag.getPrivateKey(), encryptor());
					addAttributes(builder, keyBag.getFriendlyName(), keyBag.getLocalKeyID());
					pfxBuilder.addData(builder.build());
				}
				pfx = pfxBuilder.build(new JcePKCS12MacCalculatorBuilder().setProvider(BC), password);
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw new IOException("Cannot build PKCS#12", e);
			}
		}
		out.write(pfx.getEncoded("DER"));
	}

	private OutputEncryptor encryptor() throws Exception {
		return new JcePKCSPBEOutputEncryptorBuilder(PKCSObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC)
				.setProvider(BC).build(password);
	}

	private static void addAttributes(PKCS12SafeBagBuilder builder, String friendlyName, byte[] localKeyID) {
		if (friendlyName != null) {
			builder.addBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_friendlyName, new DERBMPString(friendlyName));
		}
		if (localKeyID != null) {
			builder.addBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_localKeyId, new DEROctetString(localKeyID));
		}
	}
}
