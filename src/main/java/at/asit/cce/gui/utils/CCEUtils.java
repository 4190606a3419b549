package at.asit.cce.gui.utils;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLCertificateStoreConfiguration;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLDirectoryRWCertificateStore;
import at.asit.cce.api.encryption.EncryptionContainer;
import at.asit.cce.api.encryption.EncryptionContainerFactory;
import at.asit.cce.api.encryption.FileEncryptionException;
import at.asit.cce.api.encryption.smimecontainer.SmimeParameters;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.filesystem.DirectoryModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.filesystem.FileModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.DecryptedContainerModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.EncryptedContainerModel;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;
import iaik.pkcs.PKCSParsingException;
import iaik.pkcs.pkcs7.ContentInfoStream;
import iaik.pkcs.pkcs7.SignedDataStream;
import iaik.x509.X509Certificate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Collection of helper functions used in CCE
 */
public class CCEUtils {

	
	public static Logger logger = Logger.getLogger(CCEUtils.class); 
	
	/**
	 * Returns a usable filename in the given directory.
	 * If the baseName is not free, the name will be extended by a number. (eg. filename 2)
	 * @param baseDirectory the directory to check for a free name.
	 * @param baseName the desired name
	 * @param removeFileExtension if set to true, the part from the last "." on will be discarded in the result filename.
	 * If set to false, the complete String is the desired name, eg. "Filename.ext".
	 * @return A java.io.File
	 */
	public static File getFreeName(File baseDirectory,
									  String baseName,
									  boolean removeFileExtension) {
		
		// Cuts from the last dot, so "report.tar.gz" becomes "report.tar". The check
		// fileExtensionIndex > 0 leaves a name whose only dot is its first character, such as
		// ".config", unchanged.
		if(removeFileExtension) {
			int fileExtensionIndex = -1;
			boolean hasMoreDots = true;
			
			while (hasMoreDots) {
				int index = baseName.indexOf(".", fileExtensionIndex + 1);
				if (index >= 0) {
					fileExtensionIndex = index;
				}
				else {
					hasMoreDots = false;
				}
			}
			
			if (fileExtensionIndex > 0) {
				baseName = baseName.substring(0, fileExtensionIndex);
			}	
		}
		
		boolean found = false;
		int index = 1;
		String fileName = baseName;
		File unusedFile = null;
		
		// Tries baseName, then "baseName 1", "baseName 2" and so on. If "data" and "data 1" exist,
		// the result is "data 2". The file is only checked, not created, so the name can be taken
		// before the caller uses it.
		while (!found) {
			unusedFile = new File(baseDirectory, fileName);
			if (!unusedFile.exists()) {
				found = true;
			}
			else {
				fileName = baseName + " " + index;
				index++;
			}
		}
		return unusedFile;
	}
	
	/**
	 * Loads and converts a certificate from a file in the iaik.x509.X509Certificate Format
	 * @param certificateFile
	 * @return the certificate, or null if the file is not found or cannot be read.
	 */
	public static X509Certificate loadCertificateFromFile(File certificateFile) {
		try {
			// loadCertificateFromStream catches its own parse errors, so close is reached for both
			// a certificate and a null result.
			FileInputStream inputStream = new FileInputStream(certificateFile);
			X509Certificate certificate = loadCertificateFromStream(inputStream);
			inputStream.close();
			return certificate;
		} catch (FileNotFoundException e) {
			logger.info("Cannot find certificate: " + certificateFile.getAbsolutePath(), e);
		} catch (IOException e) {
			 logger.info("Cannot read certificate: IO Exception" + certificateFile.getAbsolutePath(), e);
		}
		return null;	
	}

	/**
	 * Converts a InputStream as a Certificat in the iaik.x509.X509Certificate Format
	 * @param inputStream
	 * @return a X509Certificat or null if corrupt
	 */
	public static X509Certificate loadCertificateFromStream (InputStream inputStream) {
		try {
			return new X509Certificate(inputStream);
		} catch (CertificateException e) {
			logger.info("Certificate is corrupted: ", e);
		} catch (IOException e) {
			logger.info("Cannot read certificate: IO Problem", e);
		}
		return null;
	}
	
	/**
	 * Loads and converts X509Certificats or PKCS7 Files
	 * @param files
	 * @return a vector of X509Certificates
	 */
	public static Vector<X509Certificate> loadCertificates(Vector<File> files) {
		Vector<X509Certificate> certificates = new Vector<X509Certificate>(files.size());
		Enumeration<File> filesEnumeration = files.elements();
		while (filesEnumeration.hasMoreElements()) {
			File file = filesEnumeration.nextElement();
			// A file that is not a single certificate is opened again and read as PKCS7. Files
			// that fail both ways add nothing, so the result can be shorter than files.
			X509Certificate certificate = loadCertificateFromFile(file);
			if (certificate == null) {
				Vector<X509Certificate> certificatesFromPKCS7 =
					loadCertificatesFromPKCS7File(file);
				certificates.addAll(certificatesFromPKCS7);
			}
			else {
				certificates.add(certificate);
			}
		}
		return certificates;
	}
	
	/**
	 * Loads a PKCS7 File and converts every certificat in it to a iaik.x509.X509Certificat 
	 * @param certificateFile
	 * @return A vector of iaik.x509.X509Certificat 
	 */
	public static Vector<X509Certificate> loadCertificatesFromPKCS7File (File certificateFile) {
		Vector<X509Certificate> certificates = new Vector<X509Certificate>();
		try {
			FileInputStream inputStream = new FileInputStream(certificateFile);
			try {
				certificates.addAll(loadCertificatesFromPKCS7Stream(inputStream));
			} finally {
				inputStream.close();
			}
		} catch (FileNotFoundException e) {
			logger.info("Cannot find PKCS7 file: " + certificateFile.getAbsolutePath(), e);
		} catch (IOException e) {
			logger.info("Cannot read PKCS7 file. File is corrupted: " + certificateFile.getAbsolutePath(), e);
		}
		return certificates;
	}

	/**
	 * Loads a PKCS7 InputStream and converts every certificat to a iaik.x509.X509Certificat 
	 * @param inputStream
	 * @return A vector of iaik.x509.X509Certificat
	 */
	public static Vector<X509Certificate> loadCertificatesFromPKCS7Stream (InputStream inputStream) {
		Vector<X509Certificate> certificates = new Vector<X509Certificate>();			
		ContentInfoStream cis = null;
	    SignedDataStream signed_data = null;
	    try {
			cis = new ContentInfoStream(inputStream);
		    signed_data = (SignedDataStream) cis.getContent();
		} catch (PKCSParsingException e) {
			logger.info("Cannot parse PKCS7 InputStream: Parsing Problem", e);
			return certificates;
		} catch (IOException e) {
			logger.info("Cannot parse PKCS7 InputStream: IO Problem", e);
			return certificates;
		} catch (ClassCastException e) {
			logger.info("Cannot parse PKCS7 InputStream: content is not signed data", e);
			return certificates;
		}
		
		// Only certificates that pass checkEncryptionCertUsage are kept.
		X509Certificate [] certs = signed_data.getCertificates();
		     
		for (int i = 0; i < certs.length; i++) {
			if (checkEncryptionCertUsage(certs[i])) {
				certificates.add(certs[i]);
			}
		}
		return certificates;
	}
	
	/**
	 * Checks the keyusage attribut of a X509Certificat. Every certificate is currently accepted.
	 */
	public static boolean checkEncryptionCertUsage (X509Certificate certificate) {
		if (certificate.getKeyUsage() == null) {
			return true;
		}
		
		// Indexes follow the X.509 KeyUsage bit order: 2 is keyEncipherment, 3 is
		// dataEncipherment.
		if (certificate.getKeyUsage()[3] || certificate.getKeyUsage()[2]) {
			//NOTHING TO DO
		}
		else {
			return true;
		}
		return true;
	}
	
	public static String getCN(X509Certificate certificate) {
		String subject = certificate.getSubjectDN().getName();
		// The CN value runs from just after "CN=" to the next comma, or to the end when CN is the
		// last component.
		int start = subject.indexOf("CN=") + 3;
		int end = subject.indexOf(",", start);
		if (end < 0) {
			end = subject.length();
		}
		// OU comes from the subject, else from the issuer. With neither, a single space separates
		// name and serial. For example, CN "Test", OU "Dev" and serial 42 give "Test Dev 42";
		// without any OU the result is "Test 42".
		String orgUnit = ((Name)certificate.getSubjectDN()).getRDN(ObjectID.organizationalUnit);
		if (orgUnit == null) {
			orgUnit = ((Name)certificate.getIssuerDN()).getRDN(ObjectID.organizationalUnit);
		}
		if (orgUnit == null) {
			orgUnit = " ";
		}
		else {
			orgUnit = " " + orgUnit + " ";
		}
		return subject.substring(start, end) + orgUnit + certificate.getSerialNumber();
	}
	
	
	/**
	 * Creates a new SMIME container with the CCE specific configuration
	 */
	public static EncryptionContainer createNewContainer() {
		EncryptionContainerFactory factory = EncryptionContainerFactory.getInstance();
		
		/*
		 * Creating CCE specific configuration.
		 */
		EncryptionContainer container = factory.getEncryptionContainer("smimecontainer", null);
		SmimeParameters parameters = (SmimeParameters)factory.getEncryptionParameters("smimecontainer");
		parameters.setFriendlyName(Messages.CCEUtils_14);
		parameters.setCCE2CertificateFormat(true);
		parameters.setDelete(false);
		container.setEncryptionParameters(parameters);
		
		/*
		 * Creating a CertificateStore for containing the receiver certificates.
		 */
		XMLDirectoryRWCertificateStore certificateStore = null;
		try {
			certificateStore = new XMLDirectoryRWCertificateStore();
		} catch (CertificateStoreException e1) {
			logger.error("Cannot create XMLDirectoryRWCertificateStore", e1);
			return null;
		}
		
		XMLCertificateStoreConfiguration certificateStoreConfiguration = new XMLCertificateStoreConfiguration();
		
		// The configuration is applied once while empty and again after name and separator are
		// filled in. A failure of either call is only logged, and the container is still returned;
		// only a failure to create the store returns null.
		try {
			certificateStore.setConfiguration(certificateStoreConfiguration);
		} catch (CertificateStoreException e1) {
			logger.error("Cannot set XMLDirectoryRWCertificateStoreConfiguration", e1);
		}
		
		certificateStoreConfiguration.setFriendlyName("Memory certificate store");  //$NON-NLS-1$
		certificateStoreConfiguration.setGroupSeperator("/");  //$NON-NLS-1$

		try {
			certificateStore.setConfiguration(certificateStoreConfiguration);
		} catch (CertificateStoreException e) {
			logger.error("Cannot create container certificate store", e);
		}
		
		parameters.setMemoryCertificateStore(certificateStore);
		
		return container;
	}
	
	public static EncryptionContainer getEncryptionContainer (BasicModel basicModel) {
		// Both lookups run, but an encrypted container ancestor wins over a decrypted one. The
		// result is null when neither exists.
		BasicModel encryptedContainerModel = basicModel.getParentWithExactInstance(EncryptedContainerModel.class, true);
		BasicModel decryptedContainerModel = basicModel.getParentWithExactInstance(DecryptedContainerModel.class, true);
		if (encryptedContainerModel != null) {
			return ((EncryptedContainerModel)encryptedContainerModel).getEncryptionContainer();
		}
		else if (decryptedContainerModel != null) {
			return ((DecryptedContainerModel)decryptedContainerModel).getEncryptionContainer();
		}
		return null;
	}
	
	/*
	 * Returns the location of the file; files not yet in the container are added to unencryptedFiles.
	 */
	public static Vector<String> extractLocation (FileModel fileModel, EncryptionContainer encryptionContainer, HashMap<String, File> unencryptedFiles) {
		Vector<String> locations = new Vector<String>();
		String location = fileModel.getFullName();
		try {
			// The location is added even when the existence check throws; in that case the file is
			// not recorded in unencryptedFiles.
			locations.add(location);
			if (!encryptionContainer.contentPartExists(location)) {
				// Keyed by location, so a second file with the same full name replaces the first.
				unencryptedFiles.put(location, fileModel.getFile());
			}
		} catch (FileEncryptionException e) {
			logger.error("Error while checking location: " + fileModel.getFullName());
		}
		return locations;
	}
	

	public static Vector<String> extractLocation (DirectoryModel directoryModel, EncryptionContainer encryptionContainer, HashMap<String, File> unencryptedFiles) {
		Vector<String> locations = new Vector<String>();
		Vector<BasicModel> children = directoryModel.getChildren();
		// Walks the tree depth-first in child order. Directories add no location of their own, and
		// children that are neither files nor directories are ignored.
		for (BasicModel child : children) {
			if (child instanceof FileModel) {
				locations.addAll(extractLocation((FileModel)child, encryptionContainer, unencryptedFiles));
			}
			else if (child instanceof DirectoryModel) {
				locations.addAll(extractLocation((DirectoryModel)child, encryptionContainer, unencryptedFiles));
			}
		}
		return locations;
	}
}
