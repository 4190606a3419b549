/*
 * Wraps a private key and its certificate chain, taken from PKCS#12 data or given directly, and
 * adds a mutable friendly name plus an identifier derived from the first certificate of the chain.
 */
package at.asit.cce.api.securitydevice.software;

import iaik.utils.KeyAndCertificate;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;

public class CCEKeyAndCertificate extends KeyAndCertificate
{
  protected String friendlyName;

  public CCEKeyAndCertificate(byte[] pkcs12) throws IOException
  {
    super(pkcs12);
  }

  public CCEKeyAndCertificate(InputStream pkcs12) throws IOException
  {
    super(pkcs12);
  }

  public CCEKeyAndCertificate(String pkcs12FileName) throws IOException
  {
    super(pkcs12FileName);
  }

  public CCEKeyAndCertificate(PrivateKey key, X509Certificate[] pkChain)
  {
    super(key, pkChain);
  }

  public String getFriendlyName()
  {
    return friendlyName;
  }

  public void setFriendlyName(String friendlyName)
  {
    this.friendlyName = friendlyName;
  }

  /**
   * The identifier is the SHA fingerprint of the chain's first certificate, turned into a string
   * with an empty separator. The chain must hold at least one certificate or indexing element 0
   * throws.
   */
  public String getId()
  {
    return Util.toString(getCertificateChain()[0].getFingerprintSHA(), "");
  }
}
