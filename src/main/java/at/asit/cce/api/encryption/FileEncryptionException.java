package at.asit.cce.api.encryption;

/**
 * This exception is thrown, if an error during encryption or decryption occurs.
 * 
 */
public class FileEncryptionException extends Exception {

	/**
	 * The fixed serialVersionUID keeps the serialized form stable across recompiles of this class.
	 */
	private static final long serialVersionUID = 1L;
	/** Unspecified error */
	public static int UNSPECIFIED = 0;
	/** InputSteam is not set */
	public static int INPUTSTREAM_NOT_SET = 1;
	/** Encrypted Data is not set */
	public static int ENCRYPTED_FILE_NOT_SET = 2;
	/** Encryption parameters are not set */
	public static int PARAMETERS_NOT_SET = 3;
	/** No certificates for users are set */
	public static int CERTS_NOT_SET = 4;
	/** The input stream does not exist */
	public static int INPUTSTREAM_NOT_EXISTS = 5;
	/** The input stream exists */
	public static int INPUTSTREAM_EXISTS = 6;
	/** The encrypted stream does not exist */
	public static int ENCRYPTED_STREAM_NOT_EXISTS = 7;
	/** The encrypted stream exists */
	public static int ENCRYPTED_STREAM_EXISTS = 8;
	/** The operation uses a temporary file */
	public static int TEMP_FILE_EXISTS = 9;
	/** An IO ERROR occurred */
	public static int IO_ERROR = 10;
	/**  The data stream cannot be encrypted */
	public static int CANNOT_ENCRYPT_STREAM = 11;
	/** The encrypted data cannot be decrypted */
	public static int CANNOT_DECRYPT_STREAM = 12;
	/** The certificates are not set */
	public static int ENCRYPTIONCERT = 13;
	/** The security device cannot decrypt the key */
	public static int CANNOT_DECRYPT_KEY = 14;
	/** The certificate is invalid */
	public static int ENCRYPTIONCERT_INVALID = 15;
	/** The container cannot be updated with a new P7M */
	public static int CANNOT_UPDATE_CONTAINER = 16;
	/** The layer was not configured */
	public static int LAYER_NOT_CONFIGURED = 17;
	/** The Security Provider could not be loaded */
	public static int SECURITY_PROVIDER = 18;
	/** The P7M cannot be parsed */
	public static int CANNOT_PARSE_ENCRYPTED_STREAM = 19;
	/** The container part exists */
	public static int CONTAINER_PART_EXISTS = 20;
	/** The private key does not correspond to one public key */
	public static int WRONG_PRIVATE_KEY = 21;
	/** The P7M has no valid structure */
	public static int P7M_STRUCTURE_INVALID = 22;
	/** The container part does not exist */
	public static int CONTAINER_PART_NOT_EXISTS = 23;
	/** The file cannot be deleted */
	public static int CANNOT_DELETE_FILE = 24;
	/** The content cannot be decrypted */
	public static int CANNOT_DECRYPT_CONTENT = 25;
	/** The method does not support the set algorithm */
	public static int INVALID_ALGORITHM = 26;
	/** The method does not accept the set key */
	public static int INVALID_KEY = 27;
	/** The container is not decrypted */
	public static int NOT_DECRYPTED = 28;
	/** The OutputStream is not set */
	public static int OUTPUTSTREAM_NOT_SET = 29;
	/** The container is encrypted */
	public static int CONTAINER_ENCRYPTED = 30;
	/** The container is decrypted */
	public static int CONTAINER_DECRYPTED = 31;

	/**
	 * Every constructor sets this value. Only the (description, errorCode) constructor stores a
	 * caller-chosen code, and it stores any int as given without checking it against the constants
	 * above. All other constructors store UNSPECIFIED (0).
	 */
	private int errorCode;

	/**
	 * Initiates a new FileEncryptionException with a description.
	 * 
	 * @param description
	 *            The description of the error
	 * @param errorCode
	 *            The integer error code.
	 */
	public FileEncryptionException(String description, int errorCode) {
		super(description);
		this.errorCode = errorCode;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Exception#Exception()
	 */
	public FileEncryptionException() {
		super();
		// Exceptions built without an explicit code all report UNSPECIFIED, so getErrorCode cannot
		// tell them apart.
		this.errorCode = UNSPECIFIED;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Exception#Exception(java.lang.String)
	 */
	public FileEncryptionException(String message) {
		super(message);
		this.errorCode = UNSPECIFIED;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Exception#Exception(java.lang.Throwable)
	 */
	public FileEncryptionException(Throwable cause) {
		// Exception(Throwable) also sets the message to cause.toString() when cause is non-null.
		super(cause);
		this.errorCode = UNSPECIFIED;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Exception#Exception(java.lang.String, java.lang.Throwable)
	 */
	public FileEncryptionException(String message, Throwable cause) {
		super(message, cause);
		this.errorCode = UNSPECIFIED;
	}

	/**
	 * @return Returns the error code.
	 */
	public int getErrorCode() {
		// This is 0 (UNSPECIFIED) unless the two-argument (String, int) constructor was used.
		return errorCode;
	}
}
