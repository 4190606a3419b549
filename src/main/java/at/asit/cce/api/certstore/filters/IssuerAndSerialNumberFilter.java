/*
 * Accepts a certificate whose serial number equals that of a given issuer-and-serial pair and
 * whose issuer name text contains, or is contained in, the given issuer's text. Store properties
 * are ignored.
 */
package at.asit.cce.api.certstore.filters;

import at.asit.cce.api.certstore.CertificateStoreProperties;

import iaik.cms.IssuerAndSerialNumber;
import iaik.x509.X509Certificate;

public class IssuerAndSerialNumberFilter implements CertificateFilter {
  protected IssuerAndSerialNumber ias;

  public IssuerAndSerialNumberFilter(IssuerAndSerialNumber ias) {
    super();
    this.ias = ias;
  }

  @Override
  public boolean matches(X509Certificate certificate, CertificateStoreProperties properties) {
    IssuerAndSerialNumber certificateIAS = new IssuerAndSerialNumber(certificate);

    // Containment in either direction lets a shorter name match a longer one: with equal serials,
    // issuer text "CN=Root" matches "CN=Root,O=Example".
    if (certificateIAS.getSerialNumber().equals(ias.getSerialNumber())
        && (certificateIAS.getIssuer().toString().contains(ias.getIssuer().toString())
            || ias.getIssuer().toString().contains(certificateIAS.getIssuer().toString()))) {
      return true;
    }

    return false;
  }
}
