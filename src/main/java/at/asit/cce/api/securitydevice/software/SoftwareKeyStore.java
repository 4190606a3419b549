/*
 * Keeps private keys and certificates in a password-protected store that is saved as one XML file
 * at the configured location. The file holds a Base64 PKCS12 with an RSA access key and
 * self-signed certificate, and a Base64 S/MIME container whose content part
 * "/SoftwareKeyStore.xml" lists friendly names, certificates and private keys. A store is created
 * with initSoftwareKeyStore, or loaded by setting both the container and the encoded PKCS12, which
 * marks it locked. unlock asks the unlocker for the password, decrypts the PKCS12 and parses the
 * XML into the key map. Changes stay in memory until commit or lock writes them back; the flags
 * initialized and locked gate every read and write.
 */
package at.asit.cce.api.securitydevice.software;

import at.asit.cce.api.certstore.xmldirectorycertstore.XMLCertificateStoreConfiguration;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLDirectoryRWCertificateStore;
import at.asit.cce.api.encryption.EncryptionContainer;
import at.asit.cce.api.encryption.EncryptionContainerFactory;
import at.asit.cce.api.encryption.FileEncryptionException;
import at.asit.cce.api.encryption.smimecontainer.SmimeContainer;
import at.asit.cce.api.encryption.smimecontainer.SmimeParameters;
import at.asit.cce.api.securitydevice.ISecurityDeviceRW;
import at.asit.cce.api.securitydevice.ISecurityDeviceUnlocker;
import at.asit.cce.api.securitydevice.SecurityDeviceException;
import at.asit.cce.api.securitydevice.SimplePWUnlocker;
import at.asit.cce.api.securitydevice.StandardSecurityDevice;
import at.asit.cce.api.securitydevice.handler.SecurityDeviceHandler;
import at.asit.cce.api.securitydevice.handler.StandardSecurityDeviceHandler;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Name;
import iaik.cms.IssuerAndSerialNumber;
import iaik.cms.RecipientInfo;
import iaik.pkcs.PKCSException;
import iaik.pkcs.pkcs12.CertificateBag;
import iaik.pkcs.pkcs12.KeyBag;
import iaik.pkcs.pkcs12.PKCS12;
import iaik.security.ecc.ecdsa.ECPrivateKey;
import iaik.security.rsa.RSAPrivateKey;
import iaik.utils.Util;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.KeyUsage;
import iaik.x509.extensions.SubjectKeyIdentifier;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/** A software key store
 */
public class SoftwareKeyStore extends StandardSecurityDevice implements ISecurityDeviceRW {
    /** The container where the encrypted software key store is stored */
    protected EncryptionContainer encryptedSoftwareKeyStore;
    /** The XML Document Builder in order to parse the document contained in the encrypted keystore*/
    protected DocumentBuilder builder;
    /** The parsed XML document */
    protected Document xmlKeyStoreDocument;
    /** The list of key and certificates in the software key store */
    protected HashMap<String,CCEKeyAndCertificate> keyAndCertificates;
    /** The access key and certificate of the software key store */
    protected CCEKeyAndCertificate encryptionKeyAndCertifcate ;
    /** The PKCS12 file to access the software key store */
    protected PKCS12 pkcs12;
    /** The encoded PKCS12 key */
    protected String encodedPKCS12;
    /** The location of the software key store */
    protected String location;

    /**
     * True only once both the container and the encoded PKCS12 are set, or after
     * initSoftwareKeyStore succeeds; addKey, removeKey, commit and loadCertificatesFromDevice
     * throw while it is false.
     */
    boolean initialized = false;

    /** Creates a new instance of SoftwareKeyStore */
    public SoftwareKeyStore() {
        // A fresh instance is unlocked but uninitialized, so isLocked reports false until a
        // container and PKCS12 are both supplied.
        locked = false;
        keyAndCertificates = new HashMap<String,CCEKeyAndCertificate>();
        // The parser validates against the schema bundled next to this class, and the document
        // parsed in loadCertificatesFromDevice must match it.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try{
            factory.setNamespaceAware(true);
            factory.setValidating(true);
            factory.setIgnoringElementContentWhitespace(true);
            factory.setExpandEntityReferences(false);
            // Doctype declarations are refused and entity references are not expanded, so the key
            // store XML can pull in no external content.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage", "http://www.w3.org/2001/XMLSchema");

            // getResourceAsStream resolves the name relative to this class's package; the schema
            // stream is handed to the factory as the schema source.
            factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaSource",new BufferedInputStream(getClass().getResourceAsStream("SoftwareKeyStore.xsd")));
            factory.setAttribute("http://apache.org/xml/features/validation/schema/normalized-value", Boolean.FALSE);

            // If any setting above is rejected, builder stays null; the later parse then fails
            // inside its generic catch and is reported as a parse error.
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            logger.error("Cannot initialize document factory...",e);
        }
    }
    /** Sets the the current encrypted content of the software key store
     * @param encryptedSoftwareKeyStore The encrypted software key store
     */
    public void setEncryptedSoftwareKeyStore(EncryptionContainer encryptedSoftwareKeyStore){
        // Same rule as setPKCS12Files, so the two setters may be called in either order; the store
        // becomes initialized and locked only when the second one completes the pair, and a null
        // in either resets both flags to false.
        this.encryptedSoftwareKeyStore = encryptedSoftwareKeyStore;
        if (this.encryptedSoftwareKeyStore != null && encodedPKCS12!=null) {
            initialized = true;
            locked = true;
        } else {
            initialized=false;
            locked=false;
        }
    }
    /** Returns the current encrypted content of the software key store
     * @return The encrypted software key store
     */
    public EncryptionContainer getEncryptedSoftwareKeyStore(){
        return encryptedSoftwareKeyStore;
    }

    /**
     * Decrypts the container with a handler that holds only the access key and its certificate, so
     * encryptionKeyAndCertifcate must already be set by unlock or initPKCS12File; an already
     * decrypted container is left as it is.
     */
    protected void decryptSoftareKeyStore() throws SecurityDeviceException{
        if (encryptedSoftwareKeyStore.isEncrypted()) {
            try {
                SecurityDeviceHandler handler = new StandardSecurityDeviceHandler();
                SimpleSecurityDevice dummyDecryptor = new SimpleSecurityDevice(encryptionKeyAndCertifcate.getPrivateKey(),encryptionKeyAndCertifcate.getCertificateChain()[0]);
                handler.addSecurityDevice(dummyDecryptor);
                encryptedSoftwareKeyStore.setSecurityDeviceHandler(handler);
                encryptedSoftwareKeyStore.decrypt();
                locked = false;
            } catch (FileEncryptionException e){
                logger.error("Cannot decrypt container");
                throw new SoftwareKeyStoreException("Cannot decrypt container");
            }
        }
    }
    /** {@inheritDoc } */
    public boolean getDeviceState(){
        // Reports the device as usable exactly when it is unlocked.
        return !locked;
    }
    /** Generates a new software key store, encrypts it and stores it in this class. Moreover it sets the password for the software keytore and wipes existing keys
     * @param pw The password for the software key store
     */
    public void initSoftwareKeyStore(char[] pw){
        // The PKCS12 must be built first, because initContainer puts its certificate into the
        // container's certificate store; the flags are set before commit, since commit throws on
        // an uninitialized or locked store, and the location must already be set because commit
        // writes the file there.
        try {
            initPKCS12File(pw);
            initContainer();
            encryptionCertificates = new Vector<>();
            keyAndCertificates = new HashMap<String,CCEKeyAndCertificate>();
            initialized = true;
            locked=false;
            commit();
            
        } catch (SecurityDeviceException exception) {
            // Any SecurityDeviceException leaves the store uninitialized and unlocked without
            // reporting the failure to the caller.
            pkcs12 = null;
            locked = false;
            initialized = false;
        }
    }

    /** Generates the PKCS12 key for the software key store and assigns it to the field <code>encodedPKCS12</code>
     * @param pw The password for the software key store
     */
    protected void initPKCS12File(char[] pw)throws SecurityDeviceException{
        try {
            // Generates a fresh 2048-bit RSA pair on each call; its private key becomes the access
            // key that decrypts the container.
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(2048);
            KeyPair kp = kpg.generateKeyPair();
            Name subject = new Name();
            subject.addRDN(ObjectID.country, "AT");
            subject.addRDN(ObjectID.locality, "CCE Software Keystore");
            subject.addRDN(ObjectID.organization, "CCE Software Keystore");
            subject.addRDN(ObjectID.organizationalUnit, "CCE Software Keystore");
            subject.addRDN(ObjectID.commonName, "CCE Software Keystore");
            X509Certificate cert = new X509Certificate();
            SecureRandom random = new SecureRandom();
            // The serial number comes from a random int, so it may be negative or zero.
            cert.setSerialNumber(BigInteger.valueOf(random.nextInt()));
            cert.setSubjectDN(subject);
            // Subject and issuer are the same name, making the certificate self-signed by the key
            // it certifies.
            cert.setIssuerDN(subject);
            cert.setPublicKey(kp.getPublic());
            KeyUsage ku = new KeyUsage(4);
            ku.setCritical(true);
            cert.addExtension(ku);
            SubjectKeyIdentifier ski = new SubjectKeyIdentifier(kp.getPublic());
            cert.addExtension(ski);
            GregorianCalendar date = new GregorianCalendar();
            cert.setValidNotBefore(date.getTime());
            // 240 months puts the end of validity twenty years after the moment the certificate is
            // created.
            date.add(GregorianCalendar.MONTH,240);
            cert.setValidNotAfter(date.getTime());
            cert.sign(AlgorithmID.sha1WithRSAEncryption, kp.getPrivate());
            KeyBag keyBag = new KeyBag(kp.getPrivate());
            CertificateBag certificateBag = new CertificateBag(cert);
            CertificateBag[] bags = {certificateBag};
            X509Certificate[] certArray = {cert};
            // Keeps the unencrypted access key in memory so the container can be decrypted without
            // asking for the password again.
            encryptionKeyAndCertifcate =new CCEKeyAndCertificate(kp.getPrivate(),certArray);
            PKCS12 encryptedPkcs12 =  new PKCS12(keyBag, bags);
            // The PKCS12 is encrypted under the given password before it is stored; writeKey then
            // serialises this encrypted form, which needs pkcs12 assigned first.
            encryptedPkcs12.encrypt(pw);
            pkcs12 = encryptedPkcs12;
            encodedPKCS12 = writeKey();
        } catch (Exception exception) {
            logger.error("Cannot init key for CCE key store. Software key store will not be available: ",exception);
            throw new SoftwareKeyStoreException("Cannot init key for software key store");
        }
    }
    /** Initializes the encrypted software keytore container */
    public void initContainer() throws SecurityDeviceException{
        EncryptionContainerFactory factory = EncryptionContainerFactory.getInstance();
        // Creates an empty container of type "smimecontainer"; any previous container and its
        // content are replaced.
        encryptedSoftwareKeyStore = factory.getEncryptionContainer("smimecontainer",null);
        SmimeParameters parameters = (SmimeParameters)factory.getEncryptionParameters("smimecontainer");
        parameters.setFriendlyName("CCE Keystore Container");
        parameters.setCCE1CertificateFormat(false);
        parameters.setCCE2CertificateFormat(true);
        // setDelete(false) is passed through to the container parameters unchanged.
        parameters.setDelete(false);
        encryptedSoftwareKeyStore.setEncryptionParameters(parameters);
        SecurityDeviceHandler handler = new StandardSecurityDeviceHandler();
        // Registers this store as the container's key source; the decryption paths in this class
        // swap in a handler that holds only the access key.
        handler.addSecurityDevice(this); 
        encryptedSoftwareKeyStore.setSecurityDeviceHandler(handler);
        try {
            // An in-memory certificate store attached to the container parameters; the access
            // certificate is the only certificate placed in it.
            XMLDirectoryRWCertificateStore certificateStore = new XMLDirectoryRWCertificateStore();
            XMLCertificateStoreConfiguration certificateStoreConfiguration = new XMLCertificateStoreConfiguration();
            certificateStore.setConfiguration(certificateStoreConfiguration);
            certificateStoreConfiguration.setFriendlyName("Memory certificate store");
            certificateStoreConfiguration.setGroupSeperator("/");
            certificateStore.setConfiguration(certificateStoreConfiguration);
            parameters.setMemoryCertificateStore(certificateStore);
            certificateStore.addCertificate(encryptionKeyAndCertifcate.getCertificateChain()[0]);
        } catch (Exception e) {
            logger.error("Cannot init container for CCE key store. Software key store will not be available: ",e);
            throw new SoftwareKeyStoreException("Cannot init CCE container");
        }
    }

    /** {@inheritDoc } */
    protected void loadCertificatesFromDevice() throws SecurityDeviceException {
        // Requires an initialized and unlocked store; unlock clears locked before calling this
        // method for that reason.
        if (!initialized) {
            throw new SoftwareKeyStoreException("KeyStore is not initialized");
        }
        if (locked) {
            throw new SoftwareKeyStoreException("KeyStore is locked, please unlock it");
        } else {
            
            // The container must be decrypted before its content part can be read.
            decryptSoftareKeyStore();

            // read decrypted XML file into xmlKeyStoreDocument
            java.io.ByteArrayOutputStream keyStore = new java.io.ByteArrayOutputStream();
            try {
                // Reads the part at "/SoftwareKeyStore.xml", the same path
                // writeSoftwareKeyStoreConfig writes.
                encryptedSoftwareKeyStore.writeContentPart("/SoftwareKeyStore.xml",keyStore);
            } catch (FileEncryptionException e1) {
                logger.error("Cannot load SoftwareKeyStore from decrypted container. ",e1);
                throw new SoftwareKeyStoreException("Cannot load SoftwareKeyStore from decrypted container. ");
            }
            xmlKeyStoreDocument = null;
            try {
                // The bytes are decoded and re-encoded as UTF-8 before parsing; validation against
                // the schema happens inside builder.parse.
                xmlKeyStoreDocument = builder.parse(new ByteArrayInputStream(new String(keyStore.toByteArray(),Charset.forName("UTF-8")).getBytes(Charset.forName("UTF-8"))));
            } catch (Exception e) {
                logger.error("Cannot parse SoftwareKeyStore",e);
                throw new SoftwareKeyStoreException("Cannot parse SoftareKeyStore");
            }

            // get all KeyAndCertifactes

            NodeList keyAndcertificateNodeList = xmlKeyStoreDocument.getElementsByTagName("KeyAndCertificate");
            // Each KeyAndCertificate element must hold non-empty FriendlyName, EncodedKey and
            // EncodedCertificate children, because each value is read from the first text child of
            // the first matching element.
            for (int i=0;i< keyAndcertificateNodeList.getLength() ;i++) {
                Element keyAndcertificateElement = (Element)keyAndcertificateNodeList.item(i);
                Element friendlyNameElement = (Element)keyAndcertificateElement.getElementsByTagName("FriendlyName").item(0);
                Text friendlyNameText = (Text)friendlyNameElement.getFirstChild();
                String friendlyName = friendlyNameText.getTextContent();

                Element keyElement = (Element)keyAndcertificateElement.getElementsByTagName("EncodedKey").item(0);
                Text encodedKeyText = (Text)keyElement.getFirstChild();
                String encodedKey = encodedKeyText.getTextContent();

                Element certificateElement = (Element)keyAndcertificateElement.getElementsByTagName("EncodedCertificate").item(0);
                Text encodedCertificateText = (Text)certificateElement.getFirstChild();
                String encodedCertificate = encodedCertificateText.getTextContent();

                try {
                    // The certificate is built straight from the Base64 text bytes, as
                    // writeSoftwareKeyStoreConfig stores them.
                    X509Certificate certificate = new X509Certificate(encodedCertificate.getBytes());
                    PrivateKey privateKey = null;
                    // The private key's format is chosen from the certificate's public key
                    // algorithm: RSA or ECDSA; for any other algorithm privateKey stays null and
                    // the entry is still added.
                    if (certificate.getPublicKey().getAlgorithm().equals("RSA")) {
                        privateKey = RSAPrivateKey.getPrivateKey(Util.Base64Decode(encodedKey.getBytes()));
                    } else if (certificate.getPublicKey().getAlgorithm().equals("ECDSA")) {
                        privateKey = new ECPrivateKey(Util.Base64Decode(encodedKey.getBytes()));
                    }
                    X509Certificate[] loadedCertificate = {certificate};
                    CCEKeyAndCertificate keyAndCertificate = new CCEKeyAndCertificate(privateKey,loadedCertificate);
                    keyAndCertificate.setFriendlyName(friendlyName);
                    // Entries are added to the current map and vector without clearing them first,
                    // so an entry whose id is already present replaces the earlier one.
                    keyAndCertificates.put(keyAndCertificate.getId(),keyAndCertificate);
                    encryptionCertificates.add(loadedCertificate[0]);
                } catch (Exception exception) {
                    logger.error("Cannot parse keys...", exception);
                    // On any failure both collections are emptied, so no partial key list survives
                    // a bad entry.
                    keyAndCertificates = new HashMap<String,CCEKeyAndCertificate>();
                    encryptionCertificates=new Vector<>();
                    throw new SoftwareKeyStoreException("Cannot parse keys...");
                }    
            }
            
        }
        locked = false;
    }

    /** {@inheritDoc } */
    public void reset() throws SecurityDeviceException{
        // Reloads the keys by decrypting and parsing the container again, with the same
        // preconditions as loadCertificatesFromDevice.
        loadCertificatesFromDevice();
    }
    /** Sets the location of the software key store
     * @param location The location of the software key store
     */
    public void setLocation(String location){
        this.location = location;
    }
    /** {@inheritDoc } */
    public String getLocation(){
        return location;
    }
    /** {@inheritDoc } */
    public PrivateKey getPrivateKey(RecipientInfo recipientInfo) throws SecurityDeviceException{
        // Walks the encryption certificates in insertion order and resolves the first one the
        // recipient info matches; returns null when none matches.
        Iterator<?> iterator = encryptionCertificates.iterator();
        while (iterator.hasNext()) {
            X509Certificate certificate = (X509Certificate) iterator.next();
            if (recipientInfo.isRecipientInfoFor(certificate) != null) {
                return getPrivateKey(certificate);
            }
        }
        return null;
    }
    /** {@inheritDoc } */
    public PrivateKey getPrivateKey(X509Certificate certificate) throws SecurityDeviceException{
        // Looks up the key by the certificate's SHA fingerprint rendered with an empty separator,
        // the same id addKey and removeKey compute.
        String id = Util.toString(certificate.getFingerprintSHA(),"");
        CCEKeyAndCertificate cceKeyAndCertificate = keyAndCertificates.get(id);
        if (cceKeyAndCertificate != null) {
            return cceKeyAndCertificate.getPrivateKey();
        } else {
            return null;
        } 
    }
    /** The software key store has no own provider
     * @return always <code>null</code>
     */
    public Provider getProvider(){
        return null;
    }
    /** {@inheritDoc } */
    public byte[] xmlDecryptRsa(RecipientInfo recipientInfo, IssuerAndSerialNumber ias) throws SecurityDeviceException{
        // Returns null for any input.
        return null;
    }
    /** {@inheritDoc } */
    public void addKey(CCEKeyAndCertificate cceKeyAndCertificate)throws SecurityDeviceException{
        if (!initialized){
            throw new SoftwareKeyStoreException("Software Keystore is not initialized!");
        }
        if (locked) {
            throw new SoftwareKeyStoreException("Software Keystore is locked");
        }
        // The id is the fingerprint of the first certificate in the chain; a second key with the
        // same certificate is refused.
        String id = Util.toString(cceKeyAndCertificate.getCertificateChain()[0].getFingerprintSHA(),"");
        if (keyAndCertificates.get(id) != null) {
            logger.warn("Key "+cceKeyAndCertificate.getFriendlyName()+" already exists in securitydevice: "+getLabel());
            throw new SoftwareKeyStoreException("Cannot add Key, key exists");
        }
        // The vector and the map are updated together so getPrivateKey(RecipientInfo) can find the
        // key; nothing is saved until commit.
        encryptionCertificates.add(cceKeyAndCertificate.getCertificateChain()[0]);
        keyAndCertificates.put(id, cceKeyAndCertificate);
    }
    /** {@inheritDoc } */
    public void removeKey(CCEKeyAndCertificate cceKeyAndCertificate)throws SecurityDeviceException{
        if (!initialized){
            throw new SoftwareKeyStoreException("Software Keystore is not initialized!");
        }
        if (locked) {
            throw new SoftwareKeyStoreException("Software Keystore is locked");
        }
        // Computes the same fingerprint id as addKey and removes by it.
        String id = Util.toString(cceKeyAndCertificate.getCertificateChain()[0].getFingerprintSHA(),"");
        removeKey(id);
    }
    /** {@inheritDoc } */
    public void removeKey(String certHash)throws SecurityDeviceException{
        if (!initialized){
            throw new SoftwareKeyStoreException("Software Keystore is not initialized!");
        }
        if (locked) {
            throw new SoftwareKeyStoreException("Software Keystore is locked");
        }
        CCEKeyAndCertificate cceKeyAndCertificate = keyAndCertificates.get(certHash);
        // An unknown hash is ignored without error.
        if (cceKeyAndCertificate != null) {
            keyAndCertificates.remove(certHash);
            // Vector.remove(Object) drops only the first certificate equal to this one, keeping
            // the vector in step with the map.
            encryptionCertificates.remove(cceKeyAndCertificate.getCertificateChain()[0]);
        }
    }
    /** {@inheritDoc } */
    public Vector<CCEKeyAndCertificate> getKeyAndCertificates(){
        // Returns a new vector on each call, so adding to or removing from it leaves the store
        // unchanged, though the entries themselves are shared.
        Vector<CCEKeyAndCertificate> keyAndCertificateVector = new Vector<CCEKeyAndCertificate>();
        keyAndCertificateVector.addAll(keyAndCertificates.values());
        return keyAndCertificateVector;
    }
    /** {@inheritDoc } */
    public void commit() throws SecurityDeviceException{
        if (!initialized){
            throw new SoftwareKeyStoreException("Software Keystore is not initialized!");
        }
        if (locked) {
            throw new SoftwareKeyStoreException("Software Keystore is locked");
        }
        // The XML is first put into the container, and only then is the container serialised to
        // the file; the reverse order would save the previous key list.
        writeSoftwareKeyStoreConfig();
        writeContainerConfig();
    }
    /** Writes the software key store into the encrypted container <code>encryptedSoftwareKeyStore</code>
     * @throws SecurityDeviceException An error occurred during write process / save
     */
    protected void writeSoftwareKeyStoreConfig() throws SecurityDeviceException{
        try {
            // Builds the XML by hand; the label and friendly names are escaped, while certificates
            // and keys are Base64 so they need no escaping.
            ByteArrayOutputStream bOs = new ByteArrayOutputStream();
            PrintWriter printWriter = new PrintWriter(bOs);
            printWriter.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            printWriter.println("<keyStore:XMLSoftwareKeyStore xmlns:keyStore=\"http://www.a-sit.at/2008/03/16/XMLSoftwareKeyStore\">");
            printWriter.println("<SoftwareKeyStoreConfiguration>");
            printWriter.println("<FriendlyName>"+StringEscapeUtils.escapeXml(getLabel())+"</FriendlyName>");
            printWriter.println("<Expanded>true</Expanded>");
            printWriter.println("</SoftwareKeyStoreConfiguration>");
            for (CCEKeyAndCertificate cceKeyAndCertificate:keyAndCertificates.values()) {
                printWriter.println("<KeyAndCertificate>");
                printWriter.println("<FriendlyName>"+StringEscapeUtils.escapeXml(cceKeyAndCertificate.getFriendlyName())+"</FriendlyName>");

                printWriter.println("<EncodedCertificate>"+new String(Util.Base64Encode(cceKeyAndCertificate.getCertificateChain()[0].getEncoded()),Charset.forName("UTF-8"))+"</EncodedCertificate>");
                // Stores the private key in the encoding returned by getEncoded, which
                // loadCertificatesFromDevice reads back as an RSA or EC key.
                printWriter.println("<EncodedKey>"+new String(Util.Base64Encode(cceKeyAndCertificate.getPrivateKey().getEncoded()))+"</EncodedKey>");
                printWriter.println("</KeyAndCertificate>");
            }
            printWriter.println("</keyStore:XMLSoftwareKeyStore>");
            printWriter.flush();
            printWriter.close();
            // All parts are removed first, so the container ends up holding exactly one part.
            encryptedSoftwareKeyStore.removeAllContentParts();
            encryptedSoftwareKeyStore.addContentPart("/SoftwareKeyStore.xml", new ByteArrayInputStream(bOs.toByteArray()));
        } catch (Exception e) {
            logger.error("Cannot write XML keystore: "+e);
            throw new SoftwareKeyStoreException("Cannot write XML keystore");
        }
    }
    /** Writes the software key store container and the software key store to the file system.
     * In order to write the whole software key store in this version we are using a XML configuration file, which is stored in the file system.
     * The content of this file is protected by the encrypted container <code>encryptedSoftwareKeyStore</code>
     */
    protected void writeContainerConfig() throws SecurityDeviceException{
        FileOutputStream out = null;
        try {
            // Opening the file truncates any existing file at the location, so the store is fully
            // rewritten on each commit.
            out = new FileOutputStream(getLocation());
        } catch (FileNotFoundException e) {
            logger.error("Cannot write container configuration to file: "+getLocation(),e);
            throw new SoftwareKeyStoreException("Cannot write container configuration to file: "+getLocation());
        }
        PrintWriter printWriter = new PrintWriter(out);
        printWriter.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        printWriter.println("<keyStore:XMLSoftwareKeyStoreContainer xmlns:keyStore=\"http://www.a-sit.at/2008/03/16/XMLSoftwareKeyStoreContainer\">");
        // The file pairs the password-encrypted PKCS12 with the container it unlocks; both are
        // Base64 text.
        printWriter.println("<ContainerKey>"+writeKey()+"</ContainerKey>");
        printWriter.println("<SoftwareKeyStoreCCEContainer>"+writeContainer()+"</SoftwareKeyStoreCCEContainer>");
        printWriter.println("</keyStore:XMLSoftwareKeyStoreContainer>");
        printWriter.flush();
        printWriter.close();
    }
    /** Encodes the PKCS12 key for the software key store in order to store it in the filesystem.
     *
     * @return The encoded PKCS12 encrypted key
     * @exception SecurityDeviceException Something happend during the write / encode process
     */
    protected String writeKey() throws SecurityDeviceException{
        ByteArrayOutputStream bOs = new ByteArrayOutputStream();

        try {
             // Serialises pkcs12 in whatever state it is in; the callers here have encrypted it
             // under the password beforehand.
             pkcs12.writeTo(bOs);
        } catch (IOException e) {
            logger.error("Cannot write encrypted key of software keystore",e);
            throw new SoftwareKeyStoreException("Cannot write encrypted key of software keystore");
        }
        byte[] encodedKey = Util.Base64Encode(bOs.toByteArray());
        return new String(encodedKey,Charset.forName("UTF-8"));
    }
    /** Serializes the encrypted container of the software key store
     *
     * @return The container serialized and encoded
     * @throws SecurityDeviceException Something happend during the write / encode process
     */
    protected String writeContainer() throws SecurityDeviceException{
        ByteArrayOutputStream bOs = new ByteArrayOutputStream();
        try {
            // Writing serialises the container; the instance is then rebuilt from those bytes and
            // decrypted with the access key, so the container in memory stays readable for a later
            // reset or commit.
            encryptedSoftwareKeyStore.writeTo(bOs);
            encryptedSoftwareKeyStore = new SmimeContainer();
            ByteArrayInputStream bIn = new ByteArrayInputStream(bOs.toByteArray());
            encryptedSoftwareKeyStore = new SmimeContainer();
            encryptedSoftwareKeyStore.readFrom(bIn);
            SecurityDeviceHandler handler = new StandardSecurityDeviceHandler();
            handler.addSecurityDevice(new SimpleSecurityDevice(encryptionKeyAndCertifcate.getPrivateKey(),encryptionKeyAndCertifcate.getCertificateChain()[0]));
            encryptedSoftwareKeyStore.setSecurityDeviceHandler(handler);
            encryptedSoftwareKeyStore.decrypt();
        } catch (FileEncryptionException e) {
            logger.error("Cannot write encrypted container of software keystore",e);
            throw new SoftwareKeyStoreException("Cannot write encrypted container of software keystore");
        }
        // The returned text is the Base64 of the bytes written before the container was read back.
        byte [] encodedContainer = Util.Base64Encode(bOs.toByteArray());
        return  new String(encodedContainer,Charset.forName("UTF-8"));
    }
    /** Sets the access key and certificate of the software key store
     * @param cceKeyAndCertificate The key an certificate
     */
    public void setKeyAndCertificate(CCEKeyAndCertificate cceKeyAndCertificate) {
        // Sets the access key directly, without checking it against the PKCS12.
        encryptionKeyAndCertifcate = cceKeyAndCertificate;
    }
    /** Sets the content of the PKCS12 key for the software key store
     * @param encodedPKCS12 The encoded PKCS12 key
     */
    public void setPKCS12Files(String encodedPKCS12) {
        // Follows the same rule as setEncryptedSoftwareKeyStore: with both pieces present the
        // store becomes initialized and locked, otherwise it is marked neither.
        this.encodedPKCS12 = encodedPKCS12;
        if (encryptedSoftwareKeyStore != null && this.encodedPKCS12!=null) {
            initialized = true;
            locked = true;
        } else {
            initialized=false;
            locked=false;
        }
    }
    /** Decodes and assign the content of the PKCS12 key if there is one to the <code>pkcs12</code> field of this class. Otherwise the PKCS12 field will be
     * set to <code>null</code>
     *
     */
    protected void readFromEncodedPKCS12(){
        // Cleared first, so an absent or unreadable encoding leaves pkcs12 null, which unlock
        // reports as an uninitialized store.
        pkcs12 = null;
        if (encodedPKCS12 != null ) {
            try {
                byte [] encodedPKCS12Bytes = Util.Base64Decode(encodedPKCS12.getBytes());
                pkcs12 = new PKCS12(new ByteArrayInputStream(encodedPKCS12Bytes));
            } catch (Exception exception) {
                logger.warn("Cannot parse PKCS12 key at location: "+location);
            }
        }
    }
    /** {@inheritDoc } */
    public boolean unlock() throws SecurityDeviceException{
        // An unlocked store returns true without asking for a password.
        if (!isLocked()) {
            return true;
        }
        readFromEncodedPKCS12();
        
        // Without a readable PKCS12 or a container the store is marked uninitialized and cannot be
        // unlocked.
        if (pkcs12 == null || encryptedSoftwareKeyStore == null) {
            initialized = false;
            throw new SoftwareKeyStoreException("Key store is not initialized");
        } 
        boolean ready = false;
        while (!ready) {
            // A null password from the unlocker means the user gave up, and unlock returns false.
            char[] pw = securityDeviceUnlocker.unlock();
            if (pw == null) {
                ready = true;
                return false;
            }
            try {
                // A wrong password makes decrypt throw PKCSException; the catch ends the loop, so
                // a single failed attempt returns false.
                pkcs12.decrypt(pw);
                // Must be cleared before loadCertificatesFromDevice, which throws on a locked
                // store; if loading then fails, its exception propagates with the store already
                // unlocked.
                locked = false;
                // The first certificate bag and the first key bag become the access key and
                // certificate.
                X509Certificate[] certArray = {pkcs12.getCertificateBags()[0].getCertificate()};
                encryptionKeyAndCertifcate =new CCEKeyAndCertificate(pkcs12.getKeyBags()[0].getPrivateKey(),certArray);
                loadCertificatesFromDevice();
                // Rebuilds the PKCS12 and encrypts it again under the same password, so a later
                // writeKey stores it in encrypted form.
                pkcs12 = new PKCS12(pkcs12.getKeyBags()[0], pkcs12.getCertificateBags());
                pkcs12.encrypt(pw);
                pw=null;
                System.gc();
                return true;
            } catch (PKCSException e) {
                ready = false;
                ready = true;
            }
        }
        return false;
    }

    /** {@inheritDoc } */
    public void setKeyAndCertificates(Vector<CCEKeyAndCertificate> cceKeyAndCertificateVector){
        // Ignored on a locked store; each entry goes through addKey, and duplicates or other
        // failures are logged and skipped.
        if (!locked) {
            for(CCEKeyAndCertificate keyAndCertificate :cceKeyAndCertificateVector) {
                try {
                    addKey(keyAndCertificate);
                } catch (SecurityDeviceException e) {
                    logger.error("Cannot add key and cert"+keyAndCertificate.getFriendlyName());
                }
            }
        }
    }
    /** {@inheritDoc } */
    public void lock(){
        // Commit must run while still unlocked, because commit throws on a locked store; after a
        // failed commit the store stays unlocked, so the keys that could not be saved are kept.
        try {
            commit();
        } catch (SecurityDeviceException e) {
            logger.error("Cannot commit store...",e);
            return;
        }
        // pkcs12 and encodedPKCS12 are kept, so unlock can reopen the store from them with the
        // password.
        locked = true;
        encryptionKeyAndCertifcate = null;
        encryptionCertificates = new Vector<>();
        keyAndCertificates = new HashMap<String,CCEKeyAndCertificate>();
        System.gc();
    }
    /** {@inheritDoc } */
    public boolean isLockable(){
        // Always true.
        return true;
    }
    /** {@inheritDoc } */
    public void changePW(char[] newPassword) throws SecurityDeviceException{
       // A locked store keeps its password, and no error is raised.
       if (isLocked()) {
            return;
        }
        try {
           // A store that cannot be written fails here, before the password changes, since lock
           // below only logs a failed commit.
           commit();
           // Rebuilds the PKCS12 from its current bags and encrypts it under the new password; its
           // Base64 replaces encodedPKCS12, which the unlock below parses.
           pkcs12 = new PKCS12(pkcs12.getKeyBags()[0], pkcs12.getCertificateBags());
           ByteArrayOutputStream bOut = new ByteArrayOutputStream();
           pkcs12.encrypt(newPassword);
           pkcs12.writeTo(bOut);
           bOut.close();
           encodedPKCS12 = new String(Util.Base64Encode(bOut.toByteArray()));
           // lock commits again and clears the keys; the unlock that follows then reloads them
           // with the new password.
           lock();
           ISecurityDeviceUnlocker oldUnlocker = securityDeviceUnlocker;
           // A temporary unlocker supplies the new password so unlock needs no user input; the
           // original unlocker is restored only when unlock returns normally.
           securityDeviceUnlocker = new SimplePWUnlocker(newPassword);
           unlock();
           securityDeviceUnlocker = oldUnlocker;
       } catch (Exception e) {
           logger.error("Cannot create/encrypt PKSC12 device", e);
           throw new SoftwareKeyStoreException("Cannot create/encrypt PKCS12 device");
       }
    }
    /** {@inheritDoc
     * }
     */
    public boolean isInitialized(){
        return initialized;
    }

    /**
     * The timeout is ignored; this only reloads the keys like reset().
     */
    public void reset(int timeout) throws SecurityDeviceException {
        reset();
    }
	@Override
	public byte[] deriveSharedSecret(PublicKey publicKey) {
		// Returns null for any public key.
		return null;
	}

}
