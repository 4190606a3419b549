/*
 * Holds the options for creating S/MIME CMS enveloped data: content algorithm and key length,
 * recipient infos, an in-memory certificate store, a friendly name, and flags for deletion and the
 * CCE1 and CCE2 certificate formats. Construction sets AES-256 in CBC mode with a bit length of
 * 256, CCE2 on, CCE1 off and certificates included. Setters store values as given, without checks.
 */
package at.asit.cce.api.encryption.smimecontainer;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.controller.converters.CertificateStoreConverter;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLDirectoryRWCertificateStore;
import at.asit.cce.api.encryption.FileEncryptionFactory;
import at.asit.cce.api.encryption.param.EncryptionParameters;

import iaik.asn1.structures.AlgorithmID;
import iaik.cms.RecipientInfo;
import iaik.x509.X509Certificate;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This class implements the options for an S/MIME CMS EnvelopedData
 *
 */
public class SmimeParameters implements EncryptionParameters {

	Hashtable<String,X509Certificate> certs = new Hashtable<String,X509Certificate>();
	/**
	 * A set, so adding an equal RecipientInfo twice keeps a single entry.
	 */
	HashSet<RecipientInfo> recipientInfos;
	boolean delete = false;
	/**
	 * Algorithm and bit length are separate fields; setting one does not update the other, so a
	 * caller changing the algorithm sets a matching length.
	 */
	AlgorithmID algorithmID = AlgorithmID.aes256_CBC;
	int keyLength = 256;
	XMLDirectoryRWCertificateStore certificateStore;
	String friendlyName;
	boolean includeCertificates;
	Logger logger;
	boolean cce1Format;
	boolean cce2Format;
	
	/**
	 * Creates a new instance of SmimeParameters
	 */
	public SmimeParameters() {
		recipientInfos = new HashSet<RecipientInfo>();
		friendlyName = "SMIME Encryption Container"; //$NON-NLS-1$
		includeCertificates = true;
		logger = Logger.getLogger(getClass());
		cce1Format = false;
		cce2Format = true;
	}

	public AlgorithmID getAlgorithm() {
		return algorithmID;
	}

	public void setAlgorithm(AlgorithmID algorithm) {
		this.algorithmID = algorithm;
	}
	
	public int getBitLength() {
		return keyLength;
	}
	
	public void setBitLength(int bitLength) {
		this.keyLength = bitLength;
	}
	
	public void setDelete(boolean delete) {
		this.delete = delete;
	}
	
	public boolean isDelete() {
		return delete;
	}

	/**
	 * Returns a new Vector on each call, so changing it leaves this object unchanged; its order
	 * follows the HashSet iteration, not the order of adding.
	 */
	public Vector<RecipientInfo> getRecipientInfo() {
		return new Vector<RecipientInfo>(recipientInfos);
	}

	public void addRecipientInfo(RecipientInfo recipientInfo) {
		recipientInfos.add(recipientInfo);
	}

	public void addRecipientInfo(Vector<RecipientInfo> recipientInfo) {
		recipientInfos.addAll(recipientInfo);
	}
	
	/**
	 * Drops every recipient by replacing the set with a new empty one.
	 */
	public void removeRecipientInfo() {
		recipientInfos = new HashSet<RecipientInfo>();
	}
	
	public void removeRecipientInfo(RecipientInfo recipientInfo) {
		recipientInfos.remove(recipientInfo);
	}
	
	public Object clone() {
		// Starts from fresh default parameters from the factory and copies only the delete flag
		// and the certificate store. Algorithm, bit length, recipients, friendly name and format
		// flags are those of a new instance.
		EncryptionParameters newParams = FileEncryptionFactory.getInstance().getEncryptionParameters(FileEncryptionFactory.SMIME_CONTAINER);
		newParams.setDelete(isDelete());
		try 
		{
			// The store is copied by converting it to XML and back into a new memory store, so the
			// clone does not share this object's store. If conversion throws
			// CertificateStoreException, the error is logged and the clone is returned without a
			// store.
			String certStore = CertificateStoreConverter.convertToXMLString(certificateStore);
			XMLDirectoryRWCertificateStore newCertStore = (XMLDirectoryRWCertificateStore) CertificateStoreConverter.convertXMLToMemoryCertStore(certStore, "");
			newParams.setMemoryCertificateStore(newCertStore);
		} catch (CertificateStoreException e) {
			logger.error("canoot clone paramters",e);
		}
		return newParams;
	}

	public XMLDirectoryRWCertificateStore getMemoryCertificateStore() {
		return certificateStore;
	}

	public void setMemoryCertificateStore(
			XMLDirectoryRWCertificateStore memoryRWCertificateStore) {
		this.certificateStore = memoryRWCertificateStore;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}

	public boolean getCCE1CertificateFormat() {
		return this.cce1Format;
	}

	public boolean getCCE2CertificateFormat() {
		return this.cce2Format;
	}

	/**
	 * The two format flags are independent; both may be true or both false.
	 */
	public void setCCE1CertificateFormat(boolean cce1Format) {
		this.cce1Format = cce1Format;
	}

	public void setCCE2CertificateFormat(boolean cce2Format) {
		this.cce2Format = cce2Format;
	}
}
