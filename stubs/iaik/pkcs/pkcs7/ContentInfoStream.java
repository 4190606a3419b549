// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.pkcs.pkcs7;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;

import iaik.pkcs.PKCSParsingException;

/** A PKCS#7 ContentInfo read from DER or PEM; only signed-data content is accepted. */
public class ContentInfoStream {

	private final SignedDataStream content;

	public ContentInfoStream(InputStream in) throws PKCSParsingException, IOException {
		// The whole input is buffered here, where IAIK's stream classes parse as they read.
		byte[] data = in.readAllBytes();
		if (data.length > 0 && data[0] != 0x30) {
			PemObject pem = new PemReader(new InputStreamReader(new ByteArrayInputStream(data), StandardCharsets.US_ASCII))
					.readPemObject();
			if (pem == null) {
				throw new PKCSParsingException("Neither DER nor PEM data");
			}
			data = pem.getContent();
		}
		ContentInfo contentInfo;
		try {
			ASN1Primitive primitive = new ASN1InputStream(data).readObject();
			if (primitive == null) {
				throw new PKCSParsingException("No data");
			}
			contentInfo = ContentInfo.getInstance(primitive);
		} catch (IOException | RuntimeException e) {
			throw new PKCSParsingException("Not a PKCS#7 ContentInfo", e);
		}
		// Only signed data is accepted here; IAIK also parses other PKCS#7 content types, such as
		// enveloped data.
		if (!CMSObjectIdentifiers.signedData.equals(contentInfo.getContentType())) {
			throw new PKCSParsingException("Unsupported content type " + contentInfo.getContentType());
		}
		try {
			content = new SignedDataStream(SignedData.getInstance(contentInfo.getContent()));
		} catch (RuntimeException e) {
			throw new PKCSParsingException("Cannot parse signed data", e);
		}
	}

	public Object getContent() {
		return content;
	}
}
