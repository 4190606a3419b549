/*
 * Keeps certificates in memory, each mapped to its store properties, and serves reads and edits
 * from that map. The map is filled wholesale by setSearchResults; this class itself does no LDAP
 * access. Lookups by issuer and serial number scan every key with identifiesCert and return the
 * first hit in the map's iteration order. Membership of a certificate is decided the same way,
 * through its issuer and serial number. Writes change only the map: commit and
 * writeCertificateStore do nothing, and the LDAPCertSelector overload of getCertificates is empty.
 * Most methods synchronize on the store instance.
 */
package at.asit.cce.api.certstore.ldap;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.CertificateStoreProperties;
import at.asit.cce.api.certstore.ICertificateStoreConfiguration;
import at.asit.cce.api.certstore.ROCertStore;
import at.asit.cce.api.certstore.RWCertStore;
import at.asit.cce.api.certstore.StandardCertificateStoreProperties;
import at.asit.cce.api.certstore.filters.CertificateFilter;

import iaik.cms.IssuerAndSerialNumber;
import iaik.pki.store.certstore.ldap.LDAPCertSelector;
import iaik.x509.X509Certificate;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class LdapROCertificateStore implements ROCertStore, RWCertStore {
  protected String friendlyName = "LDAP Certificate Store";
  protected ICertificateStoreConfiguration configuration;
  protected Logger logger;
  protected HashMap<X509Certificate, CertificateStoreProperties> certificatePropertiesMapping;

  public LdapROCertificateStore() throws CertificateStoreException {
    logger = Logger.getLogger(this.getClass());
    certificatePropertiesMapping = new HashMap<X509Certificate, CertificateStoreProperties>();
  }

  /**
   * Stores the given map itself, not a copy, replacing all earlier entries. Later additions and
   * per-certificate deletions therefore act on the caller's map.
   */
  public synchronized void setSearchResults(
      HashMap<X509Certificate, CertificateStoreProperties> results) {
    this.certificatePropertiesMapping = results;
  }

  public void getCertificates(LDAPCertSelector selector, IProgressMonitor monitor) {}

  @Override
  public synchronized X509Certificate getCertificate(IssuerAndSerialNumber issuerAndSerialNumber)
      throws CertificateStoreException {
    Set<X509Certificate> certificates = certificatePropertiesMapping.keySet();
    Iterator<X509Certificate> i = certificates.iterator();
    while (i.hasNext()) {
      X509Certificate x509Certificate = i.next();
      if (issuerAndSerialNumber.identifiesCert(x509Certificate)) {
        return x509Certificate;
      }
    }
    // Null when nothing matches. isMember and the issuer-and-serial property lookup both rely on
    // this.
    return null;
  }

  @Override
  public synchronized Vector<CertificateStoreProperties> getCertificateProperties(
      CertificateFilter filter) throws CertificateStoreException {
    // Properties are fetched for each match through the certificate overload, which re-checks
    // membership with another scan. The result lines up index by index with
    // getCertificates(filter).
    Vector<X509Certificate> matchingCertificates = getCertificates(filter);
    Vector<CertificateStoreProperties> matchingProperties =
        new Vector<CertificateStoreProperties>();
    for (X509Certificate x509Certificate : matchingCertificates) {
      matchingProperties.add(getCertificateProperties(x509Certificate));
    }
    return matchingProperties;
  }

  @Override
  public synchronized CertificateStoreProperties getCertificateProperties(
      IssuerAndSerialNumber issuerAndSerialNumber) throws CertificateStoreException {
    // An unknown issuer and serial gives a null certificate, which isMember rejects, so the result
    // is null rather than an exception.
    return getCertificateProperties(getCertificate(issuerAndSerialNumber));
  }

  @Override
  public synchronized CertificateStoreProperties getCertificateProperties(
      X509Certificate certificate) throws CertificateStoreException {
    // Membership is tested by issuer and serial, but the lookup below uses the map's own key
    // matching on the given object.
    if (isMember(certificate)) {
      return certificatePropertiesMapping.get(certificate);
    }
    return null;
  }

  @Override
  public synchronized Vector<X509Certificate> getCertificates(CertificateFilter filter)
      throws CertificateStoreException {
    Set<X509Certificate> certificates = certificatePropertiesMapping.keySet();

    Vector<X509Certificate> matchingCertificates = new Vector<X509Certificate>();

    for (X509Certificate x509Certificate : certificates) {
      CertificateStoreProperties certificateStoreProperties =
          certificatePropertiesMapping.get(x509Certificate);
      // Each stored certificate is offered to the filter together with its own properties. The
      // result follows map iteration order, and the filter must not be null.
      if (filter.matches(x509Certificate, certificateStoreProperties)) {
        matchingCertificates.add(x509Certificate);
      }
    }

    return matchingCertificates;
  }

  @Override
  public synchronized ICertificateStoreConfiguration getConfiguration() {
    return configuration;
  }

  @Override
  public synchronized String getType() {
    // Uses the runtime class, so a subclass reports its own name.
    return this.getClass().getName();
  }

  @Override
  public boolean isMember(IssuerAndSerialNumber issuerAndSerialNumber)
      throws CertificateStoreException {
    if (getCertificate(issuerAndSerialNumber) != null) {
      return true;
    }
    return false;
  }

  @Override
  public boolean isMember(X509Certificate certificate) throws CertificateStoreException {
    // This check comes first because an IssuerAndSerialNumber is built from the certificate.
    if (certificate == null) {
      return false;
    }

    IssuerAndSerialNumber ias = new IssuerAndSerialNumber(certificate);
    return isMember(ias);
  }

  @Override
  public void setConfiguration(ICertificateStoreConfiguration configuration)
      throws CertificateStoreException {
    this.configuration = configuration;
  }

  @Override
  public void writeCertificateStore(OutputStream out) throws CertificateStoreException {}

  @Override
  public synchronized void addCertificate(X509Certificate certificate)
      throws CertificateStoreException {
    // Skipped when a certificate with the same issuer and serial is already stored, so its
    // existing properties are kept. New entries get default StandardCertificateStoreProperties
    // built with "/".
    if (!isMember(certificate)) {
      this.certificatePropertiesMapping.put(
          certificate, new StandardCertificateStoreProperties(certificate, "/"));
    }
  }

  @Override
  public synchronized void addCertificate(
      X509Certificate certificate, CertificateStoreProperties properties)
      throws CertificateStoreException {
    // Unlike the one-argument form, this puts unconditionally and replaces the properties of an
    // equal key.
    this.certificatePropertiesMapping.put(certificate, properties);
  }

  @Override
  public synchronized void addCertificates(Vector<X509Certificate> certificates)
      throws CertificateStoreException {
    for (X509Certificate x509Certificate : certificates) {
      // Goes through the one-argument form, so certificates that duplicate a stored one by issuer
      // and serial are skipped.
      addCertificate(x509Certificate);
    }
  }

  @Override
  public synchronized void addCertificates(
      Vector<X509Certificate> certificates, Vector<CertificateStoreProperties> properties)
      throws CertificateStoreException {
    // Mismatched lengths add nothing and raise no error. Otherwise certificates and properties
    // pair by index, so element 0 of each list forms one entry.
    if (certificates.size() != properties.size()) {
      return;
    }
    int i = 0;
    for (X509Certificate certificate : certificates) {
      this.certificatePropertiesMapping.put(certificate, properties.elementAt(i));
      i++;
    }
  }

  @Override
  public void commit() throws CertificateStoreException {}

  @Override
  public synchronized void deleteCertStore() throws CertificateStoreException {
    // Requires a configuration to have been set. A new map is assigned instead of clearing the old
    // one, so a map handed to setSearchResults keeps its contents.
    this.configuration.removeAllGroups();
    this.certificatePropertiesMapping = new HashMap<X509Certificate, CertificateStoreProperties>();
  }

  @Override
  public synchronized void deleteCertificate(Vector<X509Certificate> certificates)
      throws CertificateStoreException {
    for (X509Certificate x509Certificate : certificates) {
      // Resolves to the X509Certificate overload, which removes by map key without an
      // issuer-and-serial scan.
      deleteCertificate(x509Certificate);
    }
  }

  @Override
  public synchronized void deleteCertificate(IssuerAndSerialNumber issuerAndSerialNumber)
      throws CertificateStoreException {
    // Removes the first certificate found by issuer and serial.
    X509Certificate certificate = getCertificate(issuerAndSerialNumber);
    this.certificatePropertiesMapping.remove(certificate);
  }

  @Override
  public synchronized void deleteCertificate(CertificateFilter filter)
      throws CertificateStoreException {
    // Matches are collected first and removed afterwards, because removing from the map while
    // iterating its key set would throw ConcurrentModificationException.
    Vector<X509Certificate> matchingCerts = new Vector<X509Certificate>();
    for (X509Certificate certificate : certificatePropertiesMapping.keySet()) {
      if (filter.matches(certificate, getCertificateProperties(certificate))) {
        matchingCerts.add(certificate);
      }
    }

    for (X509Certificate x509Certificate : matchingCerts) {
      this.certificatePropertiesMapping.remove(x509Certificate);
    }
  }

  @Override
  public synchronized void deleteCertificate(X509Certificate certificate)
      throws CertificateStoreException {
    this.certificatePropertiesMapping.remove(certificate);
  }

  @Override
  public synchronized void setProperties(
      X509Certificate storedCertificate, CertificateStoreProperties properties)
      throws CertificateStoreException {
    // Properties are replaced only when a certificate with the same issuer and serial is stored.
    // The entry is keyed by the given object.
    if (isMember(storedCertificate)) {
      this.certificatePropertiesMapping.put(storedCertificate, properties);
    }
  }

  @Override
  public synchronized void setProperties(
      IssuerAndSerialNumber issuerAndSerialNumber, CertificateStoreProperties properties)
      throws CertificateStoreException {
    // Resolves to the stored certificate object, so that entry's properties are replaced. An
    // unknown pair changes nothing.
    X509Certificate certificate = getCertificate(issuerAndSerialNumber);
    if (certificate != null) {
      this.certificatePropertiesMapping.put(certificate, properties);
    }
  }
}
