/*
 * Common contract for the command-line operations: each does all its work in a single commit call,
 * which may throw any of the listed store, device, encryption or I/O exceptions.
 */
package at.asit.cce.command.operation;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.encryption.FileEncryptionException;
import at.asit.cce.api.securitydevice.SecurityDeviceException;
import at.asit.cce.gui.configuration.SecurityManagerConfigurationException;

import java.io.FileNotFoundException;
import java.io.IOException;

public interface ICertificateStoreOperation
{

	public void commit() throws FileNotFoundException, IOException,
			SecurityDeviceException,
			SecurityManagerConfigurationException,
			FileEncryptionException,
			CertificateStoreException;

}
