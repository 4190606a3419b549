package at.asit.cce.api.certstore;

import at.asit.cce.api.certstore.filters.CertificateFilter;

import iaik.cms.IssuerAndSerialNumber;
import iaik.x509.X509Certificate;

import java.io.OutputStream;
import java.util.Vector;

/**
 * The Interface ROCertStore.
 * 
 * RO CertStores Interface
 */
public interface ROCertStore {

  /**
   * Checks if is member.
   *
   * @param certificate the certificate
   * @return true, if is member
   * @throws CertificateStoreException the certificate store exception
   */
  public boolean isMember(X509Certificate certificate) throws CertificateStoreException;
  
  /**
   * Checks if is member.
   *
   * @param issuerAndSerialNumber the issuer and serial number
   * @return true, if is member
   * @throws CertificateStoreException the certificate store exception
   */
  public boolean isMember(IssuerAndSerialNumber issuerAndSerialNumber) throws CertificateStoreException;
  
  /**
   * Gets the certificate properties.
   *
   * @param certificate the certificate
   * @return the certificate properties
   * @throws CertificateStoreException the certificate store exception
   */
  public CertificateStoreProperties getCertificateProperties( X509Certificate certificate ) throws CertificateStoreException;

  /**
   * Gets the certificate properties.
   *
   * @param issuerAndSerialNumber the issuer and serial number
   * @return the certificate properties
   * @throws CertificateStoreException the certificate store exception
   */
  public CertificateStoreProperties getCertificateProperties( IssuerAndSerialNumber issuerAndSerialNumber ) throws CertificateStoreException;

  /**
   * Gets the certificate properties.
   *
   * @param certificateFilter the certificate filter
   * @return the certificate properties
   * @throws CertificateStoreException the certificate store exception
   */
  public Vector<CertificateStoreProperties> getCertificateProperties( CertificateFilter certificateFilter ) throws CertificateStoreException;

  /**
   * Gets the certificate.
   *
   * @param issuerAndSerialNumber the issuer and serial number
   * @return the certificate
   * @throws CertificateStoreException the certificate store exception
   */
  public X509Certificate getCertificate( IssuerAndSerialNumber issuerAndSerialNumber ) throws CertificateStoreException;

  /**
   * Gets the certificates.
   *
   * @param certificateFilter the certificate filter
   * @return the certificates
   * @throws CertificateStoreException the certificate store exception
   */
  public Vector<X509Certificate> getCertificates( CertificateFilter certificateFilter ) throws CertificateStoreException;
  
  /**
   * Gets the configuration.
   *
   * @return the configuration
   */
  public ICertificateStoreConfiguration getConfiguration( );
  
  /**
   * Sets the configuration.
   *
   * @param configuration the new configuration
   * @throws CertificateStoreException the certificate store exception
   */
  public void setConfiguration( ICertificateStoreConfiguration configuration ) throws CertificateStoreException;

  /**
   * Write certificate store.
   *
   * @param os the os
   * @throws CertificateStoreException the certificate store exception
   */
  public void writeCertificateStore( OutputStream os ) throws CertificateStoreException;
  
  /**
   * Gets the type.
   *
   * @return the type
   */
  public String getType( );
}
