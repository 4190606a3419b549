package at.asit.cce.api.securitydevice;

/**
 * Exceptions from the SecurityDevice API are derived from this class.
 */
public abstract class SecurityDeviceException extends Exception {

    /**
     * Keeps the serialized form compatible across builds; change it only if the serialized fields
     * change.
     */
    private static final long serialVersionUID = 4608717328970736959L;

    /**
     * Default constructor.
     */
    public SecurityDeviceException() {
        super();
    }

    /**
     * Constructor with given message and nested cause exception.
     * 
     * @param msg
     * @param cause
     */
    public SecurityDeviceException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * Constructor with given message.
     * 
     * @param msg
     */
    public SecurityDeviceException(String msg) {
        super(msg);
    }

    /**
     * Constructor with nested cause exception.
     * 
     * @param cause
     */
    public SecurityDeviceException(Throwable cause) {
        super(cause);
    }

}
