package at.asit.cce.api.securitydevice;

import at.asit.cce.api.securitydevice.mocca.APDUCitizenCard;
import at.asit.cce.api.securitydevice.software.SoftwareKeyStore;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Factory class for SecurityDevices.
 */
public class SecurityDeviceFactory {

    /**
     * Key-name for software.
     */
    public static final String SOFTWARE_KEY_STORE = "SoftwareKeyStore";

    /**
     * Key-name for MOCCA.
     */
    public static final String SMCC_CITIZEN_CARD = "SMCC";


    /**
     * Lists every accepted type name; a name added here also needs its own branch below.
     */
    private static HashSet<String> securityDeviceTypes = new HashSet<String>(Arrays.asList(SOFTWARE_KEY_STORE, SMCC_CITIZEN_CARD));

    private static SecurityDeviceFactory instance = null;

    /**
     * Default constructor.
     */
    protected SecurityDeviceFactory() {
        // Nothing to do
    }

    /**
     * This method returns an SecurityDevice.
     *
     * @param type
     *            The type of the security device.
     * @return Returns an SecurityDevice. null if the type is not implemented.
     * @throws SecurityDeviceException
     *             if Security Device creation fails.
     */
    public ISecurityDevice getSecurityDevice(String type) throws SecurityDeviceException {

        // Unknown names, and null, throw IllegalArgumentException instead of returning null.
        if (!securityDeviceTypes.contains(type)) {
            throw new IllegalArgumentException("Type " + type + "not defined.");
        }

        if (SOFTWARE_KEY_STORE.equals(type)) {
            return new SoftwareKeyStore();
        } else if (SMCC_CITIZEN_CARD.equals(type)) {
            return new APDUCitizenCard();
        }

        // Reached only for a type listed in securityDeviceTypes that has no branch above.
        return null;
    }


    /**
     * Factory-Method.
     * 
     * @return the factory-instance
     */
    public static SecurityDeviceFactory getInstance() {
        // Synchronized so concurrent first calls cannot create two factories.
        synchronized (SecurityDeviceFactory.class) {
            if (instance == null) {
                instance = new SecurityDeviceFactory();
            }
            return instance;
        }
    }

}
