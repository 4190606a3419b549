package at.asit.cce.api.certstore.controller.converters;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.CertificateStoreFactory;
import at.asit.cce.api.certstore.CertificateStoreProperties;
import at.asit.cce.api.certstore.ICertificateStoreConfiguration;
import at.asit.cce.api.certstore.ROCertStore;
import at.asit.cce.api.certstore.RWCertStore;
import at.asit.cce.api.certstore.StandardCertificateStoreProperties;
import at.asit.cce.api.certstore.filters.AllCertificateFilter;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLCertificateStoreConfiguration;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLDirectoryROCertificateStore;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLDirectoryRWCertificateStore;
import at.asit.cce.gui.utils.CCEUtils;
import at.asit.cce.util.Utils;

import iaik.cms.IssuerAndSerialNumber;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Converts a rocertstore into a Document, a String or in an xmldirectorycertstore
 */
public class CertificateStoreConverter {
	public static Logger logger = Logger.getLogger("CertificateStoreConverter");

	/**
	 * Converts a rocertstore into an xml document
	 * 
	 * @param certStore
	 *            rocertstore to be converted
	 * @return Document which contains all of the certificates from the certstore
	 * @throws CertificateStoreException 
	 */
	public static Document convertToXMLDocument(ROCertStore certStore) throws CertificateStoreException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		ICertificateStoreConfiguration configuration = certStore.getConfiguration();
		HashSet<String> groups = configuration.getAllGroups();
		
		Iterator<String> i = groups.iterator();
		String groupString = "";
		// Joins the groups with commas, for example {"A","B/C"} gives "A,B/C". HashSet order is
		// not fixed, so the order in the string varies. With no groups the value is empty.
		while (i.hasNext()) {
			String group = i.next();
			groupString += group;
			if (i.hasNext()) {
				groupString += ",";
			}
		}
		
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e1) {
			logger.error("Cannot initiate DocumentBuilderFactory", e1);
		}
		Document document = builder.newDocument();	
		Node rootNode = document.createElement("XMLCertificateStore");
		document.appendChild(rootNode);
		
		Node configurationElement = document.createElement("Configuration");
		rootNode.appendChild(configurationElement);
		
		Properties p = new Properties();
		p.setProperty("FriendlyName", "XML Transfer certificate store");
		p.setProperty("Location", "Vacuum");
		p.setProperty("GroupSeperator", "/");
		p.setProperty("Groups", groupString);
		
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		byte[] base64Configuration = null;
		try {
			// The properties text is Base64-encoded so it can be stored as plain XML text inside
			// the Configuration element.
			p.store(bOut, "XML certificate store configuration");
			bOut.close();
			base64Configuration = Util.Base64Encode(bOut.toByteArray());
		} catch (IOException e) {
			logger.error("Cannot store properties", e);
		}
		
		
		// Base64 output is ASCII only, so decoding it as UTF-8 reproduces it exactly.
		Text t =  document.createTextNode(new String(base64Configuration, Charset.forName("UTF-8")));
		configurationElement.appendChild(t);
		
		Node certElement = document.createElement("Certificates");
		rootNode.appendChild(certElement);
				
		AllCertificateFilter filter = new AllCertificateFilter();
		Vector<X509Certificate> certificates = certStore.getCertificates(filter);
		Enumeration<X509Certificate> e = certificates.elements();
		while (e.hasMoreElements()) {
			X509Certificate tempCert = e.nextElement();
			
			Node tempElement = document.createElement("Certificate");
			certElement.appendChild(tempElement);
			
			Node tempCertElement = document.createElement("X509Certificate");
			tempElement.appendChild(tempCertElement);

			// A fresh stream per certificate keeps bytes from the previous certificate out of this
			// one's encoding.
			bOut = new ByteArrayOutputStream();
			try {
				tempCert.writeTo(bOut);
				bOut.close();
				t =  document.createTextNode(new String(Util.Base64Encode(bOut.toByteArray())));
				tempCertElement.appendChild(t);
			} catch (IOException e1) {
				logger.error("Cannot store certificate", e1);
			}
			
			Node tempPropertyElement = document.createElement("X509CertificateProperties");
			tempElement.appendChild(tempPropertyElement);
			
			// Each certificate's store properties are exported next to it, Base64-encoded the same
			// way as the certificate.
			CertificateStoreProperties certProperties = certStore.getCertificateProperties(tempCert);
			bOut = new ByteArrayOutputStream();
			try {
				certProperties.writeTo(bOut);
				bOut.close();
				t =  document.createTextNode(new String(Util.Base64Encode(bOut.toByteArray())));
				tempPropertyElement.appendChild(t);
			} catch (IOException e1) {
				logger.error("Cannot store certificate properties", e1);
			}
		}
		return document;
	}
	
	
	/**
	 * Converts a rocertstore into an xmlstring
	 * 
	 * @param certStore
	 *            rocertstore to be converted
	 * @return XMLString which contains the all of the certificates from the certstore
	 * @throws CertificateStoreException 
	 */
	public static String convertToXMLString(ROCertStore certStore) throws CertificateStoreException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Written in the store's own XML layout, which convertXMLToMemoryCertStore reads back.
		certStore.writeCertificateStore(out);
		
		return new String(out.toByteArray(), Charset.forName("UTF-8"));
	}
	
	/**
	 * Converts a string containing an xml production to the xmldirectorycertstore
	 * 
	 * @param xmlString 
	 * 				string which contains the xml data
	 * @param baseGroup
	 * 				group into which the parsed certificates are placed
	 * @return XMLDirectoryROCertificateStore which contains all the data from the string
	 * @throws CertificateStoreException 
	 */
	public static XMLDirectoryROCertificateStore convertXMLToMemoryCertStore(String  xmlString, String baseGroup) throws CertificateStoreException {
		ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlString.getBytes(Charset.forName("UTF-8")));
		XMLDirectoryRWCertificateStore memoryStore = new XMLDirectoryRWCertificateStore();
		XMLCertificateStoreConfiguration configuration = new XMLCertificateStoreConfiguration();
		memoryStore.setConfiguration(configuration);
		// All parsed certificates are placed under baseGroup in the in-memory store.
		baseGroup = at.asit.cce.api.util.Util.checkBaseGroup(baseGroup, configuration.getGroupSeperator());
		memoryStore.parseFrom(inputStream, baseGroup);

		return memoryStore;
	}
	
	/**
	 * Adds all the certificates, properties and groupmappings from the certStoreToBeAdded to the rwCertStore
	 * 
	 * @param rwCertStore
	 * 				The RWCertStore which should contain all the date from the certStoreToBeAdded
	 * @param certStoreToBeAdded 
	 * 				ROCertStore which should be added to the rwCertStore
	 * @param baseGroup 
	 * 				In which group should all the certificates be moved
	 * @param convertRootElementToGroup true -> a new group is generated based on the friendly name of the certstoreTobeaddted
	 * 									false -> no new group is generated and all the certificates are in the baseGroup
	 * @throws CertificateStoreException 
	 */
	public static void addToCertStore(RWCertStore rwCertStore, ROCertStore certStoreToBeAdded, String baseGroup, boolean convertRootElementToGroup) throws CertificateStoreException {
		if (convertRootElementToGroup) {
			// Inserts the source store's friendly name as an extra level, for example "Base"
			// becomes "Base/My Store".
			baseGroup += "/"+certStoreToBeAdded.getConfiguration().getFriendlyName();
		}
	
		ICertificateStoreConfiguration storeConf = rwCertStore.getConfiguration();
		baseGroup = at.asit.cce.api.util.Util.checkBaseGroup(baseGroup, "/");
		ICertificateStoreConfiguration configuration = certStoreToBeAdded.getConfiguration();
		HashSet<String> sourceGroups = configuration.getAllGroups();
		Iterator<String> q = sourceGroups.iterator();
		while(q.hasNext()) {
			String sourceGroup = q.next();
						
			// Rebases each source group under baseGroup. With baseGroup "Root", group "A/B"
			// becomes "Root/A/B". A group that splits into no parts maps to baseGroup itself.
			Vector<String> split = Utils.convertStringToStringArray(sourceGroup, "/");
			String newGroup = "";
			if (split.size() > 0) {
				newGroup = baseGroup + "/";
			} else {
				newGroup = baseGroup;
			}
			newGroup += Utils.convertStringArrayToString(split, "/");
			storeConf.addGroup(newGroup);
			//Set the expand/collapse state
			storeConf.setExpanded(newGroup, configuration.getExpanded(sourceGroup));
		}
		AllCertificateFilter allCertFilter = new AllCertificateFilter();
		Vector<X509Certificate> certificates = certStoreToBeAdded.getCertificates(allCertFilter);
		Enumeration<X509Certificate> e = certificates.elements();
		while( e.hasMoreElements()) {
			X509Certificate tempCert = e.nextElement();
			CertificateStoreProperties props1 = certStoreToBeAdded.getCertificateProperties(tempCert);
			CertificateStoreProperties props2 = null;
			// An existing certificate keeps its current properties and only gains groups. A new
			// one gets fresh properties of the target store's type, with the hash and
			// issuer/serial taken from the source.
			if (rwCertStore.isMember(tempCert)) {
				props2 = rwCertStore.getCertificateProperties(tempCert);
			} else {
				props2 = CertificateStoreFactory.getInstance().getCertificateStoreProperties(rwCertStore.getType());
				props2.setCertificateHash(props1.getCertificateHash());
				props2.setCertificateIssuerAndSerial(new IssuerAndSerialNumber(tempCert));
			}
			HashSet groups = props1.getAllGroups();
			// Same rebasing as for the store groups above, applied to each group this certificate
			// belongs to.
			Iterator i = groups.iterator();
			while(i.hasNext()) {
				String group = (String) i.next();
				Vector<String> split = Utils.convertStringToStringArray(group, "/");
				String newGroup = "";
				if (split.size() > 0) {
					newGroup = baseGroup + "/";
				} else {
					newGroup = baseGroup;
				}
				newGroup += Utils.convertStringArrayToString(split, "/");
				props2.addGroup(newGroup);
				// Friendly names are stored per group, so each one is carried over to the rebased
				// group name.
				String friendlyName = props1.getFriendlyName(group);
				props2.setFriendlyName(friendlyName,newGroup );
			}	
			// Added only after all of the certificate's groups and friendly names are set on
			// props2.
			rwCertStore.addCertificate(tempCert, props2);
		}
	}
	
	/**
	 * Returns true if the "keyEncipherment" or the "dataEncipherment" bit of the keyusage 
	 * extension is set
	 * 
	 * @param keyUsage
	 * @return true if one of the two bits is set, false otherwise or if keyUsage is null
	 */
	public static boolean checkKeyUsage(boolean[] keyUsage) {
		if (keyUsage == null) {
			return false;
		}
		// dataEncipherment or keyEncipherment
		if (!keyUsage[3] && !keyUsage[2]) {
			return false;
		}
	
		return true;
	}
	
	/**
	 * Adds the CCE1 certstore located in the directory 'cce1CertStore' to the XMLDirectoryStorecert
	 * 
	 * @param xmlCertificateStore the xmlcertstore which should store the certificates and binded them to the CCE2Group 
	 * @param cce1CertStore the location of the CCE1certstore which should be added
	 */
	public static void addCCE1CertificateStore(XMLDirectoryRWCertificateStore xmlCertificateStore, File cce1CertStore) {
		File groupMappings = new File(cce1CertStore,"groupMappings");
		
		// Keys are certificate file names without extension. groupMap is looked up with the same
		// keys.
		HashMap<String,X509Certificate> certificates = readCCE1Certificates(cce1CertStore);
		HashMap<String,String> groupMap = readCCE1GroupMappings(groupMappings);
		
		String cce2group = "CCE1 Certificates";
		
		Set<String> keys = certificates.keySet();
		Iterator<String> i = keys.iterator();
	
		while (i.hasNext()) {
			String hashValue = i.next();
			X509Certificate cert = certificates.get(hashValue);
			String filename = groupMap.get(hashValue);
			
			// An unmapped certificate goes to "CCE1 Certificates". A mapped one goes to a
			// subgroup, for example "CCE1 Certificates/USIR00".
			String groupName = cce2group;
			if (filename != null) {
				groupName = groupName + "/" + filename;
			}
			
			// A certificate already in the store keeps its properties and gains the new group.
			// Failures are logged per certificate so the rest are still imported.
			try {
				CertificateStoreProperties props = xmlCertificateStore.getCertificateProperties(cert);
				if (props != null) {
					props.addGroup(groupName);
					props.setFriendlyName(CCEUtils.getCN(cert), groupName);
					xmlCertificateStore.setProperties(cert, props);
				} else {
					props = new StandardCertificateStoreProperties(cert,groupName);
					xmlCertificateStore.addCertificate(cert, props);
				} 
			} catch (Exception e) {
				logger.error("Error while adding certificate: " + hashValue, e);
			}
		}
		try {
			// Commit runs once, after all certificates, so they are written together.
			xmlCertificateStore.commit();
		} catch (Exception e1) {
			logger.error("cannot write certstore",e1);
		}
	}
	
	/**
	 * Scans the directorySuite directory for certificates
	 * 
	 * @param directorySuite The directory with from which the CCEv1 certifcates are located
	 * @return HashMap<String,X509Certificate> contains a the location of the cce1certificate to the X509Certificate
	 */
	protected static HashMap<String,X509Certificate> readCCE1Certificates(File directorySuite) {
		HashMap<String,X509Certificate> returnMap = new HashMap<String,X509Certificate>();
		File[] files = directorySuite.listFiles();
		
		for (int i=0;i<files.length;i++) {
			File currentFile = files[i];
			// Only files whose path ends in ".cer" are read. A file that fails to parse is logged
			// and skipped.
			if (currentFile.getAbsolutePath().endsWith(".cer")) {
				try {
					FileInputStream cis = new FileInputStream(currentFile);
					X509Certificate cert;
					try {
						cert = new X509Certificate(cis);
					} finally {
						cis.close();
					}
					String certHash = currentFile.getName();
					// The map key is the file name up to its first dot, so "A0BB92.cer" gives
					// "A0BB92". These keys must match the left-hand side of the groupMappings
					// lines.
					certHash = certHash.substring(0, certHash.indexOf("."));
					returnMap.put(certHash, cert);
				} catch (Exception e) {
					logger.error("Could not read cce1 certificate: " + currentFile.getAbsolutePath());
				}
			}
		}
		return returnMap;
	}
	
	/**
	 * Maps every cce1groupmapping to a hashmap
	 * 
	 * @param groupMappingFile The file which is placed in every cce1certstore where sequences like A0BB92:USIR00 placed
	 * @return HashMap<String,String> map which keys contains the uuids of the certs ad the the categorie
	 * From the map on could import the categories from the certstore
	 */
	protected static HashMap<String,String> readCCE1GroupMappings(File groupMappingFile) {
		HashMap<String,String> returnMap = new HashMap<String,String>();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(groupMappingFile)));
			String line = "";
			try {
			while ((line=br.readLine())!=null) {
				try {
					// Each line has the form "hash:group", so "A0BB92:USIR00" maps A0BB92 to
					// USIR00. Tokens after the second are ignored. A line without a colon, or an
					// empty line, throws here and is only logged, and reading continues with the
					// next line.
					StringTokenizer st = new StringTokenizer(line,":");
					String hash = st.nextToken();
					String filename = st.nextToken();
					returnMap.put(hash, filename);
				} catch (Exception e) {
					logger.error("Problem while parsing groupMapping" + line);
				}
			}
			} finally {
				br.close();
			}
		} catch (Exception e) {
			logger.error("Error while reading groupMappings: " + groupMappingFile.getAbsolutePath());
		}
		return returnMap;		
	}

}
