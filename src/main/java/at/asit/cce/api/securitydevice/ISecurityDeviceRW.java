package at.asit.cce.api.securitydevice;

import at.asit.cce.api.securitydevice.software.CCEKeyAndCertificate;

import java.util.Vector;

/**
 * This class represents a security device where the owner can store key pairs.
 */
public interface ISecurityDeviceRW extends ISecurityDevice {

    /**
     * Adds an {@link CCEKeyAndCertificate} to the currently managed
     * {@link PrivateKey}
     * 
     * @param keyAndCertificate
     *            A {@link CCEKeyAndCertificate} which is added.
     * @throws SecurityDeviceException
     */
    public void addKey(final CCEKeyAndCertificate keyAndCertificate) throws SecurityDeviceException;

    /**
     * Removes an {@link CCEKeyAndCertificate} from the security device
     * 
     * @param keyAndCertificate
     *            A {@link CCEKeyAndCertificate} which should be deleted
     *            {@link PrivateKey}.
     * @throws SecurityDeviceException
     */
    public void removeKey(final CCEKeyAndCertificate keyAndCertificate) throws SecurityDeviceException;

    /**
     * Removes an key from the security device
     * 
     * @param alias
     *            the alias of the key which should be removed
     * @throws SecurityDeviceException
     */
    public void removeKey(final String alias) throws SecurityDeviceException;

    /**
     * Returns all {@link CCEKeyAndCertificate}s from the security device
     * 
     * @return A vector of {@link CCEKeyAndCertificate} to retrieve.
     */
    public Vector<CCEKeyAndCertificate> getKeyAndCertificates();

    /**
     * Replaces all {@link CCEKeyAndCertificate}s at the security device.
     * 
     * @param keyAndCertificates
     *            A vector of keystore entries to replace all current entries in
     *            security device.
     */
    public void setKeyAndCertificates(Vector<CCEKeyAndCertificate> keyAndCertificates);

    /**
     * Forces a commit to the backend, if supported.
     * 
     * @throws SecurityDeviceException
     */
    public void commit() throws SecurityDeviceException;

    /**
     * Change password for the {@link ISecurityDeviceRW}. The password has to be
     * committed by calling {@link ISecurityDeviceRW#commit()}
     * 
     * @param newPassword
     *            the new password
     *
     * @throws SecurityDeviceException
     */
    public void changePW(final char[] newPassword) throws SecurityDeviceException;

}
