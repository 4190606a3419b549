package at.asit.cce.api.encryption;

import at.asit.cce.api.encryption.contentfilter.ContentPartFilter;
import at.asit.cce.api.encryption.param.EncryptionParameters;
import at.asit.cce.api.securitydevice.handler.SecurityDeviceHandler;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This interface defines methods to encrypt and decrypt encryption data
 * containers with different encryption technologies.
 * 
 */
public interface EncryptionContainer {
	/** Flag, indicates that a container part exists. */
	public static final int EXISTS = 0;
	/** Flag, indicates that a container part doesn't exist. */
	public static final int DOES_NOT_EXIST = 1;
	/** Flag, indicates that a container part exists, but is not readable. */
	public static final int UNKNOWN = 2;

	/**
	 * This method reads and parses a container. Note that the encrypted parts
	 * of a container are unusable until decrypt is called.
	 * 
	 * @param encryptedData
	 *            The stream, which includes the encrypted data.
	 * @throws at.asit.cce.api.encryption.FileEncryptionException
	 *             An exception is thrown, if the data stream is null, or if
	 *             reading the stream fails.
	 */
	public abstract void readFrom(InputStream encryptedData)
			throws FileEncryptionException;

	/**
	 * This method decrypts a container. If the container is not parsed, then an
	 * exception is thrown.
	 * 
	 * @throws at.asit.cce.api.encryption.FileEncryptionException
	 *             An exception is thrown, if the operation fails.
	 */
	public abstract void decrypt() throws FileEncryptionException;

	/**
	 * This method sets the stream to which the encrypted output is written.
	 * 
	 * @param outputData
	 *            The stream to which the encrypted output is written.
	 * @throws at.asit.cce.api.encryption.FileEncryptionException
	 *             An exception is thrown, if the operation fails.
	 */
	public abstract void writeTo(OutputStream outputData)
			throws FileEncryptionException;

	/**
	 * Returns true, if the container is encrypted.
	 * 
	 * @return true, if the container is encrypted, else it returns false.
	 */
	public boolean isEncrypted();

	/**
	 * Returns the number of container parts.
	 * 
	 * @return The number of container parts
	 * @throws at.asit.cce.api.encryption.FileEncryptionException
	 *             An exception is thrown, if the operation fails.
	 */
	public abstract int getNumberOfParts() throws FileEncryptionException;

	/**
	 * Returns the names of all container parts. If the container is not
	 * parsed,then an exception is thrown.
	 * 
	 * @return A vector with all names of container parts.
	 * @throws at.asit.cce.api.encryption.FileEncryptionException
	 *             An exception is thrown, if the operation fails.
	 */
	public abstract Vector<String> getContentPartLocations()
			throws FileEncryptionException;

	/**
	 * Returns the name of all content parts, which names fulfill the
	 * requirements defined by the filter.
	 * 
	 * @param filter
	 *            The filter, that defines the requirements for container parts.
	 * @return A vector with the names of all container parts, which fulfill the
	 *         requirements defined by the filter.
	 * @throws at.asit.cce.api.encryption.FileEncryptionException
	 *             An exception is thrown, if the operation fails.
	 */
	public abstract Vector<String> getContentPartLocations(
			ContentPartFilter filter) throws FileEncryptionException;

	/**
	 * Checks whether a container part named "location" exists.
	 * 
	 * @param location
	 *            The name of the container part.
	 * @return true, if the container part exists, else it returns false.
	 * @throws at.asit.cce.api.encryption.FileEncryptionException
	 *             An exception is thrown, if the operation fails.
	 */
	public abstract boolean contentPartExists(String location)
			throws FileEncryptionException;

	/**
	 * This method checks whether the name of a content part points to a
	 * internal source or to an external. An external source cannot be
	 * parsed/decrypted. If the container is not parsed, then an exception is
	 * thrown.
	 * 
	 * @param location
	 *            The name of the container part.
	 * @return true, if the container part location points to an internal
	 *         source, else it returns false.
	 * @throws at.asit.cce.api.encryption.FileEncryptionException
	 *             An exception is thrown, if the operation fails.
	 */
	public abstract boolean sourceIsInternal(String location)
			throws FileEncryptionException;

	/**
	 * adds a new container part
	 * 
	 * @param location
	 *            the name/location to which "source" points.
	 * @param source
	 *            The stream which contains the container part.
	 * @throws at.asit.cce.api.encryption.FileEncryptionException
	 *             An exception is thrown, if the operation fails or the
	 *             container part already exists.
	 */
	public abstract void addContentPart(String location, InputStream source)
			throws FileEncryptionException;

	/**
	 * Adds a set of new container parts.
	 * 
	 * @param locations
	 *            A Vector with the names/locations of the new container parts.
	 * @param sources
	 *            A Vector of stream with the container parts, which
	 *            corresponedent with "locations".
	 * @throws at.asit.cce.api.encryption.FileEncryptionException
	 *             An exception is thrown, if adding one or more container parts
	 *             fails or the container parts already exist.
	 */
	public abstract void addContentPart(Vector<String> locations,
			Vector<InputStream> sources) throws FileEncryptionException;

	/**
	 * This method replaces a container part.
	 * 
	 * @param location
	 *            The location/name that points to the container part, which
	 *            would be replaced.
	 * @param source
	 *            The stream that is use for the new container part.
	 * @throws at.asit.cce.api.encryption.FileEncryptionException
	 *             An exception is thrown, if the operation fails, or the
	 *             container part doesn't exist.
	 */
	public abstract void setContentPart(String location, InputStream source)
			throws FileEncryptionException;

	/**
	 * This method deletes a container part.
	 * 
	 * @param location
	 *            The name of the container part.
	 * @throws at.asit.cce.api.encryption.FileEncryptionException
	 *             An exception is thrown, if the operation fails, or the
	 *             container part doesn't exist.
	 */
	public abstract void removeContentPart(String location)
			throws FileEncryptionException;

	/**
	 * This method removes all container parts.
	 * 
	 * @throws at.asit.cce.api.encryption.FileEncryptionException
	 *             An exception is thrown, if the operation fails.
	 */
	public abstract void removeAllContentParts() throws FileEncryptionException;

	/**
	 * This method writes a container part to an output stream.
	 * 
	 * @param location
	 *            The name of the container part
	 * @param destination
	 *            The stream, to that the container part is written.
	 * @throws at.asit.cce.api.encryption.FileEncryptionException
	 *             An exception is thrown, if the operation fails.
	 */
	public abstract void writeContentPart(String location,
			OutputStream destination) throws FileEncryptionException;

	/**
	 * This method writes a set of container parts to an set of output stream.
	 * The container part that has the name locations[i] is written to
	 * destinations[i].
	 * 
	 * @param locations
	 *            A vector with the names of the container parts.
	 * @param destinations
	 *            A vector with the stream, to that the container parts are
	 *            written.
	 * @throws at.asit.cce.api.encryption.FileEncryptionException
	 *             An exception is thrown, if the operation fails.
	 */
	public abstract void writeContentPart(Vector<String> locations,
			Vector<OutputStream> destinations) throws FileEncryptionException;

	/**
	 * returns the encryption parameters of the container.
	 * 
	 * @return The encryption parameters.
	 */
	public abstract EncryptionParameters getEncryptionParameters();

	/**
	 * This method sets the encryption parameters which are used by the method
	 * EncryptionContainer.writeTo(java.io.OutputStream outputData).
	 * 
	 * @param encryptionParameters
	 *            The encryption parameters, that are used for the container.
	 *            Note that the class EncryptionParameters is a superclass of all
	 *            classes, which contains encryption parameters for a specific
	 *            container type.
	 */
	public abstract void setEncryptionParameters(
			EncryptionParameters encryptionParameters);

	/**
	 * This method adds a IProgressMonitor, that is used to indicate the
	 * progress of time consuming methods of the class.
	 * 
	 * @param progressIndicator
	 *            A progress monitor.
	 */
	public abstract void addProgressListener(IProgressMonitor progressIndicator);

	/**
	 * This method removes all IProgressMonitor, that was added by
	 * "addProgressListener".
	 * 
	 */
	public abstract void removeProgressListeners();

	/**
	 * Sets the SecurityDeviceHandler. The SecurityDeviceHandler is necessary
	 * for decryption and encryption operations. With SecurityDevice handler,
	 * which are part of the signature API, any SecurityDevice can be used.
	 * 
	 * @param securityDeviceHandler
	 *            A SecurityDeviceHandler that manages access to SecurityDevices
	 *            for encryption and decryption operations.
	 */
	public abstract void setSecurityDeviceHandler(
			SecurityDeviceHandler securityDeviceHandler);

	/**
	 * This method returns the SecurityDevice handler.
	 * 
	 * @return The SecurityDeviceHandler that manages access to SecurityDevice
	 *         for encryption and decryption operations.
	 */
	public abstract SecurityDeviceHandler getSecurityDeviceHandler();

	/**
	 * This methods checks the type of the EncryptionContainer. Each EncryptionContainer
	 * has a unique identifier.
	 * @return The identifier of the EncryptionContainer.
	 */
	public abstract String getType();

	/**
	 * This method returns the status of a container part. If the container is not
	 * parsed, then an exception is thrown. The method returns 
	 * <code>UNKNOWN</code> if the container is not decrypted
	 * @param location The name of a container part
	 * @return The status of the container part - EXISTS, DOES_NOT_EXIST or UNKNOWN
	 * @throws at.asit.cce.api.encryption.FileEncryptionException An exception is thrown, if the operation fails.
	 */
	public abstract int getContentPartStatus(String location)
			throws FileEncryptionException;
	
	/**
	 * This method checks whether it is possible, to modify the container, i.e.
	 * update, remove, add content parts. If the container is not readable,
	 * not decrypted, the certificate store is read-only, then the container
	 * can not be modified. If this method return false, than the container
	 * is also not signable.
	 * @return true, if it's possible to modify the container, else it returns false.
	 */
	public abstract boolean canModify();
}
