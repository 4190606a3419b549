package at.asit.cce.api.securitydevice;

import at.asit.cce.api.certstore.ROCertStore;

import iaik.cms.IssuerAndSerialNumber;
import iaik.cms.RecipientInfo;
import iaik.x509.X509Certificate;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Vector;

/**
 * This interface defines an abstraction over a device where private keys are
 * stored.
 */
public interface ISecurityDevice extends ROCertStore {

    /**
     * Sets a user defined label for this keystore.
     * 
     * @param label
     *            The label to be set.
     */
    public void setLabel(String label);

    /**
     * @return the label for the keystore
     */
    public String getLabel();

    /**
     * @return the filename of the smartcard terminal (only to be used in
     *         non-gui context)
     */
    public String getLocation();

    /**
     * Re-initialise the SecurityDevice, thus depending on the implementation
     * possibly aborting any operations currently in progress.
     * 
     * @param flag
     *            An implementation-specific flag.
     * @throws SecurityDeviceException
     */
    public void reset(int flag) throws SecurityDeviceException;

    /**
     * 
     * @param recipientInfos
     *            vector of {@link RecipientInfo} to search
     * @return the vector of matching certificates
     * @throws SecurityDeviceException
     */
    public Vector<X509Certificate> getMatchingCertificateByRecpientInfo(final Vector<RecipientInfo> recipientInfos)
            throws SecurityDeviceException;

    /**
     * get the certificate identified by {@link RecipientInfo}
     * 
     * @param recipientInfo
     *            the {@link RecipientInfo} to search
     * @return the {@link X509Certificate} of the device for the given
     *         {@link RecipientInfo}
     * @throws SecurityDeviceException
     */
    public X509Certificate getMatchingCertificateByRecpientInfo(final RecipientInfo recipientInfo)
            throws SecurityDeviceException;

    /**
     * 
     * @param issuerAndSerialNumbers
     *            vector of {@link IssuerAndSerialNumber} to search
     * @return the vector of matching certificates
     * @throws SecurityDeviceException
     */
    public Vector<X509Certificate> getMatchingCertificateByIAS(
            final Vector<IssuerAndSerialNumber> issuerAndSerialNumbers) throws SecurityDeviceException;

    /**
     * get the certificate identified by {@link IssuerAndSerialNumber}
     * 
     * @param issuerAndSerialNumber
     *            the IAS to search
     * @return the {@link X509Certificate} of the device for the given
     *         {@link IssuerAndSerialNumber} or null if not found
     * @throws SecurityDeviceException
     */
    public X509Certificate getMatchingCertificateByIAS(final IssuerAndSerialNumber issuerAndSerialNumber)
            throws SecurityDeviceException;

    /**
     * 
     * @param recipientInfos
     *            vector of {@link RecipientInfo} to search
     * @return the vector of matching {@link RecipientInfo}
     * @throws SecurityDeviceException
     */
    public Vector<RecipientInfo> getMatchingRecipientInfo(final Vector<RecipientInfo> recipientInfos)
            throws SecurityDeviceException;

    /**
     * test if this {@link ISecurityDevice} has key (and certificate) for given
     * {@link RecipientInfo}
     * 
     * @param recipientInfos
     *            vector of {@link RecipientInfo} to search
     * @return true if this {@link ISecurityDevice} had a key for one of the
     *         recipientInfos
     * @throws SecurityDeviceException
     */
    public boolean hasKeyForRecipientInfo(final Vector<RecipientInfo> recipientInfos) throws SecurityDeviceException;

    /**
     * test if this {@link ISecurityDevice} has key (and certificate) for given
     * {@link RecipientInfo}
     * 
     * @param recipientInfo
     *            the {@link RecipientInfo} to search
     * @return true if this {@link ISecurityDevice} had a key for the
     *         recipientInfo
     * @throws SecurityDeviceException
     */
    public boolean hasKeyForRecipientInfo(final RecipientInfo recipientInfo) throws SecurityDeviceException;

    /**
     * test if this {@link ISecurityDevice} has key (and certificate) for given
     * {@link X509Certificate}s
     * 
     * @param certificates
     *            vector of {@link X509Certificate}s to search
     * @return true if one of the certificates is on the device
     * @throws SecurityDeviceException
     */
    public boolean hasKeyForX509Certificate(final Vector<X509Certificate> certificates)
            throws SecurityDeviceException;

    /**
     * test if this {@link ISecurityDevice} has a key (and certificate) for the
     * given {@link X509Certificate}
     * 
     * @param certificate
     *            the {@link X509Certificate} to test
     * @return true if the certificate of this {@link ISecurityDevice} is found
     * @throws SecurityDeviceException
     */
    public boolean hasKeyForX509Certificate(final X509Certificate certificate) throws SecurityDeviceException;

    /**
     * test if this {@link ISecurityDevice} has key (and certificate) for the
     * {@link IssuerAndSerialNumber}s
     * 
     * @param issuerAndSerialNumbers
     *            vector of {@link IssuerAndSerialNumber}s
     * @return true if at least one {@link IssuerAndSerialNumber} is found
     * @throws SecurityDeviceException
     */
    public boolean hasKeyForIAS(final Vector<IssuerAndSerialNumber> issuerAndSerialNumbers)
            throws SecurityDeviceException;

    /**
     * test if this {@link ISecurityDevice} has key for the given
     * {@link IssuerAndSerialNumber}
     * 
     * @param issuerAndSerialNumber
     *            the {@link IssuerAndSerialNumber} to test
     * @return true if the certificate for the given {@link IssuerAndSerialNumber}
     *         is found
     * @throws SecurityDeviceException
     */
    public boolean hasKeyForIAS(final IssuerAndSerialNumber issuerAndSerialNumber) throws SecurityDeviceException;

    /**
     * decrypts the superkey of the xml encryption.
     * 
     * @param rsaEme
     *            The {@link RecipientInfo} that contains the super key
     * @param serialNumber
     *            the key encryption certificate
     * @return the superkey of the xml security operation
     * @throws SecurityDeviceException
     *             if the decryption failes (e.g. if there is no key for the
     *             certificate)
     */
    public byte[] xmlDecryptRsa(RecipientInfo rsaEme, IssuerAndSerialNumber serialNumber)
            throws SecurityDeviceException;

    /**
     * Get certificates on this security device
     * 
     * @return a certificate list
     * @throws SecurityDeviceException
     */
    public Vector<X509Certificate> getCertificates() throws SecurityDeviceException;

    /**
     * returns the {@link PrivateKey} of this security device identified by the
     * {@link RecipientInfo}
     * 
     * @param recipientInfo
     *            the recipient info of the certificate
     * 
     * @return the private key for the recipientInfo or null if not found on this
     *         {@link ISecurityDevice}
     * @throws SecurityDeviceException
     *             if communication with the security device failed
     */
    public PrivateKey getPrivateKey(RecipientInfo recipientInfo) throws SecurityDeviceException;

    /**
     * returns the {@link PrivateKey} of this security device identified by the
     * {@link X509Certificate}
     * 
     * @param cert
     *            the {@link X509Certificate} of the certificate
     * 
     * @return the private key for the certificate or null if not found on this
     *         {@link ISecurityDevice}
     * @throws SecurityDeviceException
     *             if communication with the security device failed
     */
    public PrivateKey getPrivateKey(X509Certificate cert) throws SecurityDeviceException;

    /**
     * Calculates a shared secret (ECDH) for the given public key
     * 
     * @param publicKey the
     *            public key of the communication partner
     * @return a shared secret byte array
     * @throws SecurityDeviceException 
     */
    public byte[] deriveSharedSecret(PublicKey publicKey) throws SecurityDeviceException;

    /**
     * @return true if the security device is locked
     */
    boolean isLocked();

    /**
     * @return true if the security device is lockable
     */
    boolean isLockable();

    /**
     * locks the security device (without trying unlock)
     */
    void lock();

    /**
     * try to unlock the security device
     * 
     * @return true if unlock was successfull, false otherwise
     * @throws SecurityDeviceException
     *             if unlocking failed
     */
    boolean unlock() throws SecurityDeviceException;

    /**
     * @return true if this instance of security device is initialized
     */
    public boolean isInitialized();

    /**
     * @return the currently configured {@link ISecurityDeviceUnlocker}
     */
    public ISecurityDeviceUnlocker getSecurityDeviceUnlocker();

    /**
     * Sets the {@link ISecurityDeviceUnlocker}
     * 
     * @param securityDeviceUnlocker
     */
    public void setSecurityDeviceUnlocker(ISecurityDeviceUnlocker securityDeviceUnlocker);

}
