/*
 * Turns an X.509 certificate into a tree of node and text models for the viewer: subject, issuer,
 * validity, fingerprints, public key, key usage, signature, extensions and a revocation branch.
 * convertToModel builds a whole new tree when no model was given, and only refreshes the given
 * model's revocation children when one was. Revocation data comes from the revocation checker in
 * CCEConfig.CCEMAINCONFIG. The converter keeps the last status it rendered, so an unchanged status
 * leaves the tree untouched. Labels for name attributes and extensions both come from
 * convertObjectIDToString.
 */
package at.asit.cce.gui.presenter.managers.certificateviewer.converter;

import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.controller.commandhandler.jobs.CCERevocationMessage;
import at.asit.cce.gui.controller.commandhandler.jobs.CCERevocationStatus;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.converter.IModelConverter;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.certificateviewer.CertificateNodeModel;
import at.asit.cce.gui.presenter.managers.common.model.certificateviewer.CertificateTextModel;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AVA;
import iaik.asn1.structures.Name;
import iaik.asn1.structures.RDN;
import iaik.security.ecc.interfaces.ECDSAPublicKey;
import iaik.security.rsa.RSAPublicKey;
import iaik.utils.Util;
import iaik.x509.V3Extension;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionInitException;

import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

/***
 * Converter to convert a X509Certificate to a model tree structure which can be
 * read from certificate view dialog
 */
public class CertificateViewerConverter implements IModelConverter {

	/**
	 * Certificate the tree describes; when null, convertToModel returns an empty root without
	 * asking for revocation data.
	 */
	protected X509Certificate certificate;
	/**
	 * Existing tree to refresh; when set, convertToModel takes the update path and casts it to
	 * CertificateNodeModel.
	 */
	protected BasicModel certificateViewModel;
	protected Logger logger;
	/**
	 * Last revocation status rendered by this instance; it starts null and is replaced only when
	 * the status changes.
	 */
	CCERevocationStatus currentRevocationInformation;

	/**
	 * Constructor for the CertificateViewerConverter.
	 * 
	 * @param certificateViewModel
	 *            the model to update with the certificate information
	 * @param certificate
	 *            the certificate to use to update the model
	 */
	public CertificateViewerConverter(BasicModel certificateViewModel,
			X509Certificate certificate) {
		// Used for the update path, where only the revocation branch of certificateViewModel is
		// rebuilt.
		this.certificateViewModel = certificateViewModel;
		this.certificate = certificate;
		logger = Logger.getLogger(this.getClass());
	}

	/**
	 * Constructor for the CertificateViewerConverter for this converter either
	 * create a new model or provide a general description
	 * 
	 * @param certificate
	 *            the certificate to convert
	 */
	public CertificateViewerConverter(X509Certificate certificate) {
		// Leaves certificateViewModel null, so convertToModel builds a new tree.
		this.certificate = certificate;
		logger = Logger.getLogger(this.getClass());
	}

	/**
	 * Convert a X509Certificate to a model tree structure. @see
	 * IModelConverter#convertToModel()
	 * @return
	 * 		the model
	 */
	@Override
	public BasicModel convertToModel() {
		// checks if we need to create a new model or only have to update the
		// existing model
		if (this.certificateViewModel != null) {
			// The given model must be a CertificateNodeModel; it is changed in place and the same
			// object is returned.
			addRevocationInfos((CertificateNodeModel) certificateViewModel);
			return certificateViewModel;
		} else {

			CertificateNodeModel rootNode = new CertificateNodeModel(
					"Root node");
			CertificateTextModel certificateTextModel = null;
			// With no certificate, the tree is just an empty root.
			if (this.certificate == null) {
				return rootNode;
			}
			// The subject branch holds the subject name attributes followed by the serial number.
			CertificateNodeModel subjectNodeModel = new CertificateNodeModel(
					Messages.CCESecurityDeviceManagerConfig_0);
			subjectNodeModel.setExpanded(true,false);
			rootNode.addChild(subjectNodeModel,false);

			// add the subject information to the model
			addNameInfos(subjectNodeModel, (Name) certificate.getSubjectDN());

			CertificateNodeModel serialNumberNodeModel = new CertificateNodeModel(
					Messages.CertificateViewerConverter_0);
			subjectNodeModel.addChild(serialNumberNodeModel,false);
			// The serial number is shown in decimal through BigInteger.toString.
			certificateTextModel = new CertificateTextModel(certificate
					.getSerialNumber().toString());
			serialNumberNodeModel.addChild(certificateTextModel,false);

			CertificateNodeModel issuerNodeModel = new CertificateNodeModel(
					Messages.CertificateViewerConverter_11);
			issuerNodeModel.setExpanded(true,false);
			rootNode.addChild(issuerNodeModel,false);

			// add the issuer information to the model
			addNameInfos(issuerNodeModel, (Name) certificate.getIssuerDN());

			CertificateNodeModel certificateInfoModel = new CertificateNodeModel(
					Messages.CertificateViewerConverter_15);
			certificateInfoModel.setExpanded(true,false);
			rootNode.addChild(certificateInfoModel,false);

			CertificateNodeModel validNodeModel = new CertificateNodeModel(
					Messages.CertificateViewerConverter_16);
			validNodeModel.setExpanded(true,false);
			certificateInfoModel.addChild(validNodeModel,false);

			// Validity dates use Date.toString, so they appear in the JVM's default time zone.
			CertificateTextModel validFromNodeModel = new CertificateTextModel(
					certificate.getNotBefore().toString());
			CertificateTextModel validUntilNodeModel = new CertificateTextModel(
					certificate.getNotAfter().toString());

			validNodeModel.addChild(validFromNodeModel,false);
			validNodeModel.addChild(validUntilNodeModel,false);

			CertificateNodeModel fingerPrintNodeModel = new CertificateNodeModel(
					Messages.CertificateViewerConverter_17);
			certificateInfoModel.addChild(fingerPrintNodeModel,false);

			CertificateNodeModel shaFingerPrintModel = new CertificateNodeModel(
					"SHA");
			fingerPrintNodeModel.addChild(shaFingerPrintModel,false);

			// The fingerprint bytes are joined with ":" separators.
			certificateTextModel = new CertificateTextModel(Util.toString(
					certificate.getFingerprintSHA(), ":"));
			shaFingerPrintModel.addChild(certificateTextModel,false);

			CertificateNodeModel md5FingerPrintModel = new CertificateNodeModel(
					"MD5");
			fingerPrintNodeModel.addChild(md5FingerPrintModel,false);
			// If MD5 is unavailable, the error is only logged and the MD5 node stays without a
			// text child.
			try {
				certificateTextModel = new CertificateTextModel(Util.toString(
						certificate.getFingerprint("MD5"), ":"));
				md5FingerPrintModel.addChild(certificateTextModel,false);
			} catch (NoSuchAlgorithmException e) {
				logger.error(Messages.CertificateViewerConverter_18, e);
			}

			CertificateNodeModel publicKeyNodeModel = new CertificateNodeModel(
					Messages.CertificateViewerConverter_1);
			certificateInfoModel.addChild(publicKeyNodeModel,false);

			CertificateNodeModel algorithmNodeModel = new CertificateNodeModel(
					Messages.CertificateViewerConverter_2);
			publicKeyNodeModel.addChild(algorithmNodeModel,false);
			certificateTextModel = new CertificateTextModel(this.certificate
					.getPublicKey().getAlgorithm());
			algorithmNodeModel.addChild(certificateTextModel,false);

			PublicKey publicKey = this.certificate.getPublicKey();

			// Only ECDSA and RSA keys get curve or value entries; any other key type shows just
			// its algorithm name.
			if (publicKey instanceof ECDSAPublicKey) {
				ECDSAPublicKey ecdsaPublicKey = (ECDSAPublicKey) publicKey;

				ecdsaPublicKey.getW().getCurve().toString();
				
				CertificateNodeModel curveNodeModel = new CertificateNodeModel(
						Messages.CertificateViewerConverter_3);
				publicKeyNodeModel.addChild(curveNodeModel,false);
				certificateTextModel = new CertificateTextModel(ecdsaPublicKey.getW().getCurve().toString());
				curveNodeModel.addChild(certificateTextModel,false);

				CertificateNodeModel publicKeyValueNodeModel = new CertificateNodeModel(
						Messages.CertificateViewerConverter_4);
				publicKeyNodeModel.addChild(publicKeyValueNodeModel,false);

				// The point coordinates are printed as big integers, labelled "X: " and "Y: ".
				certificateTextModel = new CertificateTextModel("X: " + ecdsaPublicKey.getW().getCoordinates().getX().toBigInt());
				
				publicKeyValueNodeModel.addChild(certificateTextModel,false);
				
				certificateTextModel = new CertificateTextModel("Y: " + ecdsaPublicKey.getW().getCoordinates().getY().toBigInt());
				
				publicKeyValueNodeModel.addChild(certificateTextModel,false);

			} else if (publicKey instanceof RSAPublicKey) {
				RSAPublicKey rsaPublicKey = (RSAPublicKey) publicKey;
				CertificateNodeModel publicKeyValueNodeModel = new CertificateNodeModel(
						Messages.CertificateViewerConverter_5);
				publicKeyNodeModel.addChild(publicKeyValueNodeModel,false);

				// The modulus and public exponent are shown in decimal, each after its localized
				// prefix.
				certificateTextModel = new CertificateTextModel(Messages.CertificateViewerConverter_6 + rsaPublicKey.getModulus().toString());                  

				publicKeyValueNodeModel.addChild(certificateTextModel,false);

				certificateTextModel = new CertificateTextModel(Messages.CertificateViewerConverter_7 + rsaPublicKey.getPublicExponent().toString());

				publicKeyValueNodeModel.addChild(certificateTextModel,false);

			}

			CertificateNodeModel publicKeyUsageNodeModel = new CertificateNodeModel(
					Messages.CertificateViewerConverter_8);
			publicKeyNodeModel.addChild(publicKeyUsageNodeModel,false);

			try {
				V3Extension keyUsageExtension = certificate
						.getExtension(new ObjectID("2.5.29.15"));
				// certificates without a key usage extension get no text entry
				if (keyUsageExtension != null) {
					certificateTextModel = new CertificateTextModel(keyUsageExtension.toString());
					publicKeyUsageNodeModel.addChild(certificateTextModel,false);
				}
			} catch (X509ExtensionInitException e1) {
				logger.error("Error while parsing extension: ", e1);
			}

			CertificateNodeModel signatureNodeModel = new CertificateNodeModel(
					Messages.CertificateViewerConverter_9);
			publicKeyNodeModel.addChild(signatureNodeModel,false);
			// The raw signature value is shown as its bytes joined with ":".
			certificateTextModel = new CertificateTextModel(Util.toString(
					this.certificate.getSignature(), ":"));
			signatureNodeModel.addChild(certificateTextModel,false);

			CertificateNodeModel extensionsNodeModel = new CertificateNodeModel(
					Messages.CertificateViewerConverter_10);
			certificateInfoModel.addChild(extensionsNodeModel,false);

			// Critical and non-critical OIDs are merged into one set, so every extension gets one
			// node; a null critical set is replaced by an empty HashSet.
			@SuppressWarnings("unchecked")
			Set extensionOids = this.certificate.getCriticalExtensionOIDs();
			if (extensionOids == null) {
				extensionOids = new HashSet();
			}
			Set notCriticalExtensions = this.certificate
					.getNonCriticalExtensionOIDs();
			if (notCriticalExtensions != null) {
				extensionOids.addAll(notCriticalExtensions);
			}

			Iterator extensionIterator = extensionOids.iterator();

			while (extensionIterator.hasNext()) {
				// Each entry is a dotted OID string.
				String extensionString = (String) extensionIterator.next();
				try {
					// builds the extension dynamically
					ObjectID extensionId = new ObjectID(extensionString);
					V3Extension extension = this.certificate
							.getExtension(extensionId);

					CertificateNodeModel extensionNodeModel = new CertificateNodeModel(
							this.convertObjectIDToString(extensionId));
					extensionsNodeModel.addChild(extensionNodeModel,false);

					certificateTextModel = new CertificateTextModel(extension
							.toString());
					extensionNodeModel.addChild(certificateTextModel,false);

					// The criticality line is _14 followed by _12 for critical or _13 for
					// non-critical extensions.
					String criticalString = "";
					if (extension.isCritical()) {
						criticalString = Messages.CertificateViewerConverter_12;
					} else {
						criticalString = Messages.CertificateViewerConverter_13;
					}
					certificateTextModel = new CertificateTextModel(
							Messages.CertificateViewerConverter_14
									+ criticalString);
					extensionNodeModel.addChild(certificateTextModel,false);
				} catch (X509ExtensionInitException e) {
					logger.error("Error while parsing extension: ", e);
				}
			}
			// The revocation branch is added last, under the root.
			addRevocationInfos(rootNode);
			return rootNode;
		}
	}

	/**
	 * Asks the revocation checker for the certificate's status and compares it, using ==, with the
	 * last status this converter rendered. On a fresh converter the comparison is against a
	 * default-constructed CCERevocationStatus, so a checker result with that same status adds no
	 * revocation node at all. When the status differs, an existing revocation child is emptied, or
	 * a new expanded node is appended. Then one text entry per message is added, carrying the
	 * message's state, and the new status is stored.
	 */
	protected void addRevocationInfos(CertificateNodeModel parentNode) {

		CCERevocationStatus cceRevocationStatus = CCEConfig.CCEMAINCONFIG
				.getRevocationChecker().getRevocationInformation(certificate);
		
		if(currentRevocationInformation == null) {
			currentRevocationInformation = new CCERevocationStatus();
		} 
		
		if(cceRevocationStatus.getRevocationStatus() == currentRevocationInformation.getRevocationStatus()) {
			return;
		}

		// The existing branch is searched by the name _19 and limited to CertificateNodeModel
		// children.
		BasicModel revocationNode = parentNode.getChildWithName(
				Messages.CertificateViewerConverter_19,
				CertificateNodeModel.class);
		
		if(revocationNode != null) {
			revocationNode.removeAllChildren(false);
		} else {
			revocationNode = new CertificateNodeModel(Messages.CertificateViewerConverter_20);
			revocationNode.setExpanded(true, false);
			parentNode.addChild(revocationNode, false);
		}

		Vector<CCERevocationMessage> revocationMessages = cceRevocationStatus
				.getRevocationMessages();

		// Entries follow the order of the checker's message vector.
		for (CCERevocationMessage cceRevocationMessage : revocationMessages) {

			CertificateTextModel certificateTextModel = new CertificateTextModel(
					cceRevocationMessage.message);

			certificateTextModel.setStatus(cceRevocationMessage.state);
			revocationNode.addChild(certificateTextModel,false);
		}
		// Storing the status makes a repeat call with the same status a no-op.
		currentRevocationInformation = cceRevocationStatus;
	}

	/**
	 * Adds one node per RDN, labelled via convertObjectIDToString, with the value of the AVA
	 * returned by getAVA as its text child.
	 */
	protected void addNameInfos(CertificateNodeModel parentNode, Name name) {
		Enumeration subjectNameEnumeration = name.elements();

		// loop through the RDN of the subject name
		while (subjectNameEnumeration.hasMoreElements()) {
			RDN rdnElement = (RDN) subjectNameEnumeration.nextElement();

			AVA avaElement = rdnElement.getAVA();

			ObjectID objectId = avaElement.getType();

			String objectIdString = this.convertObjectIDToString(objectId);
			CertificateNodeModel newNode = new CertificateNodeModel(
					objectIdString);
			if (objectIdString.startsWith("Common Name")
					|| objectIdString.startsWith("Organization (")) {
				newNode.setExpanded(true, false);
			}

			parentNode.addChild(newNode,false);

			CertificateTextModel textModel = new CertificateTextModel(avaElement
					.getValue().toString());

			newNode.addChild(textModel, false);

		}
	}

	protected void addNameInfosText(CertificateNodeModel parentNode, Name name) {
		Enumeration subjectNameEnumeration = name.elements();

		// loop through the RDN of the subject name
		while (subjectNameEnumeration.hasMoreElements()) {
			RDN rdnElement = (RDN) subjectNameEnumeration.nextElement();
			AVA avaElement = rdnElement.getAVA();
			ObjectID objectId = avaElement.getType();
			String objectIdString = this.convertObjectIDToString(objectId);
			CertificateTextModel textModel = new CertificateTextModel(
					objectIdString + ": " + avaElement.getValue().toString());
			parentNode.addChild(textModel,false);
		}
	}

	protected String decodeKeyUsage(boolean[] keyUsage) {
		return keyUsage.toString();
	}

	protected String convertObjectIDToString(ObjectID objectID) {
		String friendlyName = "";

		// Subject/Issuer Name
		if (objectID.equals(ObjectID.commonName)) {
			friendlyName = "Common Name ";
		} else if (objectID.equals(ObjectID.organization)) {
			friendlyName = "Organization ";
		} else if (objectID.equals(ObjectID.organizationalUnit)) {
			friendlyName = "Organizational Unit ";
		} else if (objectID.equals(ObjectID.country)) {
			friendlyName = "Country ";
		} else if (objectID.getID().equals("2.5.29.15")) {
			friendlyName = "Key Usage ";
		} else if (objectID.getID().equals("2.5.4.4")) {
			friendlyName = "Surname ";
		} else if (objectID.getID().equals("2.5.4.42")) {
			friendlyName = "Given Name ";
		} else if (objectID.getID().equals("2.5.4.12")) {
			friendlyName = "Title ";
		} else if (objectID.getID().equals("2.5.4.5")) {
			friendlyName = "Serial Number ";
		} else if (objectID.getID().equals("2.5.29.14")) {
			friendlyName = "Subject Key Identifier ";
		} else if (objectID.getID().equals("2.5.29.16")) {
			friendlyName = "Private Key Usage ";
		} else if (objectID.getID().equals("2.5.29.18")) {
			friendlyName = "Issuer Alternative Name ";
		} else if (objectID.getID().equals("2.5.29.19")) {
			friendlyName = "Basic Constraints ";
		} else if (objectID.getID().equals("2.5.29.30")) {
			friendlyName = "Name Constraints ";
		} else if (objectID.getID().equals("2.5.29.33")) {
			friendlyName = "Policy Mappings ";
		} else if (objectID.getID().equals("2.5.29.35")) {
			friendlyName = "Authority Key Identifier ";
		} else if (objectID.getID().equals("2.5.29.36")) {
			friendlyName = "Policy Constraints ";
		} else if (objectID.getID().equals("2.5.29.17")) {
			friendlyName = "Subject Alternative Name ";
		} else if (objectID.getID().equals("2.5.29.32")) {
			friendlyName = "Certificate Policies ";
		} else if (objectID.getID().equals("2.5.29.31")) {
			friendlyName = "CRL Distribution Points ";
		} else if (objectID.getID().equals("1.3.6.1.5.5.7.1.1")) {
			friendlyName = "Authority Info Access ";
		} else if (!objectID.getName().equals(objectID.getID())) {
			friendlyName = objectID.getName() + " ";
		}
		friendlyName += "(" + objectID.getID() + ")";
		return friendlyName;
	}
}
