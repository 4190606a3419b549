/*
 * Accepts a certificate when its properties list a group equal to the configured one, or, with
 * children enabled, a group at or below it by path. If neither holds, it falls back to asking the
 * properties whether the configured group is a member.
 */
package at.asit.cce.api.certstore.filters;

import at.asit.cce.api.certstore.CertificateStoreProperties;

import iaik.x509.X509Certificate;

import java.util.HashSet;
import java.util.Iterator;

public class GroupCertificateFilter implements CertificateFilter {
  protected String group;
  protected boolean children;

  public GroupCertificateFilter(String group, boolean children) {
    this.group = group;
    this.children = children;
  }

  @Override
  public boolean matches(X509Certificate certificate, CertificateStoreProperties properties) {
    HashSet<String> groups = properties.getAllGroups();

    Iterator<String> i = groups.iterator();
    while (i.hasNext()) {
      // This local shadows the field, which is read as this.group.
      String group = i.next();
      if (!children) {
        if (this.group.equals(group)) {
          return true;
        }
      } else {
        if (isGroupOrChild(group, this.group)) {
          return true;
        }
      }
    }

    return properties.groupIsMember(this.group);
  }

  /**
   * Whether group is parent or lies below it. A prefix counts only up to a path separator, so "ca"
   * does not match "cabinet".
   */
  public static boolean isGroupOrChild(String group, String parent) {
    // For example, group "/ca/sub" with parent "/ca" passes because it starts with "/ca/". An
    // empty parent matches every group.
    return group.startsWith(parent) && (parent.equals("") || parent.endsWith("/")
        || group.startsWith(parent + "/"));
  }
}
