// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.x509;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.encoders.Base64;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Name;
import iaik.security.ecc.interfaces.ECDSAPublicKey;
import iaik.x509.extensions.KeyUsage;
import iaik.x509.extensions.SubjectKeyIdentifier;

/**
 * An X.509 certificate backed by a BouncyCastle certificate object. Built from DER, PEM or bare
 * Base64, or filled by the setters and then signed.
 */
public class X509Certificate extends java.security.cert.X509Certificate {

	private static final Provider BC = new BouncyCastleProvider();

	private java.security.cert.X509Certificate cert;
	private byte[] encoded;
	private byte[] fingerprintSHA;
	private PublicKey wrappedPublicKey;
	private Name subjectDN;
	private Name issuerDN;

	private BigInteger serialNumber;
	private Name newSubjectDN;
	private Name newIssuerDN;
	private PublicKey newPublicKey;
	private Date notBefore;
	private Date notAfter;
	private final List<V3Extension> extensions = new ArrayList<>();

	/**
	 * Until sign succeeds there is no delegate, so getEncoded throws CertificateEncodingException
	 * and every getter that reads cert or encoded fails on such an object.
	 */
	public X509Certificate() {
	}

	public X509Certificate(byte[] data) throws CertificateException {
		init(data);
	}

	public X509Certificate(InputStream in) throws CertificateException, IOException {
		init(in.readAllBytes());
	}

	private void init(byte[] data) throws CertificateException {
		byte[] der = data;
		if (data.length == 0 || data[0] != 0x30) {
			String text = new String(data, StandardCharsets.US_ASCII);
			int begin = text.indexOf("-----BEGIN");
			if (begin >= 0) {
				int start = text.indexOf("-----", begin + 10);
				int end = text.indexOf("-----END", start + 5);
				if (start < 0 || end < 0) {
					throw new CertificateException("Incomplete PEM data");
				}
				text = text.substring(start + 5, end);
			}
			try {
				der = Base64.decode(text);
			} catch (RuntimeException e) {
				throw new CertificateException("Neither DER nor Base64 data", e);
			}
		}
		try {
			org.bouncycastle.asn1.x509.Certificate.getInstance(der);
		} catch (RuntimeException e) {
			throw new CertificateException("Not an X.509 certificate", e);
		}
		setDelegate((java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509", BC)
				.generateCertificate(new ByteArrayInputStream(der)));
	}

	private void setDelegate(java.security.cert.X509Certificate delegate) throws CertificateEncodingException {
		cert = delegate;
		encoded = delegate.getEncoded();
		fingerprintSHA = null;
		wrappedPublicKey = null;
		subjectDN = new Name(delegate.getSubjectX500Principal().getEncoded());
		issuerDN = new Name(delegate.getIssuerX500Principal().getEncoded());
	}

	/**
	 * The setters only fill the builder fields used by sign, while getSerialNumber, getNotBefore
	 * and the other read-back getters still report the delegate, so new values show only after
	 * sign.
	 */
	public void setSerialNumber(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setSubjectDN(Name subject) {
		newSubjectDN = subject;
	}

	public void setIssuerDN(Name issuer) {
		newIssuerDN = issuer;
	}

	public void setPublicKey(PublicKey publicKey) {
		newPublicKey = publicKey;
	}

	public void setValidNotBefore(Date notBefore) {
		this.notBefore = notBefore;
	}

	public void setValidNotAfter(Date notAfter) {
		this.notAfter = notAfter;
	}

	public void addExtension(V3Extension extension) {
		extensions.add(extension);
	}

	public void sign(AlgorithmID algorithm, PrivateKey issuerPrivateKey) throws CertificateException {
		try {
			// The issuer DN, subject DN, public key, serial number and both dates must all be set
			// first; a missing one raises a runtime exception that the catch below turns into
			// "Cannot sign certificate".
			X509v3CertificateBuilder builder = new X509v3CertificateBuilder(newIssuerDN.toX500Name(), serialNumber,
					notBefore, notAfter, newSubjectDN.toX500Name(),
					SubjectPublicKeyInfo.getInstance(newPublicKey.getEncoded()));
			for (V3Extension extension : extensions) {
				builder.addExtension(extension.getObjectID().toASN1ObjectIdentifier(), extension.isCritical(),
						extension.getValue());
			}
			byte[] der = builder.build(new JcaContentSignerBuilder(algorithm.getImplementationName())
					.build(issuerPrivateKey)).getEncoded();
			setDelegate((java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509", BC)
					.generateCertificate(new ByteArrayInputStream(der)));
		} catch (CertificateException e) {
			throw e;
		} catch (Exception e) {
			throw new CertificateException("Cannot sign certificate", e);
		}
	}

	public V3Extension getExtension(ObjectID oid) throws X509ExtensionInitException {
		byte[] value = cert.getExtensionValue(oid.getID());
		if (value == null) {
			return null;
		}
		boolean critical = cert.getCriticalExtensionOIDs() != null && cert.getCriticalExtensionOIDs().contains(oid.getID());
		try {
			byte[] content = ASN1OctetString.getInstance(value).getOctets();
			V3Extension extension;
			if (oid.toASN1ObjectIdentifier().equals(Extension.keyUsage)) {
				// Bit i of the JDK's key-usage array becomes 1 << i; for example, digitalSignature
				// (index 0) and keyEncipherment (index 2) give 1 | 4 = 5.
				boolean[] bits = cert.getKeyUsage();
				int usage = 0;
				for (int i = 0; i < bits.length; i++) {
					if (bits[i]) {
						usage |= 1 << i;
					}
				}
				extension = new KeyUsage(usage);
			} else if (oid.toASN1ObjectIdentifier().equals(Extension.subjectKeyIdentifier)) {
				extension = new SubjectKeyIdentifier(ASN1OctetString.getInstance(content).getOctets());
			} else {
				extension = new V3Extension(oid, critical, content);
			}
			// The criticality read from the certificate overrides whatever the subclass
			// constructor set.
			extension.setCritical(critical);
			return extension;
		} catch (RuntimeException e) {
			throw new X509ExtensionInitException("Cannot parse extension " + oid.getID(), e);
		}
	}

	public byte[] getFingerprint() {
		return getFingerprintSHA();
	}

	public byte[] getFingerprint(String algorithm) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance(algorithm).digest(encoded);
	}

	public byte[] getFingerprintSHA() {
		// The SHA-1 digest of the encoding is cached, and setDelegate clears it so a re-signed
		// certificate gets a fresh value.
		if (fingerprintSHA == null) {
			try {
				fingerprintSHA = getFingerprint("SHA-1");
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}
		return fingerprintSHA;
	}

	public void writeTo(OutputStream out) throws IOException {
		out.write(encoded);
	}

	@Override
	public byte[] getEncoded() throws CertificateEncodingException {
		if (encoded == null) {
			throw new CertificateEncodingException("Certificate is not signed yet");
		}
		return encoded.clone();
	}

	@Override
	public PublicKey getPublicKey() {
		if (wrappedPublicKey == null) {
			PublicKey key = cert.getPublicKey();
			try {
				if (key instanceof java.security.interfaces.RSAPublicKey) {
					// RSA and EC keys are rewrapped in this package's key classes, while other key
					// types, and any key whose rewrapping fails, come back as the JDK key.
					wrappedPublicKey = new iaik.security.rsa.RSAPublicKey((java.security.interfaces.RSAPublicKey) key);
				} else if (key instanceof java.security.interfaces.ECPublicKey) {
					wrappedPublicKey = new iaik.security.ecc.ecdsa.ECPublicKey(key.getEncoded());
				} else {
					wrappedPublicKey = key;
				}
			} catch (GeneralSecurityException e) {
				wrappedPublicKey = key;
			}
		}
		return wrappedPublicKey;
	}

	@Override
	public Principal getSubjectDN() {
		return subjectDN;
	}

	@Override
	public Principal getIssuerDN() {
		return issuerDN;
	}

	@Override
	public X500Principal getSubjectX500Principal() {
		return cert.getSubjectX500Principal();
	}

	@Override
	public X500Principal getIssuerX500Principal() {
		return cert.getIssuerX500Principal();
	}

	@Override
	public Set<String> getCriticalExtensionOIDs() {
		Set<String> oids = cert.getCriticalExtensionOIDs();
		return oids == null ? new HashSet<>() : new HashSet<>(oids);
	}

	@Override
	public Set<String> getNonCriticalExtensionOIDs() {
		Set<String> oids = cert.getNonCriticalExtensionOIDs();
		return oids == null ? new HashSet<>() : new HashSet<>(oids);
	}

	@Override
	public boolean hasUnsupportedCriticalExtension() {
		return cert.hasUnsupportedCriticalExtension();
	}

	@Override
	public byte[] getExtensionValue(String oid) {
		return cert.getExtensionValue(oid);
	}

	@Override
	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
		cert.checkValidity();
	}

	@Override
	public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
		cert.checkValidity(date);
	}

	@Override
	public int getVersion() {
		return cert.getVersion();
	}

	@Override
	public BigInteger getSerialNumber() {
		return cert.getSerialNumber();
	}

	@Override
	public Date getNotBefore() {
		return cert.getNotBefore();
	}

	@Override
	public Date getNotAfter() {
		return cert.getNotAfter();
	}

	@Override
	public byte[] getTBSCertificate() throws CertificateEncodingException {
		return cert.getTBSCertificate();
	}

	@Override
	public byte[] getSignature() {
		return cert.getSignature();
	}

	@Override
	public String getSigAlgName() {
		return cert.getSigAlgName();
	}

	@Override
	public String getSigAlgOID() {
		return cert.getSigAlgOID();
	}

	@Override
	public byte[] getSigAlgParams() {
		return cert.getSigAlgParams();
	}

	@Override
	public boolean[] getIssuerUniqueID() {
		return cert.getIssuerUniqueID();
	}

	@Override
	public boolean[] getSubjectUniqueID() {
		return cert.getSubjectUniqueID();
	}

	@Override
	public boolean[] getKeyUsage() {
		return cert.getKeyUsage();
	}

	@Override
	public List<String> getExtendedKeyUsage() throws CertificateParsingException {
		return cert.getExtendedKeyUsage();
	}

	@Override
	public Collection<List<?>> getSubjectAlternativeNames() throws CertificateParsingException {
		return cert.getSubjectAlternativeNames();
	}

	@Override
	public Collection<List<?>> getIssuerAlternativeNames() throws CertificateParsingException {
		return cert.getIssuerAlternativeNames();
	}

	@Override
	public int getBasicConstraints() {
		return cert.getBasicConstraints();
	}

	@Override
	public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {
		cert.verify(toJCAKey(key));
	}

	@Override
	public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException {
		cert.verify(toJCAKey(key), sigProvider);
	}

	@Override
	public void verify(PublicKey key, Provider sigProvider) throws CertificateException, NoSuchAlgorithmException,
			InvalidKeyException, SignatureException {
		cert.verify(toJCAKey(key), sigProvider);
	}

	private static PublicKey toJCAKey(PublicKey key) throws InvalidKeyException {
		// ECDSA keys of this package are rebuilt through their X.509 encoding as JDK EC keys, so
		// the delegate's verify accepts them; all other keys pass through unchanged.
		if (key instanceof ECDSAPublicKey) {
			try {
				return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(key.getEncoded()));
			} catch (GeneralSecurityException e) {
				throw new InvalidKeyException(e);
			}
		}
		return key;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof java.security.cert.Certificate)) {
			return false;
		}
		try {
			return Arrays.equals(encoded, ((java.security.cert.Certificate) o).getEncoded());
		} catch (CertificateEncodingException e) {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(encoded);
	}

	@Override
	public String toString() {
		return cert == null ? "unsigned X509Certificate" : cert.toString();
	}

	/** Serialized as its encoding, read back as this class (the tree's drag and drop serializes models). */
	@Override
	protected Object writeReplace() {
		// The JDK's own Certificate.writeReplace reads back through CertificateFactory as a JDK
		// certificate, whereas this replacement reads back as this class from the same DER bytes.
		return new Serialized(encoded);
	}

	private static final class Serialized implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
		private final byte[] encoded;

		Serialized(byte[] encoded) {
			this.encoded = encoded;
		}

		private Object readResolve() throws java.io.ObjectStreamException {
			try {
				return new X509Certificate(encoded);
			} catch (CertificateException e) {
				throw new java.io.InvalidObjectException(e.getMessage());
			}
		}
	}
}
