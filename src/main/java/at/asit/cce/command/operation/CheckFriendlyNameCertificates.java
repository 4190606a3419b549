package at.asit.cce.command.operation;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.ROCertStore;
import at.asit.cce.api.certstore.filters.FriendlyNameFilter;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLDirectoryRWCertificateStore;
import at.asit.cce.gui.CCECommand;
import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.controller.commandhandler.jobs.CCERevocationStatus;
import at.asit.cce.gui.controller.commandhandler.jobs.RevocationCheck;
import at.asit.cce.gui.language.Messages;

import iaik.x509.X509Certificate;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * @class CheckFriendlyNameCertificates
 */
public class CheckFriendlyNameCertificates extends CertificateStoreOperation
		implements ICertificateStoreOperation {

	/**
	 * Create a new CheckFriendlyNameCertificates instance.
	 * 
	 * @param roCertStore
	 *            The read-only local certificate store
	 * @param containerCertStore
	 *            The read-write container certificate store
	 */
	public CheckFriendlyNameCertificates(ROCertStore roCertStore,
			XMLDirectoryRWCertificateStore containerCertStore) {
		super(roCertStore, containerCertStore);
		// The logger must be set here because commit calls parseParameters, which logs through it.
		this.logger = Logger.getLogger("CheckFriendlyNameCertificate");
	}

	@Override
	public void commit() {
		try {
			/* Parse the provided parameters to get the friendly names to be processed */
			this.parseParameters();
			int iterations = 0;
			/*
			 * Iterate through the parsed friendly names and search
			 * the local certificate store for a match
			 */
			for (HashMap<String, String> group : this.friendlyNamesList) {
				// The found flag is per pair, so each friendly name/group pair is judged on its
				// own.
				boolean found = false;
				for (String fName : group.keySet()) {
					this.logger.debug("Evaluating certificate "+fName+", in group "+group.get(fName));
					for (X509Certificate certificate : this.localCertStore
							.getCertificates(new FriendlyNameFilter(fName, group.get(fName)))) {
						found = true;						
						// The revocation checker is fetched for each certificate, and validate
						// runs before its revocation information is read.
						RevocationCheck revocationCheck = CCEConfig.CCEMAINCONFIG.getRevocationChecker();
						revocationCheck.validate(certificate);
						/* Get the revocation status information */
						CCERevocationStatus cceRevocationStatus = revocationCheck
								.getRevocationInformation(certificate);
						this.checkRevocationStatus(cceRevocationStatus, fName);
						iterations++;
					}
				}
				if (!found) {
					// INCOMPLETE_FRIENDLY_NAME is a stop status, so a single unmatched name
					// prevents the container rewrite. The unmatched friendly name is kept as error
					// info for the failure text.
					this.aggregateOperationStatus
						.setStatus(CCECommandOperationStatus.INCOMPLETE_FRIENDLY_NAME);
					for (String info : group.keySet()){
						this.aggregateOperationStatus.addErrorInfo(CCECommandOperationStatus.INCOMPLETE_FRIENDLY_NAME, info);
						CCECommand.outputMessage(CCECommand.CCEOutputLevel.ERROR,
								Messages.CertificateStore_1 + info + " " + Messages.CCECommandOperationStatus_3);	
					}										
				}
			}
			this.parameters.size();
		} catch (CertificateStoreException e) {
			// A store failure here is logged and recorded as a stop status.
			this.logger.error("CertificateStoreException");
			CCECommand.outputMessage(CCECommand.CCEOutputLevel.ERROR, e.getMessage());
			this.aggregateOperationStatus
				.setStatus(CCECommandOperationStatus.CERT_STORE_EXCEPTION);
		}
	}

}
