/*
 * Accepts certificates whose store properties give, for the configured group, a friendly name
 * exactly equal to the configured one. The certificate itself is never inspected, and the
 * comparison is case-sensitive.
 */
package at.asit.cce.api.certstore.filters;

import at.asit.cce.api.certstore.CertificateStoreProperties;

import iaik.x509.X509Certificate;

public class FriendlyNameFilter implements CertificateFilter {
  String friendlyName;
  String group;

  public FriendlyNameFilter(String friendlyName, String group) {
    super();
    this.friendlyName = friendlyName;
    this.group = group;
  }

  @Override
  public boolean matches(X509Certificate certificate, CertificateStoreProperties properties) {
    if (properties.getFriendlyName(group).equals(friendlyName)) {
      return true;
    }
    return false;
  }
}
