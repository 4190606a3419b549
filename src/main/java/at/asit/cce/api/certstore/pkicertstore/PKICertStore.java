/*
 * Mirrors the in-memory certificate map into an IAIK trust store and a directory cert store, using
 * the groups "Trust Anchors" and "Intermediate Certificates" to decide where each certificate is
 * kept. setTrustStore and setCertStore must be called before init, which loads both backing stores
 * into the map. After that each add, per-certificate delete and property change is written through
 * to the backing stores, with their failures logged rather than thrown. commit and
 * writeCertificateStore have empty bodies, as changes reach the backing stores when they are made.
 */
package at.asit.cce.api.certstore.pkicertstore;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.CertificateStoreProperties;
import at.asit.cce.api.certstore.ICertificateStoreConfiguration;
import at.asit.cce.api.certstore.StandardCertificateStoreProperties;
import at.asit.cce.gui.utils.CCEUtils;
import at.asit.cce.util.Utils;

import iaik.cms.IssuerAndSerialNumber;
import iaik.pki.store.certstore.CertStore;
import iaik.pki.store.certstore.CertStoreException;
import iaik.pki.store.certstore.directory.DefaultDirectoryCertStoreParameters;
import iaik.pki.store.truststore.TrustStore;
import iaik.pki.store.truststore.TrustStoreException;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.CertificateException;
import java.util.Set;
import java.util.Vector;

/**
 * CertStore interface implementation backed by a PKI trust store and cert store.
 */
public class PKICertStore extends BasicRWCertStore {

	/**
	 * Backing store for certificates carrying the "Trust Anchors" group.
	 */
	protected TrustStore trustStore;
	/**
	 * Backing store for "Intermediate Certificates"; init casts its parameters to directory
	 * parameters, so it has to be configured with those.
	 */
	protected CertStore certStore;

	public PKICertStore() throws CertificateStoreException {
		super();
	}

	/**
	 * @return Returns the trustStore.
	 */
	public TrustStore getTrustStore() {
		return trustStore;
	}

	/**
	 * @param trustStore
	 *            The trustStore to set.
	 */
	public void setTrustStore(TrustStore trustStore) {
		this.trustStore = trustStore;
	}

	/**
	 * @return Returns the certStore.
	 */
	public CertStore getCertStore() {
		return certStore;
	}

	/**
	 * @param certStore
	 *            The certStore to set.
	 */
	public void setCertStore(CertStore certStore) {
		this.certStore = certStore;
	}

	/**
	 * Loads the certificates of the trust store as trust anchors and the
	 * certificate files below the cert store's root directory as intermediate
	 * certificates.
	 */
	public void init() throws CertificateStoreException {
		X509Certificate currentTrustedCert;

		try {
			// Trust anchors are loaded first; a certificate already in the map keeps its
			// properties and only gains the group and a friendly name taken from its CN.
			Set trustedCerts = trustStore.getTrustedCertificates(null);
			for (Object object : trustedCerts) {
				currentTrustedCert = (X509Certificate) object;

				CertificateStoreProperties prop = getCertificateProperties(currentTrustedCert);
				if (prop == null) {
					prop = new StandardCertificateStoreProperties(currentTrustedCert, "Trust Anchors");
					// New entries store the certificate's SHA fingerprint as a string plus its
					// issuer and serial number.
					prop.setCertificateHash(Util.toString(currentTrustedCert.getFingerprintSHA(), ""));
					prop.setCertificateIssuerAndSerial(new IssuerAndSerialNumber(currentTrustedCert));
				}
				prop.setFriendlyName(CCEUtils.getCN(currentTrustedCert), "Trust Anchors");
				prop.addGroup("Trust Anchors");
				// This goes through the overridden addCertificate, so each anchor is written back
				// to the trust store it was read from.
				addCertificate(currentTrustedCert, prop);

			}
			DefaultDirectoryCertStoreParameters params = (DefaultDirectoryCertStoreParameters) this.certStore.getParameters();
			String certStoreRootDir = params.getRootDirectory();
			// Each file returned for the root directory is parsed as a certificate; one that fails
			// to parse aborts loading of the remaining files, and that failure is only logged.
			Vector<File> allCerts = Utils.getRecursiveFiles(new File(certStoreRootDir), null);
			for (File file : allCerts) {
				// try-with-resources closes the stream even when parsing throws.
				try (FileInputStream certInput = new FileInputStream(file)) {
					currentTrustedCert = new X509Certificate(certInput);
				}
				CertificateStoreProperties prop = getCertificateProperties(currentTrustedCert);
				if (prop == null) {
					prop = new StandardCertificateStoreProperties(currentTrustedCert, "Intermediate Certificates");
					prop.setCertificateHash(Util.toString(currentTrustedCert.getFingerprintSHA(), ""));
					prop.setCertificateIssuerAndSerial(new IssuerAndSerialNumber(currentTrustedCert));

				}
				prop.setFriendlyName(CCEUtils.getCN(currentTrustedCert), "Intermediate Certificates");
				prop.addGroup("Intermediate Certificates");
				// A certificate found in both stores ends up with both groups and is written to
				// both backing stores again.
				addCertificate(currentTrustedCert, prop);
			}

		} catch (TrustStoreException e) {
			// All four handlers only log, so init returns normally and callers get a partly loaded
			// store with no exception.
			logger.error("Error while reading cert/truststore", e);
		} catch (CertificateException e) {
			logger.error("Error while reading cert/truststore", e);
		} catch (FileNotFoundException e) {
			logger.error("Error while reading cert/truststore", e);
		} catch (IOException e) {
			logger.error("Error while reading cert/truststore", e);
		}
	}

	/**
	 * @see at.asit.cce.api.certstore.RWCertStore#addCertificate(iaik.x509.X509Certificate,
	 *      at.asit.cce.api.certstore.CertificateStoreProperties)
	 */
	@Override
	public synchronized void addCertificate(X509Certificate certificate, CertificateStoreProperties properties) throws CertificateStoreException {
		// The map is updated first, then the certificate is written to each backing store whose
		// group it carries; one in neither group stays in memory only.
		super.addCertificate(certificate, properties);
		if (properties.getAllGroups().contains("Intermediate Certificates")) {
			try {
				this.certStore.storeCertificate(certificate, null);
			} catch (CertStoreException e) {
				logger.error("cannot add cert to certstore", e);
			}
		}
		if (properties.getAllGroups().contains("Trust Anchors")) {
			try {
				this.trustStore.addCertificate(certificate, null);
			} catch (TrustStoreException e) {
				logger.error("cannot add cert to truststore", e);
			}
		}
	}

	/**
	 * @see at.asit.cce.api.certstore.RWCertStore#deleteCertificate(iaik.x509.X509Certificate)
	 */
	@Override
	public synchronized void deleteCertificate(X509Certificate certToDelete) throws CertificateStoreException {
		// The certificate is removed from both backing stores whatever its groups were; if the
		// cert store removal throws, the trust store removal is skipped, as both share one try
		// block.
		super.deleteCertificate(certToDelete);
		try {
			this.certStore.removeCertificate(new X509Certificate[] { certToDelete }, null);
			this.trustStore.removeCertificate(certToDelete, null);
		} catch (CertStoreException e) {
			logger.error("cannot delete cert", e);
		} catch (TrustStoreException e) {
			logger.error("cannot delete cert", e);
		}
	}

	/**
	 * @see at.asit.cce.api.certstore.RWCertStore#setProperties(iaik.cms.IssuerAndSerialNumber,
	 *      at.asit.cce.api.certstore.CertificateStoreProperties)
	 */
	@Override
	public synchronized void setProperties(IssuerAndSerialNumber issuerAndSerialNumber, CertificateStoreProperties properties) throws CertificateStoreException {
		// The base updates the map; the certificate is then looked up again and handed to the
		// X509Certificate overload below, which resynchronises the backing stores.
		super.setProperties(issuerAndSerialNumber, properties);
		X509Certificate storedCertificate = this.getCertificate(issuerAndSerialNumber);
		setProperties(storedCertificate, properties);
	}

	/**
	 * @see at.asit.cce.api.certstore.RWCertStore#setProperties(iaik.x509.X509Certificate,
	 *      at.asit.cce.api.certstore.CertificateStoreProperties)
	 */
	@Override
	public synchronized void setProperties(X509Certificate storedCertificate, CertificateStoreProperties properties) throws CertificateStoreException {

		try {
			// The certificate is removed from both stores and re-added by its new groups, so
			// moving it from Trust Anchors to Intermediate Certificates takes it out of the trust
			// store; this overload neither checks membership nor updates the map.
			this.certStore.removeCertificate(new X509Certificate[] { storedCertificate }, null);
			this.trustStore.removeCertificate(storedCertificate, null);
		} catch (CertStoreException e) {
			logger.error("cannot delete cert", e);
		} catch (TrustStoreException e) {
			logger.error("cannot delete cert", e);
		}

		if (properties.getAllGroups().contains("Intermediate Certificates")) {
			try {
				this.certStore.storeCertificate(storedCertificate, null);
			} catch (CertStoreException e) {
				logger.error("cannot add cert to certstore", e);
			}
		}
		if (properties.getAllGroups().contains("Trust Anchors")) {
			try {
				this.trustStore.addCertificate(storedCertificate, null);
			} catch (TrustStoreException e) {
				logger.error("cannot add cert to truststore", e);
			}
		}
	}

	/**
	 * Nothing is batched, since each change already went to the backing stores.
	 */
	@Override
	public void commit() throws CertificateStoreException {
	}

	/**
	 * Writing the store to a stream has no effect for this store.
	 */
	@Override
	public void writeCertificateStore(OutputStream outputStream) throws CertificateStoreException {
	}

	@Override
	public void setConfiguration(ICertificateStoreConfiguration configuration) throws CertificateStoreException {
		// Both group paths are added to the passed configuration's group collection before it is
		// stored, so the groups this store assigns are known to the configuration.
		configuration.getAllGroups().add("/Intermediate Certificates");
		configuration.getAllGroups().add("/Trust Anchors");
		super.setConfiguration(configuration);
	}

}
