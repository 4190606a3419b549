package at.asit.cce.api.certstore;

import at.asit.cce.gui.utils.CCEUtils;
import at.asit.cce.util.Utils;

import iaik.cms.IssuerAndSerialNumber;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * StandardCertificateStoreProperties.
 * 
 * Implementation of the CertificateStoreProperties Interface.
 */
public class StandardCertificateStoreProperties implements CertificateStoreProperties {
  
  /** The properties. */
  Properties properties;
  
  /**
   * Instantiates a new standard certificate store properties.
   */
  public StandardCertificateStoreProperties(  ) {
    // Starts empty. Getters then return their defaults: "NOTDEFINED" for the hash and issuer, 0
    // for the type, and no groups.
    properties = new Properties( );
  }

  /**
   * Instantiates a new standard certificate store properties.
   *
   * @param certificate the certificate
   * @param group the group
   */
  public StandardCertificateStoreProperties( X509Certificate certificate, String group ) {
    // An empty group becomes "/" before it is used both as the membership group and as the key for
    // the friendly name, so the two stay consistent.
    group = sanatizeGroup(group);
    properties = new Properties( );
    setCertificateHash( Util.toString( certificate.getFingerprintSHA(), "" ) );
    setCertificateIssuerAndSerial( new IssuerAndSerialNumber( certificate ) );
    addGroup( group );
    setFriendlyName( CCEUtils.getCN( certificate ), group );
    setType( 0 );
  }

  /**
   * Creates the group hash set.
   *
   * @return the hash set
   */
  protected HashSet<String> createGroupHashSet() {
    // The "group" property is a comma-separated list. StringTokenizer drops empty tokens, so
    // "a,,b" yields {a, b}. A group name containing a comma is split into two groups on read.
    String groupString = properties.getProperty(
        "group", "" );
    if( "".equals( groupString ) ) 
    	return new HashSet<String>();
    
    StringTokenizer st = new StringTokenizer( groupString, "," );
    HashSet<String> groups = new HashSet<String>(); 
    while( st.hasMoreTokens() ) {
      groups.add( st.nextToken() );
    }
    return groups;
  }

  /**
   * Gets the certificate hash.
   *
   * @return the certificate hash
   */
  @Override
  public String getCertificateHash() {
    return properties.getProperty( "CertificateHash", "NOTDEFINED" );
  }
  
  /**
   * Gets the certificate issuer and serial.
   *
   * @return the certificate issuer and serial
   */
  @Override
  public String getCertificateIssuerAndSerial() {
    return properties.getProperty( "IssuerAndSerial", "NOTDEFINED" );
  }
  
  /**
   * Read from.
   *
   * @param is the is
   * @throws CertificateStoreException the certificate store exception
   */
  @Override
  public void readFrom( InputStream is ) throws CertificateStoreException {
    // Existing entries are discarded before loading. If loading fails, the object keeps an empty
    // or partly loaded set, never the previous one.
    properties = new Properties( );
    try {
      properties.load(is);
    } catch (IOException e) {
      throw new CertificateStoreException("Cannot read properties file ", CertificateStoreException.PROPERTIES_IS_CORRUPT );
    }
  }
  
  /**
   * Gets the properties info.
   *
   * @return the properties info
   */
  @Override
  public String getPropertiesInfo(  ) {
    // Properties.store(OutputStream) writes escaped ASCII plus a timestamp comment line, so
    // decoding it as UTF-8 returns it unchanged. Write errors are ignored and yield the partial
    // text.
    ByteArrayOutputStream os = new ByteArrayOutputStream( );
    try {
      properties.store( os, "Certificate properties" );
    } catch( Exception ex ) {
    }
    return new String( os.toByteArray( ), Charset.forName("UTF-8") ); 
  }
  
  /**
   * Gets the friendly name.
   *
   * @param group the group
   * @return the friendly name
   */
  @SuppressWarnings("resource")
  @Override
  public String getFriendlyName( String group ) {
    group = sanatizeGroup(group);
    // "FriendlyName" holds comma-separated "group:name" entries, for example "/:Alice,Work:Bob".
    // Asking for group "" (sanitized to "/") returns "Alice". When the property is absent, the
    // hash is parsed instead. It contains no ':', so nothing matches and the hash is returned.
    String groupString = properties.getProperty( "FriendlyName", properties.getProperty( "CertificateHash", "NOTDEFINED" ) );
    Vector<String> groups = Utils.convertStringToStringArray(groupString, ",");
    Enumeration<String> groupEnum = groups.elements();
    while( groupEnum.hasMoreElements() ) {
       String groupAndFriendlyName = groupEnum.nextElement();
       String fn = extractFriendlyName( groupAndFriendlyName );
       String cg = extractGroup( groupAndFriendlyName );
       
       if( cg.equals( group ) ) 
         return fn;
    }
    return properties.getProperty( "CertificateHash", "NOTDEFINED" );
  }

  /**
   * Extract friendly name.
   *
   * @param groupAndFriendlyName the group and friendly name
   * @return the string
   */
  protected String extractFriendlyName(String groupAndFriendlyName) {
    // Only the second ':' token is returned, so "g:a:b" gives "a". Entries without a name give
    // "NOTDEFINED".
    @SuppressWarnings("resource")
    StringTokenizer st =new StringTokenizer( groupAndFriendlyName, ":" );
       
       if (st.countTokens() > 1) {
         st.nextToken();
         return st.nextToken();
       } else {
         return "NOTDEFINED";
       }
  }

  /**
   * Extract group.
   *
   * @param groupAndFriendlyName the group and friendly name
   * @return the string
   */
  protected String extractGroup(String groupAndFriendlyName) {
    @SuppressWarnings("resource")
    StringTokenizer st =new StringTokenizer( groupAndFriendlyName, ":" );
       
       // Entries with fewer than two ':' tokens, such as "name" or ":name", are reported under the
       // group "NOTDEFINED".
       if (st.countTokens() < 2) {
         return "NOTDEFINED";
       }
        
       return st.nextToken();
    }

  /**
   * Write to.
   *
   * @param os the os
   * @throws CertificateStoreException the certificate store exception
   */
  @Override
  public void writeTo( OutputStream os ) throws CertificateStoreException {
    try {
      properties.store(os, "Certificate properties");
    } catch (IOException e) {
      throw new CertificateStoreException("Cannot read properties file ", CertificateStoreException.PROPERTIES_IS_CORRUPT );
    }
  }

  /**
   * Adds the group.
   *
   * @param group the group
   */
  @Override
  public void addGroup(String group) {
    // Read-modify-write of the group list. Adding a group that is already present leaves the set
    // unchanged. Because the set is a HashSet, the stored order is not kept.
    group = sanatizeGroup( group );
    HashSet<String> groups = createGroupHashSet(  );
    groups.add( group );
    setGroup( groups );
  }

  /**
   * Sets the group.
   *
   * @param groups the new group
   */
  protected void setGroup(HashSet<String> groups) {
    // This is the only writer of the "group" property. The value must round-trip through
    // createGroupHashSet's comma split.
    properties.setProperty( "group", Utils.convertStringArrayToString( new Vector<String>(groups), "," ) );
  }

  /**
   * Sets the certificate hash.
   *
   * @param certHash the new certificate hash
   */
  @Override
  public void setCertificateHash(String certHash) {
    properties.setProperty("CertificateHash", certHash );
  }
  
  /**
   * Sets the certificate issuer and serial.
   *
   * @param issuerAndSerialNumber the new certificate issuer and serial
   */
  @Override
  public void setCertificateIssuerAndSerial(IssuerAndSerialNumber issuerAndSerialNumber) {
    properties.setProperty("IssuerAndSerial", issuerAndSerialNumber.toString() );
  }

  /**
   * Sets the certificate issuer and serial.
   *
   * @param issuerAndSerialNumber the new certificate issuer and serial
   */
  @Override
  public void setCertificateIssuerAndSerial(String issuerAndSerialNumber) {
    properties.setProperty("IssuerAndSerial", issuerAndSerialNumber );
  }
  
  
  /**
   * Sets the friendly name.
   *
   * @param friendlyName the friendly name
   * @param group the group
   */
  @SuppressWarnings("resource")
  @Override
  public void setFriendlyName(String friendlyName, String group) {
    group = sanatizeGroup(group);
    // Every entry for this group is rewritten, and one entry is appended if none exists. Entries
    // for other groups keep their order. A name containing ',' is split on read, and a ':' in it
    // truncates it.
    String groupString = properties.getProperty( "FriendlyName", "" );
    Vector<String> groups = new Vector<String>();
    if( groupString.length() > 0 ) {
      groups = Utils.convertStringToStringArray(groupString, ",");
    }
    Enumeration<String> groupEnum = groups.elements();
      Vector<String> newGroups = new Vector<String>();
      boolean match = false;
      while( groupEnum.hasMoreElements() ) {
        String groupAndFriendlyName = groupEnum.nextElement();
        String cg = extractGroup( groupAndFriendlyName );
  
        if( cg.equals( group ) ) { 
          String newFriendlyName = cg + ":" + friendlyName;
          newGroups.add(newFriendlyName);
          match = true;
        } else {
          newGroups.add(groupAndFriendlyName);
        }
      }
      // no entry for this group yet, so append one
      if( !match ) {
        newGroups.add(group + ":" + friendlyName);
      }

      String newGroupsString = Utils.convertStringArrayToString( newGroups, "," );
      properties.setProperty( "FriendlyName",newGroupsString );
  }
  
  /**
   * Removes the friendly name.
   *
   * @param group the group
   */
  @SuppressWarnings("resource")
  @Override
  public void removeFriendlyName(String group) {
    group = sanatizeGroup(group);
    String groupString = properties.getProperty( "FriendlyName", properties.getProperty( "CertificateHash", "NOTDEFINED" ) );
    Vector<String> groups = Utils.convertStringToStringArray(groupString, ",");
    Enumeration<String> groupEnum = groups.elements();
      Vector<String> newGroups = new Vector<String>(  );
      while( groupEnum.hasMoreElements() ) {
        String groupAndFriendlyName = groupEnum.nextElement();
        String cg = extractGroup( groupAndFriendlyName );
        if( !cg.equals( group ) ) { newGroups.add(groupAndFriendlyName); }
      }
      String newGroupsString = Utils.convertStringArrayToString(newGroups, ",");
      properties.setProperty( "FriendlyName",newGroupsString );
  }

  /**
   * Adds the groups.
   *
   * @param groups the groups
   */
  @Override
  public void addGroups(HashSet<String> groups) {
    // A null set adds nothing, but the group property is still rewritten.
    HashSet<String> groups2 = createGroupHashSet();
    HashSet<String> gp = new HashSet<String>();
    if( groups != null ) {
      for( String group: groups ) {
        gp.add( sanatizeGroup( group ) );
      }
    }
    groups2.addAll( gp );
    setGroup( groups2 );
  }

  /**
   * Gets the all groups.
   *
   * @return the all groups
   */
  @Override
  public HashSet<String> getAllGroups() {
    return createGroupHashSet();
  }

  /**
   * Group is member.
   *
   * @param group the group
   * @return true, if successful
   */
  @Override
  public boolean groupIsMember(String group) {
    group = sanatizeGroup(group);
    HashSet<String> groups = createGroupHashSet();
    return groups.contains(group);
  }

  /**
   * Removes the all groups.
   */
  @Override
  public void removeAllGroups() {
    setGroup(new HashSet<String>() );
  }

  /**
   * Replaces an empty group name with "/".
   *
   * @param group the group
   * @return the string
   */
  protected String sanatizeGroup(String group) {
    // Only the empty string is mapped, to the root group "/". Null passes through unchanged.
    String result = group;
    if( "".equals( group ) ) {
      result = "/";
    }
    return result;
  }

  /**
   * Removes the group.
   *
   * @param group the group
   */
  @Override
  public void removeGroup(String group) {
    group = sanatizeGroup(group);
    HashSet<String> groups = createGroupHashSet();
    groups.remove(group);
    setGroup(groups);
  }

  /**
   * Gets the type.
   *
   * @return the type
   */
  @Override
  public int getType() {
     // A stored "Type" that is not a decimal integer throws NumberFormatException.
     return new Integer( properties.getProperty( "Type", "0" ) );    
  }

  /**
   * Sets the type.
   *
   * @param type the new type
   */
  @Override
  public void setType(int type) {
    properties.setProperty( "Type", type + "" );
  }

  /**
   * Friendly names are copied only for groups in the group set. A group without a name receives
   * the hash as its name, because that is getFriendlyName's fallback.
   */
  @Override
  public CertificateStoreProperties clone() {
    CertificateStoreProperties p = new StandardCertificateStoreProperties( );
    p.addGroups( getAllGroups() );
    p.setCertificateHash( getCertificateHash() );
    Iterator<String> it = getAllGroups().iterator();
    p.setCertificateIssuerAndSerial( getCertificateIssuerAndSerial() );

    while( it.hasNext() ) {
      String group = it.next();
      p.setFriendlyName( getFriendlyName( group ), group );
    }
    
    return p;
  }
}
