// Stand-in for the IAIK library, written for this project from its callers.
package iaik.pki.store;

import iaik.x509.X509Certificate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.util.encoders.Hex;

/**
 * A directory holding one DER certificate file per certificate, named after its SHA-1 fingerprint.
 * Nothing else is written there, since the project reads every file in it as a certificate.
 */
public class CertDirectory {

	protected final File dir;

	public CertDirectory(File dir) {
		this.dir = dir;
	}

	public File getDirectory() {
		return dir;
	}

	protected File fileOf(X509Certificate cert) {
		return new File(dir, Hex.toHexString(cert.getFingerprintSHA()) + ".der");
	}

	/**
	 * @return false if the certificate was already there
	 */
	public boolean add(X509Certificate cert) throws IOException, CertificateException {
		File file = fileOf(cert);
		if (file.exists()) {
			return false;
		}
		dir.mkdirs();
		Files.write(file.toPath(), cert.getEncoded());
		return true;
	}

	/**
	 * @return false if the certificate was not there
	 */
	public boolean remove(X509Certificate cert) throws IOException {
		return Files.deleteIfExists(fileOf(cert).toPath());
	}

	public List<X509Certificate> readAll() throws IOException, CertificateException {
		List<X509Certificate> certs = new ArrayList<X509Certificate>();
		File[] files = dir.listFiles();
		if (files == null) {
			return certs;
		}
		for (File file : files) {
			if (file.isFile()) {
				try (InputStream in = new FileInputStream(file)) {
					certs.add(new X509Certificate(in));
				}
			}
		}
		return certs;
	}
}
