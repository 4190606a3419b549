// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.smime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SignatureException;
import java.util.Collection;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

import iaik.x509.X509Certificate;

/**
 * An S/MIME signed content: opaque (application/pkcs7-mime signed-data) or clear-signed
 * (multipart/signed).
 */
public class SignedContent {

	private final ContentInfo contentInfo;
	private final MimeMultipart multipart;

	SignedContent(ContentInfo contentInfo) {
		this.contentInfo = contentInfo;
		this.multipart = null;
	}

	SignedContent(MimeMultipart multipart) {
		this.contentInfo = null;
		this.multipart = multipart;
	}

	/** Verifies every signer with the certificate it carries; returns the (last) signer certificate. */
	public X509Certificate verify() throws SignatureException {
		try {
			CMSSignedData signedData;
			if (multipart == null) {
				signedData = new CMSSignedData(contentInfo);
			} else {
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				// The first body part, written with its own headers, is the signed data, and the
				// second part's bytes are taken as the detached CMS signature.
				multipart.getBodyPart(0).writeTo(content);
				signedData = new CMSSignedData(new CMSProcessableByteArray(content.toByteArray()),
						readAll(multipart.getBodyPart(1).getInputStream()));
			}
			X509Certificate signer = null;
			for (SignerInformation signerInformation : signedData.getSignerInfos().getSigners()) {
				@SuppressWarnings("unchecked")
				Collection<X509CertificateHolder> certificates = signedData.getCertificates()
						.getMatches(signerInformation.getSID());
				if (certificates.isEmpty()) {
					throw new SignatureException("Signer certificate not included");
				}
				X509CertificateHolder certificate = certificates.iterator().next();
				// Only the first certificate that the message itself carries for the signer ID is
				// used, and it is neither chain- nor validity-checked here, so any trust decision
				// rests on the caller checking the returned certificate.
				if (!signerInformation.verify(
						new JcaSimpleSignerInfoVerifierBuilder().setProvider(EncryptedContent.BC).build(certificate))) {
					throw new SignatureException("Invalid signature");
				}
				signer = new X509Certificate(certificate.getEncoded());
			}
			if (signer == null) {
				throw new SignatureException("No signer");
			}
			return signer;
		} catch (SignatureException e) {
			throw e;
		} catch (Exception e) {
			throw new SignatureException("Cannot verify signature", e);
		}
	}

	/** The signed entity's content: a Multipart, a String or another S/MIME content. */
	public Object getContent() throws IOException, MessagingException {
		if (multipart != null) {
			return multipart.getBodyPart(0).getContent();
		}
		byte[] content = ASN1OctetString
				.getInstance(SignedData.getInstance(contentInfo.getContent()).getEncapContentInfo().getContent()).getOctets();
		return new MimeBodyPart(new ByteArrayInputStream(content)).getContent();
	}

	void writeTo(OutputStream out) throws IOException {
		if (multipart == null) {
			out.write(contentInfo.getEncoded(ASN1Encoding.DER));
			return;
		}
		try {
			multipart.writeTo(out);
		} catch (MessagingException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream stream = in) {
			return stream.readAllBytes();
		}
	}
}
