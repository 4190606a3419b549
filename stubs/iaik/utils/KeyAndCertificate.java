// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.utils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;

import iaik.pkcs.pkcs12.KeyBag;
import iaik.x509.X509Certificate;

/**
 * A private key with its certificate chain. The stream forms read PEM text holding the private
 * key and the certificates of the chain, user certificate first.
 */
public class KeyAndCertificate {

	private PrivateKey privateKey;
	private X509Certificate[] certificateChain;

	public KeyAndCertificate(PrivateKey privateKey, X509Certificate[] certificateChain) {
		this.privateKey = privateKey;
		this.certificateChain = certificateChain;
	}

	public KeyAndCertificate(byte[] data) throws IOException {
		this(new ByteArrayInputStream(data));
	}

	public KeyAndCertificate(String fileName) throws IOException {
		try (InputStream in = new FileInputStream(fileName)) {
			read(in);
		}
	}

	public KeyAndCertificate(InputStream in) throws IOException {
		read(in);
	}

	private void read(InputStream in) throws IOException {
		List<X509Certificate> certs = new ArrayList<>();
		PEMParser parser = new PEMParser(new InputStreamReader(in, StandardCharsets.US_ASCII));
		Object o;
		while ((o = parser.readObject()) != null) {
			if (o instanceof PEMKeyPair) {
				o = ((PEMKeyPair) o).getPrivateKeyInfo();
			}
			if (o instanceof PrivateKeyInfo) {
				privateKey = KeyBag.toPrivateKey((PrivateKeyInfo) o);
			} else if (o instanceof X509CertificateHolder) {
				try {
					certs.add(new X509Certificate(((X509CertificateHolder) o).getEncoded()));
				} catch (CertificateException e) {
					throw new IOException(e);
				}
			}
		}
		if (privateKey == null || certs.isEmpty()) {
			throw new IOException("No private key and certificate found");
		}
		certificateChain = certs.toArray(new X509Certificate[0]);
	}

	public X509Certificate[] getCertificateChain() {
		return certificateChain;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}
}
