package at.asit.cce;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import com.sun.net.httpserver.HttpServer;

/**
 * A CA made for a test: a self-signed CA certificate whose issued certificates name its CRL on an
 * HTTP server on 127.0.0.1 as their distribution point. Every certificate gets a URL path of its
 * own, so the JDK's CRL cache (about 30 s per URL) never answers for a later step of a test.
 */
public final class TestCA {

	private static final long DAY = 24L * 60 * 60 * 1000;

	public final KeyPair keys;

	public final X509Certificate certificate;

	private final KeyPair subjectKeys;

	private final Set<BigInteger> revoked = ConcurrentHashMap.newKeySet();

	private final HttpServer server;

	private int issued;

	public TestCA(String cn) throws Exception {
		keys = TestSupport.rsaKeys();
		subjectKeys = TestSupport.rsaKeys();
		certificate = TestSupport.certificate("CN=" + cn + ",O=Test,C=AT", keys.getPublic(), null, keys.getPrivate(), true,
				null);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				byte[] crl = crl();
				exchange.getResponseHeaders().add("Content-Type", "application/pkix-crl");
				exchange.sendResponseHeaders(200, crl.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(crl);
				}
			} catch (Exception e) {
				throw new IOException(e);
			}
		});
		server.start();
	}

	/** A new end-entity certificate for encryption, issued by this CA. */
	public synchronized X509Certificate issue(String cn) throws Exception {
		return issue(cn, server.getAddress().getPort() + "/" + (++issued) + ".crl");
	}

	/** A certificate like issue's whose distribution point is on a CRL server that has stopped. */
	public X509Certificate issueUnreachable(String cn) throws Exception {
		HttpServer stopped = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		stopped.start();
		int port = stopped.getAddress().getPort();
		stopped.stop(0);
		return issue(cn, port + "/ca.crl");
	}

	private X509Certificate issue(String cn, String portAndPath) throws Exception {
		return TestSupport.certificate("CN=" + cn + ",O=Test,C=AT", subjectKeys.getPublic(), certificate, keys.getPrivate(),
				false, "http://127.0.0.1:" + portAndPath);
	}

	/** Lists the certificate on every CRL served from now on. */
	public void revoke(X509Certificate issuedCertificate) {
		revoked.add(issuedCertificate.getSerialNumber());
	}

	/** Whether the program's revocation trust store in that home folder holds this CA. */
	public boolean isTrustedIn(File home) throws Exception {
		File[] files = new File(home, ".CCE2/revocation/truststore").listFiles();
		for (File file : files == null ? new File[0] : files) {
			try (InputStream in = new FileInputStream(file)) {
				if (certificate.equals(CertificateFactory.getInstance("X.509").generateCertificate(in))) {
					return true;
				}
			}
		}
		return false;
	}

	/** Stops the CRL server; its URLs can no longer be reached. */
	public void stop() {
		server.stop(0);
	}

	private byte[] crl() throws Exception {
		Date now = new Date();
		X509v2CRLBuilder builder = new X509v2CRLBuilder(
				X500Name.getInstance(certificate.getSubjectX500Principal().getEncoded()), new Date(now.getTime() - 60000));
		builder.setNextUpdate(new Date(now.getTime() + DAY));
		for (BigInteger serial : revoked) {
			builder.addCRLEntry(serial, new Date(now.getTime() - 60000), CRLReason.keyCompromise);
		}
		return builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded();
	}
}
