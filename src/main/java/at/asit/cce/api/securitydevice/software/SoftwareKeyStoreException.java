/*
 * Carries an integer error code alongside the usual message and cause of a security device
 * exception. Only the (String, int) constructor sets a specific code, and every other constructor
 * stores UNSPECIFIED.
 */
package at.asit.cce.api.securitydevice.software;

import at.asit.cce.api.securitydevice.SecurityDeviceException;

public class SoftwareKeyStoreException extends SecurityDeviceException
{

  private static final long serialVersionUID = 1L;
  private int errorCode;

  /**
   * Value 0, read by the constructors at the moment they run.
   */
  public static int UNSPECIFIED = 0;

  public SoftwareKeyStoreException(String string, int errorCode) {
    super(string);
    this.errorCode = errorCode;
  }

  public SoftwareKeyStoreException() {
    super();
    this.errorCode = UNSPECIFIED;
  }

  public SoftwareKeyStoreException(String message) {
    super(message);
    this.errorCode = UNSPECIFIED;
  }

  public SoftwareKeyStoreException(Throwable cause) {
    super(cause);
    this.errorCode = UNSPECIFIED;
  }

  public SoftwareKeyStoreException(String message, Throwable cause) {
    super(message, cause);
    this.errorCode = UNSPECIFIED;
  }

  public int getErrorCode() {
    return errorCode;
  }
}
