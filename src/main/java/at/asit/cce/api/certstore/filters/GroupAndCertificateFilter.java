/*
 * Accepts one specific certificate, and only while its store properties report membership in the
 * configured group.
 */
package at.asit.cce.api.certstore.filters;

import at.asit.cce.api.certstore.CertificateStoreProperties;

import iaik.utils.Util;
import iaik.x509.X509Certificate;

public class GroupAndCertificateFilter implements CertificateFilter {
  X509Certificate certificate;
  String group;

  public GroupAndCertificateFilter(X509Certificate certificate, String group) {
    this.certificate = certificate;
    this.group = group;
  }

  @Override
  public boolean matches(X509Certificate certificate, CertificateStoreProperties properties) {
    // The field holds the reference certificate and the parameter holds the candidate. Both SHA
    // fingerprints are rendered with Util.toString and compared as strings, so two distinct
    // objects for the same certificate still match.
    String s1 = Util.toString(this.certificate.getFingerprintSHA(), "");
    String s2 = Util.toString(certificate.getFingerprintSHA(), "");

    if (s1.equals(s2) && properties.groupIsMember(group)) {
      return true;
    }

    return false;
  }
}
