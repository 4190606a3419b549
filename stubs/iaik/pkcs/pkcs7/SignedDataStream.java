// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.pkcs.pkcs7;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.x509.Certificate;

import iaik.pkcs.PKCSParsingException;
import iaik.x509.X509Certificate;

/** The certificates of a PKCS#7 signed-data content. */
public class SignedDataStream {

	private final X509Certificate[] certificates;

	public SignedDataStream(SignedData signedData) throws PKCSParsingException {
		List<X509Certificate> list = new ArrayList<>();
		ASN1Set set = signedData.getCertificates();
		if (set != null) {
			for (ASN1Encodable entry : set) {
				if (entry.toASN1Primitive() instanceof org.bouncycastle.asn1.ASN1Sequence) {
					try {
						list.add(new X509Certificate(Certificate.getInstance(entry).getEncoded()));
					} catch (CertificateException | IOException | RuntimeException e) {
						throw new PKCSParsingException("Cannot parse certificate in signed data", e);
					}
				}
			}
		}
		certificates = list.toArray(new X509Certificate[0]);
	}

	public X509Certificate[] getCertificates() {
		return certificates;
	}
}
