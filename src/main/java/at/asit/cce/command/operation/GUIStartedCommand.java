/*
 * An ICertificateStoreOperation whose commit does nothing: it touches no store and prints nothing,
 * so it can stand wherever an operation object is needed.
 */
package at.asit.cce.command.operation;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.encryption.FileEncryptionException;
import at.asit.cce.api.securitydevice.SecurityDeviceException;
import at.asit.cce.gui.configuration.SecurityManagerConfigurationException;

import java.io.FileNotFoundException;
import java.io.IOException;

public class GUIStartedCommand implements ICertificateStoreOperation
{

	@Override
	public void commit() throws FileNotFoundException, IOException,
			SecurityDeviceException,
			SecurityManagerConfigurationException,
			FileEncryptionException,
			CertificateStoreException
	{
		// don't do anything here
	}

}
