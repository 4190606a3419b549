package at.asit.cce.command.operation;

import at.asit.cce.gui.language.Messages;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * @class CCECommandOperationStatus This class is a status container for
 *        operations
 */
public class CCECommandOperationStatus {
	

	/**
	 * CRL/OCSP signature check was correct
	 */
	public final static int REVOCATION_OK = 0;
	/**
	 * Unable to check CRL/OCSP revocation information
	 */
	public final static int REVOCATION_UNKNOWN = 1;
	/**
	 * CRL/OCSP signature was not verified
	 */
	public final static int REVOCATION_FAILURE = 2;

	/**
	 * There is no valid group certificate in the container
	 */
	public final static int NO_GROUP_CERTIFICATE = 3;

	/**
	 * Error while accessing the container certificate store
	 */
	public final static int CERT_STORE_EXCEPTION = 4;

	/**
	 * One or more certificate friendly name is missing
	 */
	public final static int NO_FRIENDLY_NAME = 5;

	/**
	 * The container could not be read
	 */
	public final static int COULD_NOT_READ_CONTAINER = 6;
	
	/**
	 * The container could not be decrypted
	 */
	public final static int COULD_NOT_DECRYPT = 7;
	
	/**
	 * Container operation resulted in an empty container
	 */
	public final static int NEW_CONTAINER_EMPTY = 8;

	/**
	 * Cannot access the container certificate store
	 */
	public final static int CANNOT_ACCESS_CERT_STORE = 9;

	/**
	 * The container does not have CCE structure
	 */
	public final static int NOT_CCE_CONTAINER = 10;
	
	/**
	 * One or more group was not found in the container
	 */
	public final static int NO_GROUP_FOUND = 11;
	
	/**
	 * A provided friendly name failed to match a certificate in the container
	 */
	public final static int INCOMPLETE_FRIENDLY_NAME = 12;
	
	/**
	 * A provided group name failed to match a certificate in the container
	 */
	public final static int INCOMPLETE_GROUP = 13;
	
	/**
	 * The container has been rewritten
	 */
	public final static int FILE_REWRITTEN = 14;

	/**
	 * The generated container does not have the expected certificate(s)
	 */
	public final static int NEW_CONTAINER_UNEXPECTED_CERTS = 15;

	/**
	 * The container has not been rewritten
	 */
	public final static int NOT_REWRITTEN = 16;

	/**
	 * The new container will contain entirely new keys
	 */
	public final static int KEYS_REPLACED = 17;

	/**
	 * A new group has been added to the container
	 */
	public final static int CERT_ADDED = 18;

	/**
	 * An evaluation of the group was made
	 */
	public final static int GROUP_EVALUATED = 19;
	
	/**
	 * The certificates of a group have been removed from the container
	 */
	public final static int CERT_REMOVED = 20;
	
	/**
	 * Not enough memory to process the container
	 */	
	public final static int NOT_ENOUGH_MEMORY = 21;
	
	/**
	 * The tool was unable to rename a temporary files holding the updated container data
	 */
	public final static int COULD_NOT_RENAME = 22;
	
	/**
	 * The tool was unable to write process files to disk
	 */
	public final static int COULD_NOT_COPY = 23;
	
	/**
	 * The container file could not be found
	 */
	public final static int FILE_NOT_FOUND = 24;
	
	/**
	 * The file size of the original container
	 */
	private long startSize = 0;
	
	/**
	 * The file size of the generated container
	 */
	private long endSize = 0;
	
	
	/**
	 * The status codes that prevent the container from being rewritten
	 */
	private Vector<Integer> stopStatuses = new Vector<Integer>();
	
	private Vector<Integer> statuses = new Vector<Integer>();
	
	private HashMap<Integer, Vector<String>> errorInfo = new HashMap<Integer, Vector<String>>();
	
	private HashMap<Integer, Vector<String>> successInfo = new HashMap<Integer, Vector<String>>();
		
	/**
	 * Create a new CCECommandOperationStatus
	 */
	public CCECommandOperationStatus(){
		super();
		// A status in this list makes shouldRewriteContainer return false. Any new code that must
		// block the rewrite has to be added here. REVOCATION_*, FILE_REWRITTEN, KEYS_REPLACED,
		// CERT_ADDED, CERT_REMOVED and GROUP_EVALUATED are left out, so they never block the
		// rewrite.
		stopStatuses.addAll(Arrays.asList(NO_GROUP_CERTIFICATE, CERT_STORE_EXCEPTION, NO_FRIENDLY_NAME, COULD_NOT_READ_CONTAINER, COULD_NOT_DECRYPT,
				NEW_CONTAINER_EMPTY, CANNOT_ACCESS_CERT_STORE, NOT_CCE_CONTAINER, NO_GROUP_FOUND,
				INCOMPLETE_FRIENDLY_NAME, INCOMPLETE_GROUP, NEW_CONTAINER_UNEXPECTED_CERTS, NOT_REWRITTEN, NOT_ENOUGH_MEMORY,
				COULD_NOT_RENAME, COULD_NOT_COPY, FILE_NOT_FOUND));
	}
	
	/**
	 * Set the status of a command
	 * @param status The object status
	 */
	public void setStatus(Integer status) {
		// Each status is kept once, in the order it was first set. The success and failure texts
		// list their messages in this order.
		if (!this.containsStatus(status))
			this.statuses.add(status);
	}

	/**
	 * Set error data message
	 * @param status The object status
	 */
	public void addErrorInfo(Integer status, String info) {
		// The message list for a status is created on first use. Repeated messages are all kept.
		if (this.errorInfo.containsKey(status)) {
			this.errorInfo.get(status).add(info);
		} else {
			this.errorInfo.put(status, new Vector<String>());
			this.errorInfo.get(status).add(info);
		}
	}
	
	/**
	 * Set success data message
	 * @param status The object status
	 */
	public void addSuccessInfo(Integer status, String info) {
		// Same as addErrorInfo, but for success messages: the list is created on first use and
		// duplicates are kept.
		if (this.successInfo.containsKey(status)) {
			this.successInfo.get(status).add(info);
		} else {
			this.successInfo.put(status, new Vector<String>());
			this.successInfo.get(status).add(info);
		}
	}
	
	/**
     * Gets the error data messages
     *
     * @return The error data messages
     */
    public HashMap<Integer, Vector<String>> getErrorInfo(String status) {
    	return this.errorInfo;
    }
	
    public String getFormattedErrorInfo(Integer status){
		return formatInfo(status, this.errorInfo);
    }
    
    public String getFormattedSuccessInfo(Integer status){
    	return formatInfo(status, this.successInfo);
    }
    
    /**
     * The status must have an entry in the map. Callers check isSuccessInfo or isErrorInfo first
     * because the lookup has to find a list. Example: ["a", "b"] becomes "a, b, ", and the regex
     * then strips the trailing separator to give "a, b".
     */
    protected String formatInfo(Integer status, HashMap<Integer, Vector<String>> list){
    	String output = "";
    	Vector<String> info = list.get(status);
    	for (String message : info)
    		output = output.concat(message + ", ");
    	output = output.replaceAll("(, )$", "");
    	return output;
    }
    
    public boolean isSuccessInfo(Integer status){
    	// A status whose message list exists but is empty counts as having no info. The message is
    	// then printed without the bracketed details.
    	if (this.successInfo.containsKey(status) && this.successInfo.get(status).size() > 0)
    		return true;
    	return false;    		
    }
    
    public boolean isErrorInfo(Integer status){
    	if (this.errorInfo.containsKey(status) && this.errorInfo.get(status).size() > 0)
    		return true;
    	return false;    		
    }
    
    /**
	 * Set the file size of the container to be processed
	 * @param size The container file size
	 */
	public void setStartFileSize(long size) {
		this.startSize = size;
	}

	
	/**
	 * Set the file size of the processed container
	 * @param size The processed container file size
	 */
	public void setEndFileSize(long size) {
		this.endSize = size;
	}

	
	/**
	 * Get the file size of the container to be processed
	 * @return The container size
	 */
	public long getStartFileSize() {
		return this.startSize;
	}

	
	/**
	 * Get the file size of the processed container
	 * @return The processed container size
	 */
	public long getEndFileSize() {
		return this.endSize;
	}

	/**
	 * Look if a certain status has been assigned
	 * @param status The status to verify
	 * @return True if the object has reached the status False otherwise
	 */
	public boolean containsStatus(Integer status) {
		for (Integer i : this.statuses) {
			if (i == status)
				return true;
		}
		return false;
	}

	/**
	 * Look if a certain status value has been assigned
	 * @param status The status to verify
	 * @return True if the object has reached the status False otherwise
	 */
	protected boolean containsStatusValue(Integer status, String value, HashMap<Integer, Vector<String>> list) {
		// Only an exact string match within that status's list counts.
		if (list.containsKey(status) && list.get(status).contains(value))
			return true;
		return false;
	}

	protected boolean containsSuccessStatusValue(Integer status, String value){
		return this.containsStatusValue(status, value, this.successInfo);
	}
	
	protected boolean containsFailureStatusValue(Integer status, String value){
		return this.containsStatusValue(status, value, this.errorInfo);
	}
	
	/**
	 * Look if a list of status have been assigned
	 * @param status The status list to verify
	 * @return True if the object has reached at least one status False otherwise
	 */
	public boolean containsStatuses(Vector<Integer> statusList) {
		for (Integer i : statusList) {
			for (Integer status : this.statuses) {
				if (i == status)
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Verifies if the container should be rewritten.
	 * @return True if there were no operations that imply that the container should not be rewritten, false otherwise
	 */
	public boolean shouldRewriteContainer(){
		// This returns true when none of the stop statuses has been set, including when no status
		// has been set at all.
		return !(this.containsStatuses(stopStatuses));
	}
	
	/**
	 * Generate a string formatted with ANSI escape sequences containing the overall result - success or 
	 * failure of an operation
	 * @return Operation result
	 */
	public String getFormattedOutput(){
		String output = "";
		// The overall result depends only on FILE_REWRITTEN, shown in bold green. Every other
		// outcome, even one with no failure status, is shown in bold red.
		if (this.containsStatus(FILE_REWRITTEN))
			output = "\033[1;32m" + Messages.CCECommandOperationStatus_0 + "\033[0m";
		else
			output = "\033[1;31m" + Messages.CCECommandOperationStatus_1 + "\033[0m";
		return output;
	}
	
	/**
	 * Get a string containing informative messages about the statuses returned by an operation, marked as success messages.
	 * @return Informative statuses string
	 */
	public String getSuccessStatus(){
		String success = "";
		// Success messages are suppressed entirely when any stop status is set, even if success
		// statuses were also recorded.
		if (!this.shouldRewriteContainer()) {
			return success;
		} else {
			for (Integer status : this.statuses) {
				switch (status) {
				case CERT_ADDED:
					if (this.isSuccessInfo(CERT_ADDED))
						success += Messages.AddGroup_1 + ": [" + this.getFormattedSuccessInfo(CERT_ADDED) + "].\n   ";
					else
						success += Messages.AddGroup_1 + ".\n   ";
					break;
				case CERT_REMOVED:
					if (this.isSuccessInfo(CERT_REMOVED))
						success += Messages.RemoveGroup_2 + ": [" + this.getFormattedSuccessInfo(CERT_REMOVED) + "].\n   ";
					else
						success += Messages.RemoveGroup_2 + ".\n   ";
					break;
				case FILE_REWRITTEN:
					success += Messages.UpdateContainerOperation_6 + ".\n   ";
					break;
				case KEYS_REPLACED:
					success += Messages.UpdateContainerOperation_7 + ".\n   ";
					break;
				case GROUP_EVALUATED:
					if (this.isSuccessInfo(GROUP_EVALUATED))
						success += Messages.UpdateContainerOperation_8 + " [" + this.getFormattedSuccessInfo(GROUP_EVALUATED) + "].\n   ";
					else
						success += Messages.UpdateContainerOperation_8 + ".\n   ";
					break;
				// Statuses without a case here, such as the revocation and failure codes, add no
				// text.
				default:
					break;
				}
			}
			return success;
		}
	}
	
	/**
	 * Get a string containing informative messages about the statuses returned by an operation, marked as failure messages.
	 * @return Informative statuses string
	 */
	public String getFailureStatus(){
		String failure = "";
		// Unlike the success text, this is built whatever shouldRewriteContainer says. Statuses
		// without a case add nothing.
		for (Integer status : this.statuses) {
			switch (status) {
			case CERT_STORE_EXCEPTION:
				failure += Messages.CCECommandOperationStatus_2 + "\n   ";
				break;
			case NO_GROUP_CERTIFICATE:
				failure += (this.isErrorInfo(NO_GROUP_CERTIFICATE) ? Messages.AddGroup_0 + " [" + this.getFormattedErrorInfo(NO_GROUP_CERTIFICATE) + "]" : Messages.AddGroup_0) + "\n   ";
				break;
			case NO_FRIENDLY_NAME:
				if (this.isErrorInfo(NO_FRIENDLY_NAME))
					failure += Messages.AddFriendlyName_0 + " [" + this.getFormattedErrorInfo(NO_FRIENDLY_NAME) + "].\n   ";
				else
					failure += Messages.AddFriendlyName_0 + ".\n   ";					
				break;
			case COULD_NOT_READ_CONTAINER:
				failure += Messages.UpdateContainerOperation_0 + "\n   ";
				break;
			case COULD_NOT_DECRYPT:
				failure += Messages.UpdateContainerOperation_3 + "\n   ";
				break;
			case NEW_CONTAINER_EMPTY:
				failure += Messages.UpdateContainerOperation_1 + "\n   ";
				break;
			case CANNOT_ACCESS_CERT_STORE:
				failure += Messages.UpdateContainerOperation_2 + "\n   ";
				break;
			case NOT_CCE_CONTAINER:
				failure += Messages.UpdateContainerOperation_4 + "\n   ";
				break;
			case COULD_NOT_RENAME:
				failure += Messages.UpdateContainerOperation_10 + "\n   ";
				break;
			case FILE_NOT_FOUND:
				failure += Messages.UpdateContainerOperation_12 + "\n   ";
				break;
			case COULD_NOT_COPY:
				failure += Messages.UpdateContainerOperation_11 + "\n   ";
				break;
			case NO_GROUP_FOUND:
				failure += (this.isErrorInfo(NO_GROUP_FOUND) ? Messages.RemoveGroup_0 + " [" + this.getFormattedErrorInfo(NO_GROUP_FOUND) + "]" : Messages.RemoveGroup_0) + "\n   ";
				break;
			case NOT_REWRITTEN:
				failure += Messages.UpdateContainerOperation_5 + "\n   ";
				break;
			case NOT_ENOUGH_MEMORY:
				failure += Messages.UpdateContainerOperation_9 + "\n   ";
				break;
			case INCOMPLETE_FRIENDLY_NAME:
				if (this.isErrorInfo(INCOMPLETE_FRIENDLY_NAME))
					failure += Messages.AddFriendlyName_2 + " [" + this.getFormattedErrorInfo(INCOMPLETE_FRIENDLY_NAME) + "]\n   ";
				else
					failure += Messages.AddFriendlyName_2 + "\n   ";
				break;
			case INCOMPLETE_GROUP:
				failure += Messages.AddGroup_2 + "\n   ";
				break;
			default:
				break;
			}
		}
		return failure;
	}
}
