/*
 * Answers read-only queries over an in-memory map from certificates to their store properties.
 * Lookups by issuer and serial number scan the map's keys linearly, and membership checks and
 * property lookups are built on that scan, while the filter queries iterate the key set.
 * Subclasses fill the map and supply writeCertificateStore; the configuration is only stored and
 * returned here.
 */
package at.asit.cce.api.certstore.pkicertstore;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.CertificateStoreProperties;
import at.asit.cce.api.certstore.ICertificateStoreConfiguration;
import at.asit.cce.api.certstore.ROCertStore;
import at.asit.cce.api.certstore.filters.CertificateFilter;

import iaik.cms.IssuerAndSerialNumber;
import iaik.x509.X509Certificate;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

public abstract class BasicROCertStore implements ROCertStore {

	protected String friendlyName = "Basic Certstore";
	protected ICertificateStoreConfiguration configuration;
	protected Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Keys are the stored certificates and values their properties; this map alone decides
	 * membership, and the read-write subclass replaces it wholesale when the whole store is
	 * deleted.
	 */
	protected HashMap<X509Certificate, CertificateStoreProperties> certificatePropertiesMapping = new HashMap<X509Certificate, CertificateStoreProperties>();

	/**
	 * Standard constructor.
	 * 
	 * @throws CertificateStoreException
	 */
	public BasicROCertStore() throws CertificateStoreException {
	}

	/**
	 * @see at.asit.cce.api.certstore.ROCertStore#getCertificate(iaik.cms.IssuerAndSerialNumber)
	 */
	@Override
	public synchronized X509Certificate getCertificate(IssuerAndSerialNumber issuerAndSerialNumber) throws CertificateStoreException {

		X509Certificate cert;
		// Linear scan: the first key whose issuer and serial number match is returned, so lookup
		// cost grows with store size; null means no match.
		Set<X509Certificate> certificates = certificatePropertiesMapping.keySet();
		Iterator<X509Certificate> iterator = certificates.iterator();

		while (iterator.hasNext()) {
			cert = iterator.next();

			if (issuerAndSerialNumber.identifiesCert(cert)) {
				return cert;
			}
		}
		return null;
	}

	/**
	 * @see at.asit.cce.api.certstore.ROCertStore#getCertificateProperties(at.asit.cce.api.certstore.filters.CertificateFilter)
	 */
	@Override
	public synchronized Vector<CertificateStoreProperties> getCertificateProperties(CertificateFilter filter) throws CertificateStoreException {

		// Each certificate's properties are fetched through the X509Certificate overload, which
		// re-checks membership, so the result keeps the order getCertificates produced.
		Vector<X509Certificate> certificates = getCertificates(filter);
		Vector<CertificateStoreProperties> properties = new Vector<CertificateStoreProperties>();
		for (X509Certificate certificate : certificates) {
			properties.add(getCertificateProperties(certificate));
		}

		return properties;
	}

	/**
	 * @see at.asit.cce.api.certstore.ROCertStore#getCertificateProperties(iaik.cms.IssuerAndSerialNumber)
	 */
	@Override
	public synchronized CertificateStoreProperties getCertificateProperties(IssuerAndSerialNumber issuerAndSerialNumber) throws CertificateStoreException {

		// When nothing matches, getCertificate yields null and the overload below returns null
		// through the null check in isMember.
		return getCertificateProperties(getCertificate(issuerAndSerialNumber));
	}

	/**
	 * @see at.asit.cce.api.certstore.ROCertStore#getCertificateProperties(iaik.x509.X509Certificate)
	 */
	@Override
	public synchronized CertificateStoreProperties getCertificateProperties(X509Certificate certificate) throws CertificateStoreException {

		// Membership is decided by issuer and serial number, while the map get then relies on the
		// certificate's own equality.
		if (isMember(certificate)) {
			return certificatePropertiesMapping.get(certificate);
		}
		return null;
	}

	/**
	 * @see at.asit.cce.api.certstore.ROCertStore#getCertificates(at.asit.cce.api.certstore.filters.CertificateFilter)
	 */
	@Override
	public synchronized Vector<X509Certificate> getCertificates(CertificateFilter filter) throws CertificateStoreException {

		Set<X509Certificate> certificates = certificatePropertiesMapping.keySet();
		Vector<X509Certificate> matchingCerts = new Vector<X509Certificate>();

		for (X509Certificate certificate : certificates) {
			CertificateStoreProperties properties = certificatePropertiesMapping.get(certificate);

			// The filter sees both the certificate and its stored properties, so it can select by
			// group or other property values as well as by certificate content.
			if (filter.matches(certificate, properties)) {
				matchingCerts.add(certificate);
			}
		}
		return matchingCerts;
	}

	/**
	 * @see at.asit.cce.api.certstore.ROCertStore#getConfiguration()
	 */
	@Override
	public synchronized ICertificateStoreConfiguration getConfiguration() {
		return configuration;
	}

	/**
	 * @see at.asit.cce.api.certstore.ROCertStore#getType()
	 */
	@Override
	public synchronized String getType() {
		// The runtime class name is used, so a subclass such as PKICertStore reports its own name.
		return this.getClass().getName();
	}

	/**
	 * @see at.asit.cce.api.certstore.ROCertStore#isMember(iaik.cms.IssuerAndSerialNumber)
	 */
	@Override
	public boolean isMember(IssuerAndSerialNumber issuerAndSerialNumber) throws CertificateStoreException {

		// Not synchronized itself; the scan it relies on runs inside the synchronized
		// getCertificate.
		if (getCertificate(issuerAndSerialNumber) != null) {
			return true;
		}
		return false;

	}

	/**
	 * @see at.asit.cce.api.certstore.ROCertStore#isMember(iaik.x509.X509Certificate)
	 */
	@Override
	public boolean isMember(X509Certificate certificate) throws CertificateStoreException {

		// A null certificate counts as not a member instead of failing while the issuer-and-serial
		// key is built.
		if (certificate == null) {
			return false;
		}

		IssuerAndSerialNumber ias = new IssuerAndSerialNumber(certificate);
		return isMember(ias);

	}

	/**
	 * @see at.asit.cce.api.certstore.ROCertStore#setConfiguration(at.asit.cce.api.certstore.ICertificateStoreConfiguration)
	 */
	@Override
	public void setConfiguration(ICertificateStoreConfiguration configuration) throws CertificateStoreException {
		this.configuration = configuration;
	}

	/**
	 * Serializing the store to a stream is left to each concrete store.
	 */
	@Override
	public abstract void writeCertificateStore(OutputStream outputStream) throws CertificateStoreException;
}
