package at.asit.cce.gui.controller.commandhandler.jobs;

import java.util.Vector;

/**
 * wrapper class for revocation information from OCSP or freshest CRL
 *
 */
public class CCERevocationStatus {

	/**
	 * revocation status not verified
	 */
	public static final int REVOCATION_NOT_CHECKED = 1;
	
	/**
	 * revocation pending at the moment
	 */
	public static final int REVOCATION_PENDING = 1 << 1;
	
	/**
	 * revocation status is valid
	 */
	public static final int REVOCATION_VALID = 1 << 2;
	
	/**
	 * revocation status is invalid
	 */
	public static final int REVOCATION_INVALID = 1 << 3;
	
	/**
	 * revocation status is unknown
	 */
	public static final int REVOCATION_UNKNOWN = 1 << 4;

	/**
	 * the status of the certificate revocation
	 */
	protected int status;
	
	/**
	 * revocation information are available and usable
	 */
	protected int revocationInformation;
	
	/**
	 * revocation messages are represented in this vector
	 */
	protected Vector<CCERevocationMessage> revocationMessages = new Vector<CCERevocationMessage>();
	
	/**
	 * add a <tt>CCERevocationMessage<tt> to the internal vector
	 * @param cceRevocationMessage
	 *   the new message to be added
	 */
	public void addMessage(CCERevocationMessage cceRevocationMessage){
		// Messages keep the order in which they were added.
		revocationMessages.add(cceRevocationMessage);
	}

	/**
	 * get the revocation status 
	 * @return
	 *  the revocation status
	 */
	public int getRevocationStatus() {
		return status;
	}

	/**
	 * set the revocation status
	 * @param status
	 *  revocation status to be set
	 */
	public void setRevocationStatus(int status) {
		// Overwrites any earlier status. The REVOCATION_ constants are distinct single bits, from
		// 1 to 16.
		this.status = status;
	}

	/**
	 * getter for the messages
	 * @return
	 *  the internal vector for messages
	 */
	public Vector<CCERevocationMessage> getRevocationMessages() {
		// Returns the internal vector itself, so changes made by the caller alter this status.
		return revocationMessages;
	}
	
	

}
