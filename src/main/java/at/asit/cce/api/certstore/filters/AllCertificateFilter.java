/*
 * A filter that accepts every certificate, ignoring both the certificate and its store properties.
 */
package at.asit.cce.api.certstore.filters;

import at.asit.cce.api.certstore.CertificateStoreProperties;

import iaik.x509.X509Certificate;

public class AllCertificateFilter implements CertificateFilter {
  @Override
  public boolean matches(X509Certificate certificate, CertificateStoreProperties properties) {
    return true;
  }
}
