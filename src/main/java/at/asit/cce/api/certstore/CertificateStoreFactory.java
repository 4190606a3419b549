package at.asit.cce.api.certstore;

import at.asit.cce.api.certstore.ldap.LdapROCertificateStore;
import at.asit.cce.api.certstore.ldap.LdapROCertificateStoreConfiguration;
import at.asit.cce.api.certstore.pkicertstore.PKICertStore;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLCertificateStoreConfiguration;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLDirectoryROCertificateStore;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLDirectoryRWCertificateStore;
import at.asit.cce.api.securitydevice.mocca.APDUCitizenCard;
import at.asit.cce.api.securitydevice.mocca.SimpleROCertStoreConfiguration;
import at.asit.cce.api.securitydevice.software.SoftwareKeyStore;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The Class CertificateStoreFactory.
 * 
 * Provides elements for the creation of CertStores
 */
public class CertificateStoreFactory {

  /** The Constant XMLDIRECTORY_RO_CERTSTORE. */
  public static final String XMLDIRECTORY_RO_CERTSTORE = XMLDirectoryROCertificateStore.class.getSimpleName();
  
  /** The Constant XMLDIRECTORY_RW_CERTSTORE. */
  public static final String XMLDIRECTORY_RW_CERTSTORE = XMLDirectoryRWCertificateStore.class.getSimpleName();
  
  /** The Constant SMCC_RO_CERTSTORE. */
  public static final String SMCC_RO_CERTSTORE         = APDUCitizenCard.class.getSimpleName();
  
  /** The Constant SOFTWARE_RO_CERTSTORE. */
  public static final String SOFTWARE_RO_CERTSTORE     = SoftwareKeyStore.class.getSimpleName();
  
  /** The Constant LDAP_RO_CERTSTORE. */
  public static final String LDAP_RO_CERTSTORE        =   LdapROCertificateStore.class.getSimpleName();
  
  /** The Constant PKI_RW_CERTSTORE. */
  public static final String PKI_RW_CERTSTORE        =   PKICertStore.class.getSimpleName();

  /** RO Certstores */
  private static HashSet<String> roCertStoretypes = new HashSet<>(Arrays.asList(new String[] {XMLDIRECTORY_RO_CERTSTORE,  SMCC_RO_CERTSTORE, SOFTWARE_RO_CERTSTORE, LDAP_RO_CERTSTORE}));
  
  /** RW Certstores */
  private static HashSet<String> rwCertStoretypes = new HashSet<>(Arrays.asList(new String[] {XMLDIRECTORY_RW_CERTSTORE, PKI_RW_CERTSTORE}));
  
  /** The instance. */
  private static CertificateStoreFactory  instance = null;

  /***
   * Instantiates a new certificate store factory.
   */
  protected CertificateStoreFactory() {
  }

  /**
   * Gets the rO certificate store.
   *
   * @param type the type
   * @return the rO certificate store
   * @throws CertificateStoreException the certificate store exception
   */
  public ROCertStore getROCertificateStore( String type ) throws CertificateStoreException
  {
    // Type names are the simple class names of the store classes, so renaming a class changes the
    // accepted string. A null or unknown type fails here with IllegalArgumentException, because
    // HashSet.contains(null) is false.
    if( !roCertStoretypes.contains(type) )
      throw new IllegalArgumentException( "Type " + type + "not defined." ); 
    
    // Each call returns a new, unconfigured store. The caller must apply a configuration before
    // use.
    if ( XMLDIRECTORY_RO_CERTSTORE.equals( type ) ) {
      return new XMLDirectoryROCertificateStore(  );
    } else
    if ( SMCC_RO_CERTSTORE.equals( type ) ) {
      return new APDUCitizenCard(  );
    } else 
    if ( SOFTWARE_RO_CERTSTORE.equals( type ) ) {
      return new SoftwareKeyStore(  );
    } else
    if ( LDAP_RO_CERTSTORE.equals( type ) ) {
      return new LdapROCertificateStore(  );
    } else {
      return null;
    }
  }

  /**
   * Gets the rW certificate store.
   *
   * @param type the type
   * @return the rW certificate store
   * @throws CertificateStoreException the certificate store exception
   */
  public RWCertStore getRWCertificateStore( String type ) throws CertificateStoreException
  {
    // Read-only type names are rejected here, so a read-only store is never handed out through the
    // writable interface.
    if( !rwCertStoretypes.contains(type) ) {
      throw new IllegalArgumentException( "Type " + type + "not defined." ); 
    }
    
    if ( XMLDIRECTORY_RW_CERTSTORE.equals( type ) ) {
      return new XMLDirectoryRWCertificateStore(  );
    }
    if ( PKI_RW_CERTSTORE.equals( type ) ) {
      return new PKICertStore(  );
    }
    return null;
  }

  /**
   * Gets the certificate store properties.
   *
   * @param type the type
   * @return the certificate store properties
   */  
  public CertificateStoreProperties getCertificateStoreProperties( String type ) {
    // Every known type, read-only or writable, gets the same properties implementation.
    if( !roCertStoretypes.contains(type) && !rwCertStoretypes.contains(type) ) {
      throw new IllegalArgumentException( "Type " + type + "not defined." ); 
    }
    return new StandardCertificateStoreProperties(  );
  }

  /**
   * Gets the certificate store configuration.
   *
   * @param type the type
   * @return the certificate store configuration
   */  
  public ICertificateStoreConfiguration getCertificateStoreConfiguration( String type ) {
    if( !roCertStoretypes.contains(type) && !rwCertStoretypes.contains(type) ) {
      throw new IllegalArgumentException( "Type " + type + "not defined." ); 
    }
    // The read-only and writable XML directory stores share one configuration class, so a
    // configuration can be built once for either.
    if ( XMLDIRECTORY_RO_CERTSTORE.equals( type ) 
      || XMLDIRECTORY_RW_CERTSTORE.equals( type ) ) {
      return new XMLCertificateStoreConfiguration(  );
    }
    // The card and software key stores share the simple configuration.
    if ( SMCC_RO_CERTSTORE.equals( type )    
      || SOFTWARE_RO_CERTSTORE.equals( type ) ) {
      return new SimpleROCertStoreConfiguration(  );
    } else
    if ( LDAP_RO_CERTSTORE.equals( type ) ) {
      return new LdapROCertificateStoreConfiguration(  );
    } else
    if ( PKI_RW_CERTSTORE.equals( type ) ) {
      return new SimpleROCertStoreConfiguration(  );
    } else {
      return null;
    }
  }

  /***
   * Gets the single instance of CertificateStoreFactory.
   *
   * @return single instance of CertificateStoreFactory
   */
  public static CertificateStoreFactory getInstance() {
    // The null check and the assignment happen under the class lock, so concurrent first calls
    // still create only one factory. The field is assigned only here and never reset, so returning
    // it after the lock is released is consistent.
    synchronized (CertificateStoreFactory.class) {
      if (instance == null) {
        instance = new CertificateStoreFactory(  );
      }
    }
    return instance;
  }
}
