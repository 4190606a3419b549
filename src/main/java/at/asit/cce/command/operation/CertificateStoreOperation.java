package at.asit.cce.command.operation;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.ROCertStore;
import at.asit.cce.api.certstore.filters.AllCertificateFilter;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLDirectoryRWCertificateStore;
import at.asit.cce.gui.CCECommand;
import at.asit.cce.gui.controller.commandhandler.jobs.CCERevocationMessage;
import at.asit.cce.gui.controller.commandhandler.jobs.CCERevocationStatus;
import at.asit.cce.gui.language.Messages;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * @class CertificateStoreOperation
 * 
 */
public abstract class CertificateStoreOperation implements ICertificateStoreOperation {

	/**
	 *  The command to be executed 
	 */
	protected String command;
	
	/**
	 * The list of parameters to be processed by the object
	 */	
	protected Vector<String> parameters;
	
	/**
	 * The CCE application certificate store
	 */
	protected ROCertStore localCertStore;
	
	/**
	 * The CCE container certificate store
	 */	
	protected XMLDirectoryRWCertificateStore containerCertStore;
	
	/**
	 * Logger reference
	 */
	protected Logger logger;

	/**
	 * A vector of key-value pairs parsed as provided friendly names and certificate groups respectively
	 */
	protected Vector<HashMap<String, String>> friendlyNamesList;
	
	
	/**
	 * The number of steps done
	 */
	protected int stepsDone;

	/**
	 * True if the keys in the current container should be replaced, false otherwise
	 */
	protected boolean replaceKeys = false;	
	
	/**
	 * True if external certificates should be included in evaluations, false otherwise
	 */
	protected boolean includeChildren = true;
	
	/**
	 * An object containing operation messages and statuses
	 */
	protected CCECommandOperationStatus aggregateOperationStatus = new CCECommandOperationStatus();

	/**
	 * Create a new CertificateStoreOperation instance
	 * @param roCertStore The CCE application certificate store
	 * @param containerCertStore The CCE container certificate store
	 */
	public CertificateStoreOperation(ROCertStore roCertStore, XMLDirectoryRWCertificateStore containerCertStore) {
		this.localCertStore = roCertStore;
		this.containerCertStore = containerCertStore;
		this.command = "";
		// Each parsed parameter adds one single-entry map. A friendly name given several times,
		// even with different groups, is therefore never overwritten.
		this.friendlyNamesList = new Vector<HashMap<String, String>>();
		this.parameters = new Vector<String>();
		this.stepsDone = 0;
	}
	
	/**
	 * Add a key-value pair of friendly name and group name to the list of friendly names to be processed
	 * @param friendlyName The friendly name of the certificate to be processed
	 * @param group The group name to which the certificate belongs to
	 */
	public void storeFriendlyName (String friendlyName, String group){
		// A fresh map per pair keeps duplicate friendly names that a single shared map would
		// merge.
		HashMap<String, String> set = new HashMap<String, String>();
		set.put(friendlyName, group);		
		friendlyNamesList.add(set);
	}
	
	/**
	 * Set a common reference to an object that stores the operation's status
	 */
	public void setOperationStatusContainer(CCECommandOperationStatus status) {
		// Operations given the same instance see each other's statuses. The KEYS_REPLACED guard in
		// commit relies on this so that the keys are wiped only once.
		this.aggregateOperationStatus = status;
	}

	/**
	 * @return The reference to the status container
	 */
	public CCECommandOperationStatus getOperationStatusContainer(){
		return this.aggregateOperationStatus;
	}
	
	
	/**
	 * Parse the provided parameters
	 */
	protected void parseParameters() {
		// The logger is set only by subclasses and must be assigned before this runs. Example:
		// "groupA/cert1" or "groupA\cert1" gives friendly name "cert1" and group "groupA". "a/b/c"
		// gives "c" and "a/b". "cert1" gives "cert1" and an empty group.
		String friendlyName, group;
		/* Scan through all parameters and parse them to retrieve all groups and corresponding certificates */
		for (String parameter : this.parameters) {
			/* Extract the friendly name */
			friendlyName = parameter.replaceAll(".*[/\\\\]", "");
			/* Extract the name of the group */
			group = parameter.replaceAll("[/\\\\]?[^/\\\\]+$", "");
			this.logger.debug("Storing friendly name for: " + friendlyName + ", " + group);
			/* Pass the group,friendly name tuple */
			this.storeFriendlyName(friendlyName, group);
		}
	}
	
	/* (non-Javadoc)
	 * @see at.asit.cce.command.operation.ICertificateStoreOperation#commit()
	 */
	@Override
	public void commit() {
		// Certificates are deleted first, then every group name is removed from the configuration,
		// and only then is KEYS_REPLACED recorded. If the store throws partway, KEYS_REPLACED
		// stays unset.
		try {
			/* If the container key material should be generated anew */
			if (this.getReplaceKeys() && !this.aggregateOperationStatus.containsStatus(CCECommandOperationStatus.KEYS_REPLACED)) {
				/* Delete all certificates */
				this.containerCertStore.deleteCertificate(new AllCertificateFilter());
				
				/* Get set of group names */
				 HashSet<String> groups = this.containerCertStore.getConfiguration().getAllGroups();
				 Iterator<String> iterator = groups.iterator();
				/* Remove all group names from the metadata */
				while (iterator.hasNext()) {
					String group = iterator.next();						
					this.containerCertStore.getConfiguration().removeGroup(group);
				}
				this.aggregateOperationStatus.setStatus(CCECommandOperationStatus.KEYS_REPLACED);
			}
		} catch (CertificateStoreException e){
			this.logger.error("CertificateStoreException");
			// CERT_STORE_EXCEPTION is a stop status, so the container will not be rewritten.
			this.aggregateOperationStatus.setStatus(CCECommandOperationStatus.CERT_STORE_EXCEPTION);
		}		
	}
	
	protected void checkRevocationStatus(CCERevocationStatus cceRevocationStatus, String info) {
		String status = "";
		/* Output the status of the whole group: VALID is ok, UNKNOWN, PENDING and NOT_CHECKED are
		   uncertain, INVALID is a failure */
		if (cceRevocationStatus.getRevocationStatus() == CCERevocationStatus.REVOCATION_VALID) {
			// Any code other than these five leaves the status text empty, and only the name
			// is printed.
			status = "\033[32m " + Messages.CertificateStore_3 + " " + "\033[0m";
		} else if (cceRevocationStatus.getRevocationStatus() == CCERevocationStatus.REVOCATION_NOT_CHECKED
				|| cceRevocationStatus.getRevocationStatus() == CCERevocationStatus.REVOCATION_PENDING
				|| cceRevocationStatus.getRevocationStatus() == CCERevocationStatus.REVOCATION_UNKNOWN) {
			status = "\033[33m " + Messages.CertificateStore_4 + " " + "\033[0m";
		} else if (cceRevocationStatus.getRevocationStatus() == CCERevocationStatus.REVOCATION_INVALID) {
			status = "\033[31m " + Messages.CertificateStore_5 + " " + "\033[0m";
		}

		/* Output group evaluation status */
		CCECommand.outputMessage(CCECommand.CCEOutputLevel.STANDARD,
				Messages.CertificateStore_1 + info + " " + status);
		// Every revocation message is printed at VERBOSE level, whatever its state.
		for (CCERevocationMessage revMessage : cceRevocationStatus
				.getRevocationMessages()) {
			if (revMessage.state == 1 || revMessage.state == 2) 
			{
				CCECommand.outputMessage(CCECommand.CCEOutputLevel.VERBOSE, info + ": "
						+ revMessage.message);
			}  else 
			{
				CCECommand.outputMessage(CCECommand.CCEOutputLevel.VERBOSE, info + ": "
						+ revMessage.message);
			}
		}
	}

	protected void updateRevocationStatus(
			CCERevocationStatus cceRevocationStatus,
			CCECommandOperationStatus aggregateOperationStatus) {
		// Only NOT_CHECKED, PENDING and INVALID are recorded. UNKNOWN is shown as uncertain but sets
		// nothing, and VALID sets nothing either. The argument is updated, which need not be this
		// object's own status container.
		switch (cceRevocationStatus.getRevocationStatus()) {
		case CCERevocationStatus.REVOCATION_NOT_CHECKED:
			aggregateOperationStatus.setStatus(CCECommandOperationStatus.REVOCATION_UNKNOWN);
			break;
		case CCERevocationStatus.REVOCATION_PENDING:
			aggregateOperationStatus.setStatus(CCECommandOperationStatus.REVOCATION_UNKNOWN);
			break;
		case CCERevocationStatus.REVOCATION_INVALID:
			aggregateOperationStatus.setStatus(CCECommandOperationStatus.REVOCATION_FAILURE);
			break;
		default:
			break;
		}
	}

	/**
	 * Set the parameters available to this object upon execution of commit
	 */
	public void addParameters(String parameter) {
		this.parameters.add(parameter);
	}
	
	
	/* (non-Javadoc)
	 * @see at.asit.cce.command.operation.ICertificateStoreOperation#setReplaceKeys(boolean)
	 */
	public void setReplaceKeys(boolean replace){
		this.replaceKeys = replace;
	}
	
	
	/**
	 * Get the replaceKeys flag
	 * @return True if the keys in the current container should be replaced, false otherwise
	 */
	public boolean getReplaceKeys(){
		return this.replaceKeys;
	}
	
	/* (non-Javadoc)
	 * @see at.asit.cce.command.operation.ICertificateStoreOperation#setIncludeChildren(boolean)
	 */
	public void setIncludeChildren(boolean include){
		this.includeChildren = include;
	}
	
	
	/**
	 * Get the includeChildren flag
	 * @return True if external certificates should be included to the revocation evaluation, false otherwise
	 */
	public boolean getIncludeChildren(){
		return this.includeChildren;
	}

}
