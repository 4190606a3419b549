package at.asit.cce.api.certstore.xmldirectorycertstore;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.CertificateStoreProperties;
import at.asit.cce.api.certstore.ICertificateStoreConfiguration;
import at.asit.cce.api.certstore.RWCertStore;
import at.asit.cce.api.certstore.StandardCertificateStoreProperties;
import at.asit.cce.api.certstore.filters.CertificateFilter;
import at.asit.cce.gui.utils.CCEUtils;

import iaik.cms.IssuerAndSerialNumber;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * RWCertificateStore implementation.
 * uses an xml file to persist certificates
 */
public class XMLDirectoryRWCertificateStore
	extends XMLDirectoryROCertificateStore implements RWCertStore {

	public XMLDirectoryRWCertificateStore () throws CertificateStoreException {
	}

	/**
	 * add the certificate to the store. uses cn as name and stores the
	 * certificate to the "nogroup" group.
	 * 
	 * @param certificate certificateToAdd
	 * @throws CertificateStoreException in case of an exception
	 */
	@Override
	public void addCertificate (X509Certificate certificate)
		throws CertificateStoreException {
		// Every certificate added this way lands in the single group "nogroup", with its CN as the
		// friendly name there; an existing entry with the same issuer and serial is overwritten.
		logger.debug("Adding certificate to store)");
		StandardCertificateStoreProperties properties = new StandardCertificateStoreProperties();
		properties.addGroup("nogroup");
		// The SHA fingerprint bytes are turned into a string with an empty separator and stored as
		// the certificate hash.
		properties.setCertificateHash(Util.toString(certificate
			.getFingerprintSHA(), ""));
		properties
			.setCertificateIssuerAndSerial(new IssuerAndSerialNumber(
			certificate));
		properties.setFriendlyName(CCEUtils.getCN(certificate), "nogroup");

		storeCertificate(certificate, properties);
	}

	/**
	 * add the certificates to the store. uses cn as name and stores the
	 * certificate to the "nogroup" group.
	 * 
	 * @param certificates certificates certificatesToAdd
	 * @throws CertificateStoreException in case of an exception
	 */
	@Override
	public void addCertificates (Vector<X509Certificate> certificates)
		throws CertificateStoreException {
		// Each certificate is stored and committed on its own, so a failure part way leaves the
		// earlier ones written to disk.
		Enumeration<X509Certificate> enumeration = certificates.elements();
		while (enumeration.hasMoreElements()) {
			// all certificates will be added to group "nogroup"
			addCertificate(enumeration.nextElement());
		}
	}

	/**
	 * remove the groupinformation for that particular certificate.
	 * 
	 * @param properties certificateProperties
	 * @param certificate thecertificate
	 */
	protected void removeGroup (CertificateStoreProperties properties,
		X509Certificate certificate) {
		// Only the groups named in the given properties are touched. A group whose set becomes
		// empty is dropped from groupInformation, so a later lookup of it yields null rather than
		// an empty set.
		HashSet<String> groups = properties.getAllGroups();
		Iterator<String> iterator = groups.iterator();

		// for each group do:
		while (iterator.hasNext()) {
			String group = iterator.next();
			HashSet<X509Certificate> certificates = groupInformation
				.get(group);

			if (certificates != null) {
				certificates.remove(certificate);

				if (certificates.isEmpty()) {
					groupInformation.remove(group);
				}
			}
		}
	}

	/**
	 * add certificates to groups. group will be added to the configuration if
	 * not existent
	 * 
	 * @param properties certificateStoreProperties
	 * @param certificateToAdd certificate
	 */
	@Override
	protected void addGroup (CertificateStoreProperties properties,
		X509Certificate certificateToAdd) {
		// add groups to the configuration if not already existing
		storeConfiguration.addGroups(new HashSet<String>(properties.getAllGroups()));
		// The groups are registered in the store configuration before the in-memory group map is
		// updated.
		super.addGroup(properties, certificateToAdd);
	}

	/**
	 * actually creates the xml tree or changes it (if changing properties of
	 * location. removes the group information and adds the certificate do each
	 * of the groups
	 * 
	 * @param certificateToStore cert certificateToStore
	 * @param properties prop
	 * @throws CertificateStoreException certificateStoreException
	 */
	protected void storeCertificate (X509Certificate certificateToStore,
		CertificateStoreProperties properties) throws CertificateStoreException {
		// The order matters: groups are updated first, then the cached element is either rewritten
		// in place or created, and only then is the whole document written out.
		logger.debug("Storing certificate)");
		IssuerAndSerialNumber iAndS = new IssuerAndSerialNumber(
			certificateToStore);

		// add the group information
		addGroup(properties, certificateToStore);
		// get certificate element from certificate cache
		Element x509CertificateElement = certificateElements
			.get(iAndS);
		// Get the certificate store element
		Element certificateStoreElement = (Element) getSingleNode("/certStore:XMLCertificateStore");

		// modify existing certificate
		if (x509CertificateElement != null) {
			Text id = getIDText(x509CertificateElement);
			Text type = getTypeText(x509CertificateElement);
			id.setData(properties.getCertificateHash());
			// convert int to string
			type.setData(properties.getType() + "");
			
			// write new groups for the certificate
			HashSet<String> groups = properties.getAllGroups();
			Element groupInformationElement;
			
			//remove old group information
			groupInformationElement = (Element) x509CertificateElement
				.getElementsByTagName("GroupInformation").item(0);
			// The old GroupInformation element is discarded and rebuilt, so groups missing from
			// the new properties do not linger in the XML.
			x509CertificateElement.removeChild(groupInformationElement);
			
			//all group information
			groupInformationElement = certificateStoreDocument
				.createElement("GroupInformation");
			x509CertificateElement.appendChild(groupInformationElement);

			Iterator<String> groupIterator = groups.iterator();
			// for each group do:
			while (groupIterator.hasNext()) {
				// Each group gets its own Group element holding the name and the friendly name
				// stored for that group.
				String group = groupIterator.next();

				Element groupElement = certificateStoreDocument
					.createElement("Group");
				groupInformationElement.appendChild(groupElement);
				Element groupName = certificateStoreDocument
					.createElement("GroupName");
				groupElement.appendChild(groupName);
				Text groupNameText = certificateStoreDocument
					.createTextNode(group);
				groupName.appendChild(groupNameText);
				Element friendlyName = certificateStoreDocument
					.createElement("FriendlyName");
				groupElement.appendChild(friendlyName);
				Text friendlyNameText = certificateStoreDocument
					.createTextNode(properties.getFriendlyName(group));
				friendlyName.appendChild(friendlyNameText);
			}
		} else {
			// generate a new certificate element
			x509CertificateElement = getX509CertificateElement(properties,
				certificateToStore);
			// append this element to the certificate store root element
			certificateStoreElement.appendChild(x509CertificateElement);
			// write the element to cache
			certificateElements.put(iAndS, x509CertificateElement);
		}
		//write to disk
		commit();
	}

	/**
	 * delete a certificate from the store
	 * 
	 * @param certificateToDelete certificateToDelete
	 * @throws CertificateStoreException certificatestoreException
	 */
	@Override
	public void deleteCertificate (X509Certificate certificateToDelete)
		throws CertificateStoreException {
		// in case the certificate does not exist thrown an exception
		if (certificateToDelete == null) {
			// A null certificate is reported as a missing certificate, not as an illegal argument.
			logger.debug("Certificate does not exist: certificate is null");
			throw new CertificateStoreException("Certificate does not exist",
				CertificateStoreException.CERT_DOES_NOT_EXIST);
		}
		logger.debug("Deleting certificate with issuerandserial: "
			+ (new IssuerAndSerialNumber(certificateToDelete)).toString());
		if (!isMember(certificateToDelete)) {
			logger.debug("Certificate does not exist: issuerandserial: "
				+ (new IssuerAndSerialNumber(certificateToDelete)).toString());
			throw new CertificateStoreException("Certificate does not exist",
				CertificateStoreException.CERT_DOES_NOT_EXIST);
		}
		IssuerAndSerialNumber iAndS = new IssuerAndSerialNumber(
			certificateToDelete);
		// get certificate element from cache
		Element x509CertificateElement = certificateElements
			.get(iAndS);

		// get the root element
		Element certificateStoreElement = (Element) getSingleNode("/certStore:XMLCertificateStore");
		// A member without a cached element removes nothing, but the document is still committed.
		if (x509CertificateElement != null) {
			// remove the certificate
			certificateStoreElement.removeChild(x509CertificateElement);
			// remove from certificate cache
			certificateElements.remove(new IssuerAndSerialNumber(
				certificateToDelete));
		}
		commit();
	}

	/**
	 * add the certificate and the corresponding properties to the incore
	 * structures
	 * 
	 * @param x509CertificateToAdd cert
	 * @param Properties prop
	 * @throws CertificateStoreException certStoreExcpetion
	 */
	@Override
	public void addCertificate (X509Certificate x509CertificateToAdd,
		CertificateStoreProperties Properties)
		throws CertificateStoreException {
		logger.debug("Adding certificate to store (cert and props)");
		storeCertificate(x509CertificateToAdd, Properties);
	}

	/**
	 * add the certificates and the corresponding properties to the incore
	 * structures
	 * 
	 * @param x509CertificatesToAdd certs
	 * @param Properties prop
	 * @throws CertificateStoreException certStoreExcpetion
	 */
	@Override
	public void addCertificates (Vector<X509Certificate> x509CertificatesToAdd,
		Vector<CertificateStoreProperties> Properties)
		throws CertificateStoreException {
		logger.debug("Adding certificates to store (certs and props)");
		// Lengths are compared before anything is stored, so a mismatch writes nothing;
		// certificates and properties are then paired by position.
		if (x509CertificatesToAdd.size() != Properties.size())
			throw new IllegalArgumentException(
				"length of certificates and properties does not match");
		Enumeration<X509Certificate> enumCertifcates = x509CertificatesToAdd.elements();
		Enumeration<CertificateStoreProperties> enumProperties = Properties.elements();
		while (enumCertifcates.hasMoreElements()) {
			storeCertificate(enumCertifcates.nextElement(), enumProperties
				.nextElement());
		}
	}

	@Override
	public void deleteCertificate (Vector<X509Certificate> x509CertificatesToDelete)
		throws CertificateStoreException {
		Enumeration<X509Certificate> enumeration = x509CertificatesToDelete.elements();
		while (enumeration.hasMoreElements()) {
			// Stops at the first certificate that is not in the store; the ones deleted before it
			// stay deleted.
			deleteCertificate(enumeration.nextElement());
		}
	}

	@Override
	public void deleteCertificate (IssuerAndSerialNumber ias)
		throws CertificateStoreException {
		logger.debug("Deleting certificate with issuerandserial: "
			+ ias.toString());
		// An unknown issuer and serial is ignored here, whereas the certificate-based overload
		// throws CERT_DOES_NOT_EXIST.
		Element x509CertificateElement = certificateElements
			.get(ias);
		if (x509CertificateElement != null) {
			deleteCertificate(getX509Certificate(x509CertificateElement));
		}
	}

	/**
	 * delete the certificate on the basis of the certificatefilter
	 * 
	 * @param filter CertificateFilter
	 * @throws CertificateStoreException CertificateStoreException
	 */
	@Override
	public void deleteCertificate (CertificateFilter filter)
		throws CertificateStoreException {
		// Every match is deleted and committed separately, so n matches cause n full writes of the
		// document.
		Enumeration<Element> enumeration = certificateElements.elements();
		while (enumeration.hasMoreElements()) {
			Element x509CertificateElement = enumeration
				.nextElement();
			X509Certificate cert = getX509Certificate(x509CertificateElement);
			IssuerAndSerialNumber ias = new IssuerAndSerialNumber(cert);
			CertificateStoreProperties Properties = getCertificateProperties(ias);
			if (filter.matches(cert, Properties)) {
				deleteCertificate(cert);
			}
		}
	}

	@Override
	public void setProperties (X509Certificate certificate,
		CertificateStoreProperties properties)
		throws CertificateStoreException {
		// An empty message is used; callers have to tell this failure apart by its
		// CERT_DOES_NOT_EXIST code.
		if (!isMember(certificate))
			throw new CertificateStoreException("",
				CertificateStoreException.CERT_DOES_NOT_EXIST);

		// The removal has to come before storeCertificate, which adds the certificate back to the
		// groups through addGroup; the other way round the certificate would be dropped from those
		// groups right after being added.
		removeGroup(properties, certificate);
		storeCertificate(certificate, properties);
	}

	/**
	 * @param ias issuer and serial
	 * @param properties properties
	 * @throws CertificateStoreException certificateStoreException
	 */
	@Override
	public void setProperties (IssuerAndSerialNumber ias,
		CertificateStoreProperties properties)
		throws CertificateStoreException {
		X509Certificate certificate = getCertificate(ias);
		setProperties(certificate, properties);
	}

	@Override
	public void deleteCertStore () throws CertificateStoreException {
	}

	@Override
	public ICertificateStoreConfiguration getConfiguration () {
		return storeConfiguration;
	}

	/**
	 * set the configuration for the certstore
	 * 
	 * @param configuration configuration
	 * @throws CertificateStoreException certStoreException
	 */
	@Override
	public void setConfiguration (ICertificateStoreConfiguration configuration)
		throws CertificateStoreException {
		super.setConfiguration(configuration);
		// A changed configuration is written to disk at once.
		commit();
	}

	@Override
	public String getType () {
		// This string names the store kind and is separate from the int field type that commit
		// checks.
		return "XMLDirectoryRWCertificateStore";
	}

	@Override
	public void commit () throws CertificateStoreException {
		// only a read-write store (type 1) is written back
		if (type == 1) {
			try {
				// write document to disk
				javax.xml.transform.TransformerFactory tFactory = javax.xml.transform.TransformerFactory
					.newInstance();

				javax.xml.transform.Transformer transformer = tFactory
					.newTransformer();

				javax.xml.transform.dom.DOMSource source = new javax.xml.transform.dom.DOMSource(
					certificateStoreDocument);

				// The base location is initialised before its output stream is opened.
				storeConfiguration.getBaseLocation().init();
				java.io.OutputStream os = storeConfiguration.getBaseLocation()
					.getOutputStream();

				javax.xml.transform.stream.StreamResult result = new javax.xml.transform.stream.StreamResult(
					os);
				transformer.transform(source, result);
				os.close();
			} catch (Exception e) {
				// The cause is only logged; the thrown exception carries just the message.
				logger.error("Cannot commit xmlcertificate store to disk", e);
				throw new CertificateStoreException(
					"Cannot commit xmlcertificate store to disk");
			}
		}
	}
}
