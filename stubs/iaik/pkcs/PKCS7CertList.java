// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.pkcs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSSignedDataGenerator;

import iaik.pkcs.pkcs7.ContentInfoStream;
import iaik.pkcs.pkcs7.SignedDataStream;
import iaik.x509.X509Certificate;

/** A certificates-only PKCS#7 signed-data structure. */
public class PKCS7CertList {

	private X509Certificate[] certificateList = new X509Certificate[0];

	public PKCS7CertList() {
	}

	public PKCS7CertList(InputStream in) throws PKCSParsingException, IOException {
		certificateList = ((SignedDataStream) new ContentInfoStream(in).getContent()).getCertificates();
	}

	public X509Certificate[] getCertificateList() {
		return certificateList;
	}

	public void setCertificateList(X509Certificate[] certificateList) {
		this.certificateList = certificateList;
	}

	public void writeTo(OutputStream out) throws IOException {
		try {
			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			generator.addCertificates(new JcaCertStore(Arrays.asList(certificateList)));
			out.write(generator.generate(new CMSAbsentContent()).getEncoded("DER"));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Cannot write PKCS#7 certificate list", e);
		}
	}
}
