// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.smime;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;

/**
 * JAF content handler for application/pkcs7-mime, application/x-pkcs7-mime and multipart/signed (named
 * in the project's mailcap): reads them as EncryptedContent or SignedContent and writes those back.
 */
public class SMimeDataContentHandler implements DataContentHandler {

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		// No flavors are offered, where the JAF interface asks for the flavors the content can be
		// given in, and getTransferData ignores its flavor argument and always returns what
		// getContent parses.
		return new DataFlavor[0];
	}

	@Override
	public Object getTransferData(DataFlavor flavor, DataSource dataSource) throws IOException {
		return getContent(dataSource);
	}

	@Override
	public Object getContent(DataSource dataSource) throws IOException {
		try {
			if (new ContentType(dataSource.getContentType()).match("multipart/signed")) {
				return new SignedContent(new MimeMultipart(dataSource));
			}
			ContentInfo contentInfo;
			try (InputStream in = dataSource.getInputStream()) {
				contentInfo = ContentInfo.getInstance(new ASN1InputStream(in).readObject());
			}
			if (CMSObjectIdentifiers.envelopedData.equals(contentInfo.getContentType())) {
				return new EncryptedContent(contentInfo);
			}
			if (CMSObjectIdentifiers.signedData.equals(contentInfo.getContentType())) {
				return new SignedContent(contentInfo);
			}
			throw new IOException("Unsupported CMS content type " + contentInfo.getContentType());
		} catch (MessagingException | RuntimeException e) {
			throw new IOException("Cannot parse S/MIME content", e);
		}
	}

	@Override
	public void writeTo(Object content, String mimeType, OutputStream out) throws IOException {
		if (content instanceof EncryptedContent) {
			((EncryptedContent) content).writeTo(out);
		} else if (content instanceof SignedContent) {
			((SignedContent) content).writeTo(out);
		} else if (content instanceof Multipart) {
			try {
				((Multipart) content).writeTo(out);
			} catch (MessagingException e) {
				throw new IOException(e.getMessage(), e);
			}
		} else {
			throw new IOException("Cannot write " + content.getClass().getName() + " as " + mimeType);
		}
	}
}
