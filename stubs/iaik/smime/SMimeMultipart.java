// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.smime;

import javax.mail.internet.MimeMultipart;

public class SMimeMultipart extends MimeMultipart {
}
