package at.asit.cce.api.certstore;

import at.asit.cce.api.certstore.filters.CertificateFilter;

import iaik.cms.IssuerAndSerialNumber;
import iaik.x509.X509Certificate;

import java.util.Vector;

/**
 * The Interface RWCertStore.
 * 
 * RW CertStores Interface
 */
public interface RWCertStore extends ROCertStore {
  
  /**
   * Delete certificate.
   *
   * @param certificate the certificate
   * @throws CertificateStoreException the certificate store exception
   */
  public void deleteCertificate(Vector<X509Certificate> certificate)
      throws CertificateStoreException;

  /**
   * Delete certificate.
   *
   * @param issuerAndSerialNumber the issuer and serial number
   * @throws CertificateStoreException the certificate store exception
   */
  public void deleteCertificate(IssuerAndSerialNumber issuerAndSerialNumber)
      throws CertificateStoreException;

  /**
   * Delete certificate.
   *
   * @param certificateFilter the certificate filter
   * @throws CertificateStoreException the certificate store exception
   */
  public void deleteCertificate(CertificateFilter certificateFilter)
      throws CertificateStoreException;

  /**
   * Delete certificate.
   *
   * @param certificate the certificate
   * @throws CertificateStoreException the certificate store exception
   */
  public void deleteCertificate(X509Certificate certificate)
      throws CertificateStoreException;

  /**
   * Adds the certificate.
   *
   * @param certificate the certificate
   * @throws CertificateStoreException the certificate store exception
   */
  public void addCertificate(X509Certificate certificate)
      throws CertificateStoreException;

  /**
   * Adds the certificates.
   *
   * @param certificates the certificates
   * @throws CertificateStoreException the certificate store exception
   */
  public void addCertificates(Vector<X509Certificate> certificates)
      throws CertificateStoreException;

  /**
   * Adds the certificate.
   *
   * @param certificate the certificate
   * @param properties the properties
   * @throws CertificateStoreException the certificate store exception
   */
  public void addCertificate(X509Certificate certificate,
      CertificateStoreProperties properties) throws CertificateStoreException;

  /**
   * Adds the certificates.
   *
   * @param certificates the certificates
   * @param properties the properties
   * @throws CertificateStoreException the certificate store exception
   */
  public void addCertificates(Vector<X509Certificate> certificates,
      Vector<CertificateStoreProperties> properties)
      throws CertificateStoreException;

  /**
   * Set the properties.
   *
   * @param certificate the certificate
   * @param properties the properties
   * @throws CertificateStoreException the certificate store exception
   */
  public void setProperties(X509Certificate certificate,
      CertificateStoreProperties properties) throws CertificateStoreException;
  
  /**
   * Set the properties.
   *
   * @param issuerAndSerialNumber the issuer and serial number
   * @param properties the properties
   * @throws CertificateStoreException the certificate store exception
   */
  public void setProperties(IssuerAndSerialNumber issuerAndSerialNumber,
      CertificateStoreProperties properties) throws CertificateStoreException;
  
  /**
   * Deletes the certificate store.
   *
   * @throws CertificateStoreException the certificate store exception
   */
  public void deleteCertStore( ) throws CertificateStoreException;
  
  /**
   * Gets the configuration.
   *
   * @return the configuration
   */
  @Override
  public abstract ICertificateStoreConfiguration getConfiguration( );
  
  /**
   * Gets the type.
   *
   * @return the type
   */
  @Override
  public String getType( );
  
  /**
   * Commits all changes made.
   *
   * @throws CertificateStoreException the certificate store exception
   */
  public void commit( ) throws CertificateStoreException;
  
}
