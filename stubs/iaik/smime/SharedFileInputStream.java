// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.smime;

import java.io.File;
import java.io.IOException;

/** A file stream that javax.mail can parse in place, without copying the file into memory. */
public class SharedFileInputStream extends javax.mail.util.SharedFileInputStream {

	public SharedFileInputStream(File file) throws IOException {
		super(file);
	}
}
