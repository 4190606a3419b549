/*
 * Adds write operations to the read-only base's in-memory certificate map. Per-certificate adds
 * and deletes from the bulk, filter and lookup variants all end in addCertificate(certificate,
 * properties) or deleteCertificate(X509Certificate), so a subclass overriding those two sees them;
 * setProperties and deleteCertStore change the map directly. commit and writeCertificateStore are
 * left to subclasses. All mutators are synchronized on the store, and since Java monitors are
 * reentrant the nested calls between them do not block.
 */
package at.asit.cce.api.certstore.pkicertstore;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.CertificateStoreProperties;
import at.asit.cce.api.certstore.RWCertStore;
import at.asit.cce.api.certstore.StandardCertificateStoreProperties;
import at.asit.cce.api.certstore.filters.CertificateFilter;

import iaik.cms.IssuerAndSerialNumber;
import iaik.x509.X509Certificate;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

public abstract class BasicRWCertStore extends BasicROCertStore implements RWCertStore {

	/**
	 * Standard constructor.
	 * 
	 * @throws CertificateStoreException
	 */
	public BasicRWCertStore() throws CertificateStoreException {
	}

	/**
	 * @see at.asit.cce.api.certstore.ROCertStore#writeCertificateStore(java.io.OutputStream)
	 */
	@Override
	public abstract void writeCertificateStore(OutputStream outputStream) throws CertificateStoreException;

	/**
	 * @see at.asit.cce.api.certstore.RWCertStore#addCertificate(iaik.x509.X509Certificate)
	 */
	@Override
	public synchronized void addCertificate(X509Certificate certificate) throws CertificateStoreException {
		// Duplicates are skipped, so a certificate already present by issuer and serial keeps its
		// existing properties; a new one gets StandardCertificateStoreProperties built from the
		// certificate and "/".
		if (!isMember(certificate)) {
			addCertificate(certificate, new StandardCertificateStoreProperties(certificate, "/"));
		}
	}

	/**
	 * @see at.asit.cce.api.certstore.RWCertStore#addCertificate(iaik.x509.X509Certificate,
	 *      at.asit.cce.api.certstore.CertificateStoreProperties)
	 */
	@Override
	public synchronized void addCertificate(X509Certificate certificate, CertificateStoreProperties properties) throws CertificateStoreException {

		// No membership check here: an entry with an equal key is overwritten, so this also
		// replaces properties, and every other add path ends up in this method.
		certificatePropertiesMapping.put(certificate, properties);
	}

	/**
	 * @see at.asit.cce.api.certstore.RWCertStore#addCertificates(java.util.Vector)
	 */
	@Override
	public synchronized void addCertificates(Vector<X509Certificate> certificateVector) throws CertificateStoreException {

		// Each certificate goes through the single-argument add, so duplicates are skipped and new
		// ones get default properties.
		for (X509Certificate certificate : certificateVector) {
			addCertificate(certificate);
		}
	}

	/**
	 * @see at.asit.cce.api.certstore.RWCertStore#addCertificates(java.util.Vector,
	 *      java.util.Vector)
	 */
	@Override
	public synchronized void addCertificates(Vector<X509Certificate> certificateVector, Vector<CertificateStoreProperties> propertiesVector) throws CertificateStoreException {

		// Certificates and properties are paired by position; if the sizes differ nothing is added
		// and no error is raised, e.g. 3 certificates with 2 property sets add none.
		if (certificateVector.size() != propertiesVector.size()) {
			return;
		}
		int i = 0;
		for (X509Certificate certificate : certificateVector) {
			// Unlike the single-argument add, this overwrites the properties of certificates
			// already in the map.
			addCertificate(certificate, propertiesVector.elementAt(i));
			i++;
		}
	}

	/**
	 * @see at.asit.cce.api.certstore.RWCertStore#commit()
	 */
	@Override
	public abstract void commit() throws CertificateStoreException;

	/**
	 * @see at.asit.cce.api.certstore.RWCertStore#deleteCertStore()
	 */
	@Override
	public synchronized void deleteCertStore() throws CertificateStoreException {
		// The configuration must be set before this call, otherwise dereferencing it throws a
		// NullPointerException before the map is touched.
		configuration.removeAllGroups();
		// A fresh map is installed instead of deleting certificate by certificate, so subclass
		// overrides of deleteCertificate are not invoked here.
		certificatePropertiesMapping = new HashMap<X509Certificate, CertificateStoreProperties>();

	}

	/**
	 * @see at.asit.cce.api.certstore.RWCertStore#deleteCertificate(java.util.Vector)
	 */
	@Override
	public synchronized void deleteCertificate(Vector<X509Certificate> certificateVector) throws CertificateStoreException {

		for (X509Certificate certificate : certificateVector) {
			deleteCertificate(certificate);
		}
	}

	/**
	 * @see at.asit.cce.api.certstore.RWCertStore#deleteCertificate(iaik.cms.IssuerAndSerialNumber)
	 */
	@Override
	public synchronized void deleteCertificate(IssuerAndSerialNumber issuerAndSerialNumber) throws CertificateStoreException {
		// When no certificate matches, null is passed on; the base delete then removes nothing.
		X509Certificate cert = getCertificate(issuerAndSerialNumber);
		deleteCertificate(cert);
	}

	/**
	 * @see at.asit.cce.api.certstore.RWCertStore#deleteCertificate(at.asit.cce.api.certstore.filters.CertificateFilter)
	 */
	@Override
	public synchronized void deleteCertificate(CertificateFilter filter) throws CertificateStoreException {

		// Matches are collected first and deleted in a second pass, because removing from a
		// HashMap while iterating its key set throws ConcurrentModificationException.
		Vector<X509Certificate> matchingCerts = new Vector<X509Certificate>();
		Set<X509Certificate> certificates = certificatePropertiesMapping.keySet();
		for (X509Certificate certificate : certificates) {
			if (filter.matches(certificate, getCertificateProperties(certificate))) {
				matchingCerts.add(certificate);
			}
		}
		for (X509Certificate certificate : matchingCerts) {
			deleteCertificate(certificate);
		}
	}

	/**
	 * @see at.asit.cce.api.certstore.RWCertStore#deleteCertificate(iaik.x509.X509Certificate)
	 */
	@Override
	public synchronized void deleteCertificate(X509Certificate certificate) throws CertificateStoreException {
		// Removal uses map key equality; a certificate that is not present is ignored.
		certificatePropertiesMapping.remove(certificate);
	}

	/**
	 * @see at.asit.cce.api.certstore.RWCertStore#setProperties(iaik.x509.X509Certificate,
	 *      at.asit.cce.api.certstore.CertificateStoreProperties)
	 */
	@Override
	public synchronized void setProperties(X509Certificate storedCertificate, CertificateStoreProperties properties) throws CertificateStoreException {
		// Only existing members get new properties; an unknown certificate is ignored without an
		// exception.
		if (isMember(storedCertificate)) {
			certificatePropertiesMapping.put(storedCertificate, properties);
		}

	}

	/**
	 * @see at.asit.cce.api.certstore.RWCertStore#setProperties(iaik.cms.IssuerAndSerialNumber,
	 *      at.asit.cce.api.certstore.CertificateStoreProperties)
	 */
	@Override
	public synchronized void setProperties(IssuerAndSerialNumber issuerAndSerialNumber, CertificateStoreProperties properties) throws CertificateStoreException {
		X509Certificate cert = getCertificate(issuerAndSerialNumber);
		// Null means no stored certificate has that issuer and serial, so nothing changes.
		if (cert != null) {
			certificatePropertiesMapping.put(cert, properties);
		}

	}

}
