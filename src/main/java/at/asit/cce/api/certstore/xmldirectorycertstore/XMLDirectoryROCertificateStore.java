package at.asit.cce.api.certstore.xmldirectorycertstore;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.CertificateStoreProperties;
import at.asit.cce.api.certstore.ICertificateStoreConfiguration;
import at.asit.cce.api.certstore.ROCertStore;
import at.asit.cce.api.certstore.StandardCertificateStoreProperties;
import at.asit.cce.api.certstore.filters.CertificateFilter;
import at.asit.cce.api.location.ILocation;

import com.sun.org.apache.xpath.internal.XPathAPI;

import iaik.cms.IssuerAndSerialNumber;
import iaik.security.provider.IAIK;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * XML directory based read-only certstore
 * 
 * The read-only certstore loads all certificates stored in one or several XMLCertificateStore (and XMLDelegatingCertstore) instances into memory
 */
public class XMLDirectoryROCertificateStore
  implements ROCertStore
{
  
  /**
   * Logggers instance that is used during the runtime of this instance
   */
  protected Logger logger;
  
  /**
   * This data structure contains name to certificateset mapping information
   * The key "group1/subgroup1" contains a set with all certificates which are stored in this group
   */
  protected Hashtable<String, HashSet<X509Certificate> > groupInformation;

  /**
   * This data structure contains issuerandserial to element mappings
   * The key IassuerAndSerial of a certificate contains its corresponding XML element
   */
  protected Hashtable<IssuerAndSerialNumber, Element>   certificateElements;
  
  protected XMLCertificateStoreConfiguration storeConfiguration;

  protected DocumentBuilder builder;
  
  protected Document certificateStoreDocument;
  
  protected int type;
  
  /**
   * Constructor
   * 
   * @throws CertificateStoreException
   */
  public XMLDirectoryROCertificateStore()
    throws CertificateStoreException
  {
    // Register IAIK security providers
    IAIK.addAsProvider();

    logger             = Logger.getLogger(this.getClass().getName());
    certificateElements = new Hashtable<IssuerAndSerialNumber, Element>();
    groupInformation    = new Hashtable<String, HashSet<X509Certificate> >();
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    
    // Type stays 0 until setConfiguration receives a base location.
    type = 0;
    
    try {
      factory.setNamespaceAware(true);
      // Parsed stores are validated against CertificateStore.xsd, which is loaded from the same
      // package as this class.
      factory.setValidating(true);
      factory.setIgnoringElementContentWhitespace(true);
      factory.setExpandEntityReferences(false); 
      // do not resolve external entities from parsed stores
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage",
                           "http://www.w3.org/2001/XMLSchema");
      factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaSource",
                           new BufferedInputStream(getClass().getResourceAsStream("CertificateStore.xsd")));
      // This keeps the text in the DOM as written, rather than the schema-normalized value.
      factory.setAttribute("http://apache.org/xml/features/validation/schema/normalized-value", Boolean.FALSE);
      builder = factory.newDocumentBuilder();
    } catch (ParserConfigurationException e) {
      logger.info("Cannot initialize document factory...", e);
      throw new CertificateStoreException("Cannot initialize document factory...");
    }
    
    // An empty skeleton exists from the start, so setConfiguration and writeCertificateStore
    // always have a document to use.
    initCertStore();
  }

  /**
   * Get single node based on XPath
   * 
   * @param  xpathExpression
   * @return Element matching this xpath expression
   */
  protected Node getSingleNode(String xpathExpression)
  {
    try {
      // XPath errors are only logged. Callers receive null, not an exception.
      return XPathAPI.selectSingleNode(certificateStoreDocument, xpathExpression);
    } catch (TransformerException e) {
      logger.info("Cannot get node list for: " + xpathExpression, e);
    }
    return null;
  }

  /**
   * Get list of nodes based on XPath
   * 
   * @param  xpathExpression
   * @return Element matching this xpath expression
   */
  protected NodeList getNodeList(String xpathExpression)
  {
    try {
      // XPath errors are only logged. Callers receive null, not an exception.
      return XPathAPI.selectNodeList(certificateStoreDocument, xpathExpression);
    } catch (TransformerException e) {
      logger.info("Cannot get node list for: " + xpathExpression, e);
    }
    return null;
  }
  
  /**
   * Get CertificateStoreProperties object based on specific X509Certificate XMLElement
   * 
   * @param element XMLElement containing X509Certificate
   * @return Properties
   */
  protected StandardCertificateStoreProperties getProperties(Element element)
  {
    StandardCertificateStoreProperties properties = new StandardCertificateStoreProperties();

    // The hash below is computed from the certificate's SHA fingerprint; it is not read from the
    // ID element.
    X509Certificate   x509Certificate       = getX509Certificate(element);
    IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber(x509Certificate);

    Text type                   = getTypeText(element);
            
    properties.setCertificateHash(Util.toString(x509Certificate.getFingerprintSHA(), ""));
    // The Type text must be a decimal integer, or new Integer throws NumberFormatException.
    properties.setType(new Integer(type.getData()));
    properties.setCertificateIssuerAndSerial(issuerAndSerialNumber);
      
    // getElementsByTagName searches all descendants, so every Group under this certificate's
    // GroupInformation is found.
    NodeList groups = element.getElementsByTagName("Group");
    for (int i = 0; i < groups.getLength(); i++) {
      Element     groupElement     = (Element) groups.item(i);
      Element     groupNameElement = (Element) groupElement.getElementsByTagName("GroupName").item(0);
      Text        groupNameText    = (Text) groupNameElement.getFirstChild();
            
      properties.addGroup(groupNameText.getData());

      Element     friendlyNameElement = (Element) groupElement.getElementsByTagName("FriendlyName").item(0);
      Text        friendlyNameText    = (Text) friendlyNameElement.getFirstChild();
            
      // Friendly names are kept per group, so one certificate can have a different name in each
      // group.
      properties.setFriendlyName(friendlyNameText.getData(), groupNameText.getData());
    }
    return properties;
  }

  /**
   * Get X509CertificateElement based on certifcate and Properties
   * 
   * @param properties
   * @param x509Certificate
   * @return A full X509Certificate XMLElement containing all group information etc;
   */
  protected Element getX509CertificateElement(CertificateStoreProperties properties, X509Certificate x509Certificate)
  {
    // The element is created in this document but not inserted. The caller must append it. A null
    // return means the certificate could not be encoded.
    Element         x509CertificateElement = certificateStoreDocument.createElement("X509Certificate");
        
    /* <ID></ID> */
    Element         idElement            = certificateStoreDocument.createElement("ID");
    Text            idText               = certificateStoreDocument.createTextNode(properties.getCertificateHash());
    idElement.appendChild(idText);
    x509CertificateElement.appendChild(idElement);

    /* <Type></Type> */          
    Element         typeElement          = certificateStoreDocument.createElement("Type");
    Text            typeText             = certificateStoreDocument.createTextNode(properties.getType() + "");
    typeElement.appendChild(typeText);
    x509CertificateElement.appendChild(typeElement);

    /* <EncodedX509Certificate></EncodedX509Certificate> */               
    Element          encodedCertificate  = certificateStoreDocument.createElement("EncodedX509Certificate");
    Text             encodedCertText;
    try {
      // Base64 output is ASCII, so decoding it as UTF-8 keeps it unchanged.
      encodedCertText = certificateStoreDocument.createTextNode(new String(Util.Base64Encode(x509Certificate.getEncoded()), Charset.forName("UTF-8")));
    } catch (CertificateEncodingException e) {
      logger.info("Cannot encode certifiate", e);
      return null;
    }
    encodedCertificate.appendChild(encodedCertText);
    x509CertificateElement.appendChild(encodedCertificate);
    
    /* <GroupInformation></GroupInformation>> */
    Element          groupInformationElement = certificateStoreDocument.createElement("GroupInformation");
    x509CertificateElement.appendChild(groupInformationElement);

    HashSet<String> groups = properties.getAllGroups();
    Iterator<String> groupIterator = groups.iterator();
            
    while (groupIterator.hasNext()) {
      String rawgroup = groupIterator.next();
                
      /* <Group></Group>> */
      Element         groupElement         = certificateStoreDocument.createElement("Group");
      groupInformationElement.appendChild(groupElement);
            
      /* <GroupName></GroupName>> */
      Element         groupNameElement     = certificateStoreDocument.createElement("GroupName");
      groupElement.appendChild(groupNameElement);
      Text            groupNameText        = certificateStoreDocument.createTextNode(rawgroup);
      groupNameElement.appendChild(groupNameText);
                      
      /* <FriendlyName></FriendlyName>> */
      Element         friendlyNameElement  = certificateStoreDocument.createElement("FriendlyName");
      groupElement.appendChild(friendlyNameElement);
      Text            friendlyNameText     = certificateStoreDocument.createTextNode(properties.getFriendlyName(rawgroup));
      friendlyNameElement.appendChild(friendlyNameText);
    }
    return x509CertificateElement;
  }

  /**
   * This method retrieves a X509Certificate object from a XMLElement
   * @param element
   * @return X509Certificate
   */
  protected X509Certificate getX509Certificate(Element element)
  {
    /* get EncodedX509Certificate */
    Element         encodedX509CertificateElement = (Element) element.getElementsByTagName("EncodedX509Certificate").item(0);
    // An empty EncodedX509Certificate element has no child, so null is returned and no parse is
    // attempted.
    Text            x509CertificateText          = (Text)    encodedX509CertificateElement.getFirstChild();
    if (x509CertificateText != null) {
      return getX509Certificate(x509CertificateText);
    }
    return null;
  }

  /**
   * Get X509Certificate representation from DOM element
   * @param text the DOM element containing the X509Certificate information
   * @return iaik.x509.X509Certificate
   */
  protected X509Certificate getX509Certificate(Text text)
  {
    String encodedCert = text.getData();
    X509Certificate      cert;
    try {
      // The Base64 text is handed over as raw bytes in the platform charset. On failure the text
      // is logged and null is returned.
      cert = new X509Certificate(encodedCert.getBytes());
      return cert;
    } catch (CertificateException e) {
      logger.info("Cannot parse certificate " + encodedCert);
    }
    return null;
  }

  /**
   * Get certificate text from certificate element
   * @param element
   * @return the base64 encoded certificate as text
   */
  protected Text getX509CertificateText(Element element)
  {
    Element encodedCertificateElement = (Element) element.getElementsByTagName("EncodedX509Certificate").item(0);
    return (Text) encodedCertificateElement.getFirstChild();
  }

  /**
   * Get the ID text of a X509CertificateElement
   * @param element
   * @return ID text of an element
   */
  protected Text getIDText(Element element)
  {
    Element encodedIDElement = (Element) element.getElementsByTagName("ID").item(0);
    return (Text) encodedIDElement.getFirstChild();
  }

  /**
   * Get the type of a X509CertificateElement
   * @param element The specific X509CertificateElement
   * @return Type of a X509CertificateElement
   */
  protected Text getTypeText(Element element)
  {
    Element encodedTypeElement = (Element) element.getElementsByTagName("Type").item(0);
    return (Text) encodedTypeElement.getFirstChild();
  }

  /**
   * Load all certifcates from an XML certstore stream, mounting its groups
   * below the given base group.
   * @param stream the stream containing the XML certstore
   * @param baseGroup the baseGroup this store should be mounted to
   * @throws CertificateStoreException
   */
  protected void loadCertStore(InputStream stream, String baseGroup)
    throws CertificateStoreException
  {
    // A null stream resets the document to the empty skeleton. The cached maps are left as they
    // are.
    if (stream == null) {
      initCertStore();
      this.storeConfiguration.setConfigurationElement(certificateStoreDocument);
      return;
    }

    try {
      // Parsing replaces the whole document, but certificateElements and groupInformation are
      // never cleared here, so entries from earlier loads stay. An entry with the same issuer and
      // serial is overwritten by the newer element.
      certificateStoreDocument = builder.parse(stream);
      /* change foreign group stores to prepare for mounting
       * and change the groups according to the grouplocation
       * 
       * The logic behind this is rather simple: We check which groups
       * are defined in the the stores GroupInformation database for example
       * we read group1, group2/group3 and the base group is "my/group/"
       * we rewrite all groups to have a new base group, so the new groups
       * are my/group/group1, my/group/group2/group3
       */
      Text groupSeperatorText = (Text) certificateStoreDocument.getElementsByTagName("GroupSeperator").item(0).getFirstChild();
      // The separator comes from the parsed store's own configuration.
      baseGroup = at.asit.cce.api.util.Util.checkBaseGroup(baseGroup, groupSeperatorText.getData());
      // rewrite group information to create a new tree
      Element     groupInformationElement = (Element) certificateStoreDocument.getElementsByTagName("GroupInformation").item(0);
      NodeList    groupNameNodeList       = groupInformationElement.getElementsByTagName("Group");
      for (int i = 0; i < groupNameNodeList.getLength(); i++) {
        Element  groupElement     = (Element) groupNameNodeList.item(i);
        Element  groupNameElement = (Element) groupElement.getElementsByTagName("GroupName").item(0);
        Text     groupNameText    = (Text) groupNameElement.getFirstChild();
        String   groupNameString  = groupNameText.getData();
        // Marker group entries are dropped from the store's group list instead of being prefixed,
        // because their certificates are moved to the base group below.
        if ("Transfer?Certificate?".equals(groupNameString)) {
          groupInformationElement.removeChild(groupElement);
          // the node list is live, so the next group moved to index i
          i--;
        }
        else {
          if (baseGroup.equals("")) {
            groupNameText.setData(groupNameString);
          }
          else {
            // Names are joined with a literal "/", not with the store's GroupSeperator. With base
            // group "my/group", "group2/group3" becomes "my/group/group2/group3".
            groupNameText.setData(baseGroup + "/" + groupNameString);
          }
        }
      }
      // This rewrite runs before the certificates are indexed, so the cached properties and group
      // sets already carry the mounted group names.
      NodeList       certificateNodeList = certificateStoreDocument.getElementsByTagName("X509Certificate");
      for (int i = 0; i < certificateNodeList.getLength(); i++) {
        Element     x509CertificateElement = (Element) certificateNodeList.item(i);
        NodeList    groupNodeList          = x509CertificateElement.getElementsByTagName("Group");
        for (int j = 0; j < groupNodeList.getLength(); j++) {
          Element  groupElement = (Element) groupNodeList.item(j);

          Element  groupNameElement  = (Element) groupElement.getElementsByTagName("GroupName").item(0);
          Text     groupNameText     = (Text) groupNameElement.getFirstChild();
          String   groupNameString   = groupNameText.getData();

          // Certificates tagged with this marker group are moved into the base group itself, or
          // into "Added Certificates" when the base group is empty. For example, with base group
          // "my/group" the name becomes "my/group".
          if ("Transfer?Certificate?".equals(groupNameString)) {
            if ("".equals(baseGroup)) {
              groupNameText.setData("Added Certificates");
            }
            else {
              groupNameText.setData(baseGroup);
            }
          }
          else {
            if (baseGroup.equals("")) {
              groupNameText.setData(groupNameString);
            }
            else {
              groupNameText.setData(baseGroup + "/" + groupNameString);
            }
          }
        }
      }
    } catch (SAXException e) {
      throw new CertificateStoreException("Cannot parse XML Stream", e);
    } catch (IOException e) {
      logger.info("IO error while parsing XML Stream", e);
      throw new CertificateStoreException("IO error while parsing XML Stream", e);
    }

    // The configuration must point at the new document before addGroupsFromConfiguration, which
    // reads its groups from storeConfiguration. storeConfiguration is therefore required here, so
    // setConfiguration must come before parseFrom.
    this.storeConfiguration.setConfigurationElement(certificateStoreDocument);
        
    logger.debug("Caching groups from configuration");

    // Groups from the configuration are registered even when no certificate is in them, so empty
    // groups still appear.
    addGroupsFromConfiguration();

    /*
     * Select all X509Certificate elements below the certstore root
     */
    NodeList certificateNodeList = getNodeList("/certStore:XMLCertificateStore/X509Certificate");

    /*
     * for each X509Certificate
     *   get X509Certificate object and Properties object
     *   store IssuerAndSerial->Element mapping
     *   add all groups in groupinformation data structure
     */
    for (int i = 0; i < certificateNodeList.getLength(); i++) {
      Element x509CertificateElement = (Element) certificateNodeList.item(i);
      X509Certificate x509Certificate = getX509Certificate(x509CertificateElement);
      if (x509Certificate == null) {
        continue;
      }
      StandardCertificateStoreProperties  properties       = getProperties(x509CertificateElement);
      logger.debug("Adding certificate with fingerprint: " + Util.toString(x509Certificate.getFingerprintSHA(), ""));
      IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber(x509Certificate);
      // When the same issuer and serial appears again, the later element wins in this map.
      certificateElements.put(issuerAndSerialNumber, x509CertificateElement);
      this.addGroup(properties, x509Certificate);
    }
  }

  protected void initCertStore()
  {
    certificateStoreDocument = builder.newDocument();

    // The root carries the namespace and the certStore prefix. Its children are created without a
    // namespace.
    Element xmlCertificateStore = certificateStoreDocument.createElementNS("http://www.a-sit.at/2006/12/09/XMLCertificateStore", "certStore:XMLCertificateStore");
    certificateStoreDocument.appendChild(xmlCertificateStore);

    Element certificateStoreConfiguration = certificateStoreDocument.createElement("CertificateStoreConfiguration");
    xmlCertificateStore.appendChild(certificateStoreConfiguration);
        
    /* <FriendlyName></FriendlyName> etc... */
    Node friendlyNameNode = certificateStoreDocument.createElement("FriendlyName");
    certificateStoreConfiguration.appendChild(friendlyNameNode);
    Text friendlyNameText = certificateStoreDocument.createTextNode("XML based certificate store");
    friendlyNameNode.appendChild(friendlyNameText);
        
    Node groupSeperatorNode = certificateStoreDocument.createElement("GroupSeperator");
    certificateStoreConfiguration.appendChild(groupSeperatorNode);
    // "/" is the default separator for stores built here.
    Text groupSeperatorText = certificateStoreDocument.createTextNode("/");
    groupSeperatorNode.appendChild(groupSeperatorText);
        
    Node expandedNode = certificateStoreDocument.createElement("Expanded");
    certificateStoreConfiguration.appendChild(expandedNode);
    Text expandedText = certificateStoreDocument.createTextNode("true");
    expandedNode.appendChild(expandedText);
        
    // GroupInformation starts empty. Groups appear only after a store is loaded.
    Node groupInformation = certificateStoreDocument.createElement("GroupInformation");
    certificateStoreConfiguration.appendChild(groupInformation);
  }

  /**
   * Update groupInformation with new group entry for certificate data
   * @param properties
   */
  protected void addGroup(CertificateStoreProperties properties, X509Certificate certificate)
  {
    /*
     * for each group associated to the current certificate
     *   check if group already exists
     *     add certificate to its set
     *   else
     *     create new entry in group map
     */
    HashSet<String> groups = properties.getAllGroups();
    // A certificate in several groups is added to each group's set.
    Iterator<String> groupIterator = groups.iterator();

    while (groupIterator.hasNext()) {
      String group = groupIterator.next();
      if (groupInformation.containsKey(group)) {
        groupInformation.get(group).add(certificate);
      }
      else {
        HashSet<X509Certificate> hashSet = new HashSet<X509Certificate>();
        hashSet.add(certificate);
        groupInformation.put(group, hashSet);
      }
    }
  }

  /**
   * This method adds all groups from a configuration to the directory based
   * read-only certstore data structure for groups
   */
  protected void addGroupsFromConfiguration()
  {
    HashSet<String> groups         = storeConfiguration.getAllGroups();
    Iterator<String> iterator       = groups.iterator();

    while (iterator.hasNext()) {
      String rawgroup = iterator.next();
      // Existing sets are kept, so certificates already added to a group are not lost.
      if (!groupInformation.containsKey(rawgroup)) {
        HashSet<X509Certificate> hashSet = new HashSet<X509Certificate>();
        groupInformation.put(rawgroup, hashSet);
      }
    }
  }
  
  /**
   * Get a X509Certificate object for a specific issuer and serial number
   */
  @Override
  public X509Certificate getCertificate(IssuerAndSerialNumber issuerandserial)
    throws CertificateStoreException
  {
    logger.debug("Get certificate with issuerandserial: " + issuerandserial.toString());
        
    Element x509Certificate = certificateElements.get(issuerandserial);
        
    if (x509Certificate == null) {
      return null;
    }
    return getX509Certificate(x509Certificate);
  }

  /**
   * Get properties object for a specific certificate
   */
  @Override
  public CertificateStoreProperties getCertificateProperties(X509Certificate certificate)
    throws CertificateStoreException
  {
    logger.debug("Get certificate properties for certificate: " + certificate.toString());
    IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber(certificate);

    Element x509Certificate = certificateElements.get(issuerAndSerialNumber);

    if (x509Certificate == null) {
      return null;
    }
    return getProperties(x509Certificate);
  }

  /**
   * Get properties object for a specific issuer and serial number
   */
  @Override
  public CertificateStoreProperties getCertificateProperties(IssuerAndSerialNumber issuerandserial)
    throws CertificateStoreException
  {
    logger.debug("Get certificate properties for issuerandserial: " + issuerandserial.toString());
    Element x509Certificate = certificateElements.get(issuerandserial);

    if (x509Certificate == null) {
      return null;
    }
    return getProperties(x509Certificate);
  }
  
  /**
   * Get list of properties objects matching the certificate filter
   */
  @Override
  public Vector<CertificateStoreProperties> getCertificateProperties(CertificateFilter certificateFilter)
    throws CertificateStoreException
  {
    logger.debug("Get certificate properties array for filter: ");
    // Hashtable enumeration order is unspecified, so the result order can differ between calls.
    Enumeration<IssuerAndSerialNumber> keys = certificateElements.keys();
    Vector<CertificateStoreProperties> properties = new Vector<CertificateStoreProperties>();
        
    while(keys.hasMoreElements()) {
      IssuerAndSerialNumber key    = keys.nextElement();
      Element x509CertificateElement = certificateElements.get(key);
      StandardCertificateStoreProperties tempProperties = getProperties(x509CertificateElement);

      if (certificateFilter.matches(getX509Certificate(x509CertificateElement), tempProperties)) {
        // A new properties object is built for each result, so changing it does not alter the
        // stored XML.
        properties.add(getProperties(x509CertificateElement));
      }
    }
    return properties;
  }

  /**
   * Get list of X509Certificate objects matching the certificate filter
   */
  @Override
  public Vector<X509Certificate> getCertificates(CertificateFilter certificateFilter)
    throws CertificateStoreException
  {
    logger.debug("Get certificate array for filter: ");
    // Hashtable enumeration order is unspecified, so the result order can differ between calls.
    Enumeration<IssuerAndSerialNumber> keys = certificateElements.keys();
    Vector<X509Certificate> certificates        = new Vector<X509Certificate>();
        
    while(keys.hasMoreElements()) {
      IssuerAndSerialNumber key               = keys.nextElement();
      Element x509CertificateElement        = certificateElements.get(key);
      StandardCertificateStoreProperties tempProperties = getProperties(x509CertificateElement);

      if (certificateFilter.matches(getX509Certificate(x509CertificateElement), tempProperties)) {
        certificates.add(getX509Certificate(x509CertificateElement));
      }
    }
    return certificates;
  }

  /**
   * Returns true if the certificate is a member of the certificate store.
   */
  @Override
  public boolean isMember(X509Certificate certificate)
    throws CertificateStoreException
  {
    logger.debug("Check if certificate is stored (by providing the certificate)");
    IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber(certificate);
    return this.isMember(issuerAndSerialNumber);
  }

  /**
   * Returns true if the issuer and serial number is a member of the certificate store.
   */
  @Override
  public boolean isMember(IssuerAndSerialNumber certificate)
    throws CertificateStoreException
  {
    logger.debug("Check if certificate is stored (by providing the issuerandserial)");
    // Membership depends only on issuer and serial number, not on the rest of the certificate
    // content.
    if (certificateElements.containsKey(certificate)) {
      return true;
    }
    return false;
  }

  @Override
  public ICertificateStoreConfiguration getConfiguration()
  {
    return this.storeConfiguration;
  }

  /**
   * Sets the configuration and loads the certificate store if a location is specified
   * in the configuration
   */
  @Override
  public void setConfiguration(ICertificateStoreConfiguration configuration)
    throws CertificateStoreException
  {
    // Any other ICertificateStoreConfiguration implementation fails here with a
    // ClassCastException.
    storeConfiguration = (XMLCertificateStoreConfiguration) configuration;
    ILocation baseLocation = storeConfiguration.getBaseLocation();
    ((XMLCertificateStoreConfiguration) configuration).setConfigurationElement(certificateStoreDocument);
    if (baseLocation == null) {
      /*
       * Init cert store without data;
       */
      type = 0;
    }
    else {
      // Type is 1 as soon as a base location is given, even if nothing is found there.
      type = 1;
      logger.debug("Initializing SimpleDirectoryCertStore with base location " + baseLocation.getRawLocation());
      if (baseLocation.exists()) {
        loadCertStore(baseLocation.getInputStream(), "");
      }
      else {
        // A location that does not exist yet yields an empty store, not an error.
        loadCertStore(null, "");
      }
    }
  }
  
  /**
   * @return Returns type of the certificate store
   */
  @Override
  public String getType()
  {
    return "XMLDirectoryROCertificateStore";
  }

  /**
   * Additionally "parse" the input stream 
   * (replacing all certificates present in the parsed input)
   * 
   * @param in Inputstream from which the store is parsed
   * @throws CertificateStoreException
   */
  public void parseFrom(InputStream in, String baseGroup)
    throws CertificateStoreException
  {
    // The parsed store is mounted below baseGroup and its certificates are added to those already
    // indexed. Issuer and serial pairs already present are overwritten.
    loadCertStore(in, baseGroup);
  }
  
  /**
   * Write a new XMLCertificateStore representing this object
   * @param out Output stream to which the XML should be written
   * @throws CertificateStoreException
   */
  @Override
  public void writeCertificateStore(OutputStream out)
    throws CertificateStoreException
  {
    BufferedOutputStream outputStream = new BufferedOutputStream(out);
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      // The output is the current document. After a load, this holds the rewritten, mounted group
      // names.
      DOMSource   source      = new DOMSource(this.certificateStoreDocument);
      StreamResult result     = new StreamResult(outputStream);
      
      transformer.transform(source, result);
      // Both the buffer and the caller's stream are closed, so the caller cannot write to out
      // afterwards.
      outputStream.close();
      out.close();
    } catch (Exception e) {
      logger.error("Cannot write certifcate store to outputstream", e);
      throw new CertificateStoreException("Cannot write certifcate store to outputstream");
    }
  }
}
