/*
 * Keeps one private key and one certificate in memory and acts as a security device with no PIN or
 * hardware behind it. The instance initializer leaves the device unlocked from the start. Both
 * getPrivateKey overloads hand out the key only when the request matches the certificate stored
 * first in encryptionCertificates. Calling lock() drops the key and the certificate, after which
 * those lookups return null and getDeviceState reports false. The certificate-store, decryption
 * and configuration methods return null, return false or do nothing.
 */
package at.asit.cce.api.securitydevice.software;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.CertificateStoreProperties;
import at.asit.cce.api.certstore.ICertificateStoreConfiguration;
import at.asit.cce.api.certstore.filters.CertificateFilter;
import at.asit.cce.api.securitydevice.ISecurityDeviceUnlocker;
import at.asit.cce.api.securitydevice.SecurityDeviceException;
import at.asit.cce.api.securitydevice.StandardSecurityDevice;

import iaik.cms.IssuerAndSerialNumber;
import iaik.cms.RecipientInfo;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Vector;

public class SimpleSecurityDevice extends StandardSecurityDevice
{

  {
    // The instance initializer runs before the constructor body and clears the inherited locked
    // flag, so the device is usable straight after construction.
    locked = false;
  }

  /**
   * Set by the constructor and cleared to null by lock().
   */
  protected PrivateKey privateKey;

  public SimpleSecurityDevice(PrivateKey key, X509Certificate cert)
  {
    this.privateKey = key;
    // The certificate becomes element 0 of the list, and both getPrivateKey overloads compare
    // requests against that element only.
    this.encryptionCertificates.add(cert);
  }

  public void setSecurityDeviceUnlocker(ISecurityDeviceUnlocker unlocker)
  {
    // Any unlocker passed in is ignored, which matches getSecurityDeviceUnlocker returning null.
    return;
  }

  /**
   * Tracks only the key, so the result is true from construction until lock() nulls the key.
   */
  public boolean getDeviceState() {
    if(privateKey == null) {
      return false;
    }
    return true;
  }

  @Override
  protected void loadCertificatesFromDevice() throws SecurityDeviceException {
  }

  @Override
  public void reset() throws SecurityDeviceException {
    //No cert or key to unset here
    return;
  }

  public ISecurityDeviceUnlocker getSecurityDeviceUnlocker()
  {
    return null;
  }

  public String getLocation()
  {
    return "software";
  }

  public X509Certificate getCertificate(IssuerAndSerialNumber rid) throws CertificateStoreException
  {
    return null;
  }

  public PrivateKey getPrivateKey(RecipientInfo recipientInfo) throws SecurityDeviceException
  {
    // The list is empty after lock(), so no key is returned once the device has been locked.
    if (this.encryptionCertificates.isEmpty())
      return null;
    X509Certificate ret = this.encryptionCertificates.get(0);
    // only hand out the key if recipientInfo is meant for the held certificate
    if (recipientInfo.isRecipientInfoFor(ret) != null)
      return this.privateKey;
    return null;
  }

  public PrivateKey getPrivateKey(X509Certificate cert) throws SecurityDeviceException
  {
    if (this.encryptionCertificates.isEmpty())
      return null;
    // Certificates are matched by comparing their SHA fingerprint strings. A certificate with the
    // same fingerprint as the stored one gets the key, and any other certificate gets null.
    String s1 = Util.toString(cert.getFingerprintSHA(), "");
    String s2 = Util.toString(this.encryptionCertificates.get(0).getFingerprintSHA(), "");
    return (s1.equals(s2)) ? this.privateKey : null;
  }

  public boolean unlock() throws SecurityDeviceException
  {
    return true;
  }

  public void lock()
  {
    // Both the key and the certificate list are replaced, so a later getPrivateKey call hits the
    // empty-list check and returns null.
    privateKey = null;
    this.encryptionCertificates = new Vector<X509Certificate>();
  }

  public boolean isLockable()
  {
    return true;
  }

  public boolean isInitialized()
  {
    return true;
  }

  /**
   * The timeout is ignored and the call goes to reset(), which does nothing on this device.
   */
  public void reset(int timeout) throws SecurityDeviceException
  {
    this.reset();
  }

  public byte[] xmlDecryptRsa(byte[] encrypted) throws SecurityDeviceException
  {
    return null;
  }

  public byte[] xmlDecryptRsa(RecipientInfo info, IssuerAndSerialNumber rid) throws SecurityDeviceException
  {
    return null;
  }

  public byte[] deriveSharedSecret(PublicKey receiverPK)
  {
    return null;
  }

  public String getType() {
    return null;
  }

  public ICertificateStoreConfiguration getConfiguration() {
    return null;
  }

  public void setConfiguration(ICertificateStoreConfiguration configuration) throws CertificateStoreException {
  }

  public boolean isMember(X509Certificate certificate) throws CertificateStoreException {
    return false;
  }

  public boolean isMember(IssuerAndSerialNumber issuer)
       throws CertificateStoreException {
    return false;
  }

  public Vector<X509Certificate> getCertificates(CertificateFilter filter)
      throws CertificateStoreException {
    return null;
  }

  public CertificateStoreProperties getCertificateProperties(X509Certificate certificate)
      throws CertificateStoreException {
    return null;
  }

  public CertificateStoreProperties getCertificateProperties(IssuerAndSerialNumber issuer)
      throws CertificateStoreException {
    return null;
  }
  
  public Vector<CertificateStoreProperties> getCertificateProperties(CertificateFilter filter)
      throws CertificateStoreException {
    return null;
  }

  public void writeCertificateStore(OutputStream out)
      throws CertificateStoreException {
  }
}
