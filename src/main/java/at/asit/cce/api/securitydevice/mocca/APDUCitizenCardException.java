package at.asit.cce.api.securitydevice.mocca;

import at.asit.cce.api.securitydevice.SecurityDeviceException;

/**
 * Exception for citizen card.
 */
public class APDUCitizenCardException extends SecurityDeviceException {
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** The error code. */
	private int errorCode;

	/** The Constant UNSPECIFIED. */
	public static int UNSPECIFIED = 0;

	/**
	 * Instantiates a new APDU citizen card exception.
	 * 
	 * @param description
	 *            the description
	 * @param errorCode
	 *            the error code
	 */
	public APDUCitizenCardException(String description, int errorCode) {
		// Only this constructor sets an error code other than UNSPECIFIED.
		super(description);
		this.errorCode = errorCode;
	}

	/**
	 * Instantiates a new APDU citizen card exception.
	 */
	public APDUCitizenCardException() {
		super();
		// All constructors without an explicit code use UNSPECIFIED, which is 0.
		this.errorCode = UNSPECIFIED;
	}

	/**
	 * Instantiates a new APDU citizen card exception.
	 * 
	 * @param message
	 *            the message
	 */
	public APDUCitizenCardException(String message) {
		super(message);
		this.errorCode = UNSPECIFIED;
	}

	/**
	 * Instantiates a new APDU citizen card exception.
	 * 
	 * @param cause
	 *            the cause
	 */
	public APDUCitizenCardException(Throwable cause) {
		super(cause);
		this.errorCode = UNSPECIFIED;
	}

	/**
	 * Instantiates a new APDU citizen card exception.
	 * 
	 * @param message
	 *            the message
	 * @param cause
	 *            the cause
	 */
	public APDUCitizenCardException(String message, Throwable cause) {
		super(message, cause);
		this.errorCode = UNSPECIFIED;
	}

	/**
	 * Gets the error code.
	 * 
	 * @return the error code
	 */
	public int getErrorCode() {
		// UNSPECIFIED unless the description-and-code constructor was used.
		return this.errorCode;
	}

}
