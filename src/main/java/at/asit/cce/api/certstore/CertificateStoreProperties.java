package at.asit.cce.api.certstore;

import iaik.cms.IssuerAndSerialNumber;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;

/**
 * The Interface CertificateStoreProperties.
 * 
 * Interface that provide functionality for the management of Certificate
 * properties
 */
public interface CertificateStoreProperties {
  
  /**
   * Gets the certificate hash.
   *
   * @return the certificate hash
   */
  public String getCertificateHash(  );

  /**
   * Sets the certificate hash.
   *
   * @param certHash the new certificate hash
   */
  public void setCertificateHash(String certHash);

  /**
   * Gets the certificate issuer and serial.
   *
   * @return the certificate issuer and serial
   */
  public String getCertificateIssuerAndSerial(  );

  /**
   * Sets the certificate issuer and serial.
   *
   * @param issuerAndSerialNumber the new certificate issuer and serial
   */
  public void setCertificateIssuerAndSerial( IssuerAndSerialNumber issuerAndSerialNumber );

  /**
   * Stores an issuer-and-serial value that is already text, in the form returned by
   * getCertificateIssuerAndSerial. This lets one property set be copied into another without
   * rebuilding an IssuerAndSerialNumber, which clone in StandardCertificateStoreProperties relies
   * on. In that class the IssuerAndSerialNumber overload stores the object's toString() under the
   * same key, so both overloads fill one text property.
   */
  public void setCertificateIssuerAndSerial( String issuerAndSerialNumber );

  /**
   * Gets the friendly name.
   *
   * @param group the group
   * @return the friendly name
   */
  public String getFriendlyName( String group );

  /**
   * Sets the friendly name.
   *
   * @param friendlyName the friendly name
   * @param group the group
   */
  public void setFriendlyName(String friendlyName, String group);

  /**
   * Removes the friendly name.
   *
   * @param group the group
   */
  public void removeFriendlyName(String group);
  
  /**
   * Gets the type.
   *
   * @return the type
   */
  public int getType();

  /**
   * Sets the type.
   *
   * @param type the new type
   */
  public void setType(int type);

  /**
   * Gets the all groups.
   *
   * @return the all groups
   */
  public HashSet<String> getAllGroups();

  /**
   * Adds the group.
   *
   * @param group the group
   */
  public void addGroup(String group);

  /**
   * Adds the groups.
   *
   * @param groups the groups
   */
  public void addGroups(HashSet<String> groups);

  /**
   * Removes the group.
   *
   * @param group the group
   */
  public void removeGroup(String group);

  /**
   * Removes the all groups.
   */
  public void removeAllGroups();

  /**
   * Group is member.
   *
   * @param group the group
   * @return true, if successful
   */
  public boolean groupIsMember(String group);
  
  /**
   * Gets the properties info.
   *
   * @return the properties info
   */
  public String getPropertiesInfo(  );
  
  /**
   * Clone.
   *
   * @return the certificate store properties
   */
  public CertificateStoreProperties clone(  );
  
  /*
   * I/O Operations
   */
  
  /**
   * Read from.
   *
   * @param is the is
   * @throws CertificateStoreException the certificate store exception
   */
  public void readFrom( InputStream is ) throws CertificateStoreException;

  /**
   * Write to.
   *
   * @param os the os
   * @throws CertificateStoreException the certificate store exception
   */
  public void writeTo( OutputStream os ) throws CertificateStoreException;

}
