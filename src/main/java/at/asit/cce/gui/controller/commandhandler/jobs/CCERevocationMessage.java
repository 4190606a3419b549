package at.asit.cce.gui.controller.commandhandler.jobs;

/**
 * Message containing the details about the revocation information
 */
public class CCERevocationMessage {

	/**
	 * message associated with the certificate
	 */
	public String message;
	
	/**
	 * red state
	 */
	public static int RED = 1;
	
	/**
	 * yellow state
	 */
	public static int YELLOW = 2;
	
	/**
	 * green state
	 */
	public static int GREEN = 4;
	
	/**
	 * state of the associated information with the revocation check
	 */
	public int state;
	
}
