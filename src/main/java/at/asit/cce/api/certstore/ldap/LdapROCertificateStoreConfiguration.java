/*
 * Holds LDAP connection parameters keyed by host and port, and presents one group per entry to
 * certificate store code. Display state is a global expanded flag plus per-host flags. The
 * friendly name and category are plain stored values.
 */
package at.asit.cce.api.certstore.ldap;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.ICertificateStoreConfiguration;
import at.asit.cce.api.location.ILocation;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Groups are not stored. They are derived from the registered LDAP parameters, one
 * "/host port"-style path per entry, so the group mutators do nothing.
 */
public class LdapROCertificateStoreConfiguration implements ICertificateStoreConfiguration {
  /**
   * Hosts without an entry read as collapsed (false).
   */
  protected HashMap<String, Boolean> hostExpandedMapping = new HashMap<String, Boolean>();
  protected boolean expanded;
  protected String friendlyName;
  protected HashMap<String, LdapParameters> ldapParameters = new HashMap<String, LdapParameters>();
  protected String category;

  @Override
  public void addGroup(String host) {}

  @Override
  public void addGroups(HashSet<String> hosts) {}

  @Override
  public HashSet<String> getAllGroups() {
    // Rebuilt on every call, so it always reflects the current parameter map.
    HashSet<String> allGroups = new HashSet<String>();
    for (LdapParameters ldapParameter : ldapParameters.values()) {
      // For example, a host and port of "ldap.example 389" yields the group "/ldap.example 389".
      allGroups.add("/" + ldapParameter.getHostAndPort());
    }
    return allGroups;
  }

  @Override
  public ILocation getBaseLocation() {
    return null;
  }

  @Override
  public boolean getExpanded() {
    return this.expanded;
  }

  @Override
  public boolean getExpanded(String hostAndPort) {
    if (hostExpandedMapping.containsKey(hostAndPort)) {
      return hostExpandedMapping.get(hostAndPort);
    }
    return false;
  }

  @Override
  public String getFriendlyName() {
    return this.friendlyName;
  }

  @Override
  public boolean groupIsMember(String hostAndPort) {
    // Compares against the derived groups, so the argument needs the leading slash. With host and
    // port "h 389" registered, "/h 389" matches and "h 389" does not.
    return getAllGroups().contains(hostAndPort);
  }

  @Override
  public void removeAllGroups() {}

  @Override
  public void removeGroup(String host) {}

  @Override
  public void setBaseLocation(ILocation location) {}

  @Override
  public void setExpanded(boolean expanded) {
    this.expanded = expanded;
  }

  @Override
  public void setExpanded(String host, boolean expanded) {
    this.hostExpandedMapping.put(host, expanded);
  }

  @Override
  public void setFriendlyName(String friendlyName) {
    this.friendlyName = friendlyName;
  }

  public void addLdapParameters(LdapParameters ldapParameters)
      throws CertificateStoreException {
    // addGroup is a no-op here; the group appears only because the parameters are stored.
    // Parameters with an existing host and port replace the earlier entry, so each key yields one
    // group.
    addGroup("/" + ldapParameters.getHostAndPort());
    this.ldapParameters.put(ldapParameters.getHostAndPort(), ldapParameters);
  }

  public HashMap<String, LdapParameters> getLdapParameters() {
    // Returns the live map, so changes made through it alter the groups that getAllGroups reports.
    return this.ldapParameters;
  }

  @Override
  public String getCategory() {
    return this.category;
  }

  @Override
  public void setCategory(String category) {
    this.category = category;
  }
}
