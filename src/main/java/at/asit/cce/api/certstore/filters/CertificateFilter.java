/*
 * Decides, for one certificate and its store properties, whether a store query includes it.
 */
package at.asit.cce.api.certstore.filters;

import at.asit.cce.api.certstore.CertificateStoreProperties;

import iaik.x509.X509Certificate;

public interface CertificateFilter {
  boolean matches(X509Certificate certificate, CertificateStoreProperties properties);
}
