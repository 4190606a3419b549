/*
 * Carries a certificate store failure together with an int error code, so callers can tell failure
 * kinds apart through getErrorCode instead of parsing the message. Only the (String, int)
 * constructor stores a specific code; every other constructor sets UNSPECIFIED.
 */
package at.asit.cce.api.certstore;

public class CertificateStoreException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * Set only in the constructors and never changed afterwards, since no setter exists.
   */
  private int errorCode;

  /**
   * Default code, 0, used by each constructor except the (String, int) one.
   */
  public static int UNSPECIFIED = 0x0;

  public static int CANNOT_WRITE_CERTIFICATE = 0x1;
  public static int CANNOT_WRITE_PROPERTIES = 0x2;
  public static int BASE_LOCATION_DOES_NOT_EXIST = 0x3;
  public static int CERT_ALREADY_EXISTS = 0x4;
  public static int CERT_DOES_NOT_EXIST = 0x5;
  public static int CERT_IS_CORRUPT = 0x6;
  public static int PROPERTIES_IS_CORRUPT = 0x7;
  public static int ENCRYPTED_STREAM_EXISTS = 0x8;
  public static int TEMP_FILE_EXISTS = 0x9;
  public static int IO_ERROR = 0xA;
  public static int CANNOT_ENCRYPT_STREAM = 0xB;
  public static int CANNOT_DECRYPT_STREAM = 0xC;
  public static int ENCRYPTIONCERT = 0xD;
  public static int CANNOT_DECRYPT_KEY = 0xE;
  public static int ENCRYPTIONCERT_INVALID = 0xF;
  public static int CANNOT_UPDATE_CONTAINER = 0x10;
  public static int LAYER_NOT_CONFIGURED = 0x11;
  public static int SECURITY_PROVIDER = 0x12;
  public static int CANNOT_PARSE_ENCRYPTED_STREAM = 0x13;
  public static int CONTAINER_PART_EXISTS = 0x14;
  public static int WRONG_PRIVATE_KEY = 0x15;
  public static int P7M_STRUCTURE_INVALID = 0x16;
  public static int CONTAINER_PART_NOT_EXISTS = 0x17;
  public static int CANNOT_DELETE_FILE = 0x18;
  public static int CANNOT_DECRYPT_CONTENT = 0x19;
  public static int INVALID_ALGORITHM = 0x1A;
  public static int INVALID_KEY = 0x1B;
  public static int NOT_SUPPORTED = 0x1C;

  /**
   * 
   * Creates a new CertificateStoreException
   * 
   * @param text
   *          String description
   * @param errorCode
   *          int error code
   */
  public CertificateStoreException( String text, int errorCode ) {
    super( text );
    // Stored as given with no range check, so a value outside 0x0 to 0x1C is kept and returned
    // unchanged.
    this.errorCode = errorCode;
  }
  
  /**
   * 
   * Creates a new CertificateStoreException
   * 
   */
  public CertificateStoreException(  ) {
    super( );
    this.errorCode = UNSPECIFIED;
  }

  /**
   * Constructs an <code>Exception</code> with the specified detail message.
   *
   * @param   s   the detail message.
   */
  public CertificateStoreException(String s) {
    super(s);
    this.errorCode = UNSPECIFIED;
  }
  
  public CertificateStoreException(Throwable t) {
    // Throwable(Throwable) takes its detail message from the cause's toString, or null when the
    // cause is null.
    super(t);
    this.errorCode = UNSPECIFIED;
  }
  
  public CertificateStoreException(String s, Throwable t) {
    super(s, t);
    this.errorCode = UNSPECIFIED;
  }

  /**
   * Compare the result with the constants above; for example, a code of 0x7 equals
   * PROPERTIES_IS_CORRUPT.
   */
  public int getErrorCode()
  {
    return errorCode;
  }
}
