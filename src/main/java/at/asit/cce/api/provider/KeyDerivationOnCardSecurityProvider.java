/*
 * Computes elliptic-curve key-agreement secrets either in software through the inherited provider
 * or on a smart-card-like device. calculateSharedSecret reads the securityDevice field on every
 * call, so setSecurityDevice must run before key agreement for the device to be used; while it is
 * null the superclass does the work. Device failures are logged and rethrown as
 * InvalidKeyException.
 */
package at.asit.cce.api.provider;

import at.asit.cce.api.securitydevice.ISecurityDevice;
import at.asit.cce.api.securitydevice.SecurityDeviceException;

import iaik.asn1.structures.AlgorithmID;
import iaik.cms.ecc.IaikEccProvider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;

import org.apache.log4j.Logger;

/**
 * ECC Provider to support KeyAgreement on a {@link ISecurityDevice}
 */
public class KeyDerivationOnCardSecurityProvider extends IaikEccProvider {

    /**
     * Null selects the software path of the superclass; any other value sends every derivation to
     * this device.
     */
    protected ISecurityDevice securityDevice;

    protected Logger logger;

    /**
     * Each instance of this class can use one {@link ISecurityDevice} to derive
     * a shared secret
     */
    public KeyDerivationOnCardSecurityProvider() {
        this.logger = Logger.getLogger(this.getClass());
    }

    /**
     * @return the securityDevice used by this instance
     */
    public ISecurityDevice getSecurityDevice() {
        return securityDevice;
    }

    /**
     * @param securityDevice
     *            the securityDevice to set
     */
    public void setSecurityDevice(ISecurityDevice securityDevice) {
        this.securityDevice = securityDevice;
    }

    @SuppressWarnings("javadoc")
    @Override
    public byte[] calculateSharedSecret(AlgorithmID keyAgreementAlgorithm, Key key, Key otherKey,
            AlgorithmParameterSpec paramSpec) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException,
            InvalidKeyException {
        // On the device path the algorithm, the local key and the parameters are all ignored; only
        // the partner's public key reaches the device.
        if (this.securityDevice == null) {
            return super.calculateSharedSecret(keyAgreementAlgorithm, key, otherKey, paramSpec);
        } else {
            try {
                // otherKey must be a PublicKey here, otherwise the cast throws ClassCastException.
                return this.securityDevice.deriveSharedSecret((PublicKey) otherKey);
            } catch (SecurityDeviceException e) {
                logger.error("Error while deriving shared secret", e);
                // Wrapping keeps the device error as cause while fitting the exceptions this
                // overridden method may throw.
                throw new InvalidKeyException("Error while deriving shared secret", e);
            }
        }
    }

}
