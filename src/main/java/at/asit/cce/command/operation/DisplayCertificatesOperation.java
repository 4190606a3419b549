/*
 * Prints every group of the XML certificate store in alphabetical order, each followed by the
 * friendly names of the certificates held directly in it, formatted with ANSI escape codes on the
 * jansi console. Output goes through a PrintStream whose encoding is chosen by operating system.
 */
package at.asit.cce.command.operation;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.CertificateStoreProperties;
import at.asit.cce.api.certstore.ROCertStore;
import at.asit.cce.api.certstore.filters.GroupCertificateFilter;
import at.asit.cce.api.encryption.FileEncryptionException;
import at.asit.cce.api.securitydevice.SecurityDeviceException;
import at.asit.cce.gui.CCECommand;
import at.asit.cce.gui.configuration.SecurityManagerConfigurationException;
import at.asit.cce.gui.language.Messages;

import iaik.x509.X509Certificate;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

import org.fusesource.jansi.AnsiConsole;

public class DisplayCertificatesOperation implements ICertificateStoreOperation
{

	@Override
	public void commit() throws FileNotFoundException, IOException, SecurityDeviceException, SecurityManagerConfigurationException, FileEncryptionException, CertificateStoreException
	{
		AnsiConsole.out.flush();
		// This platform-default stream stays in use only if the named encoding below is
		// unsupported.
		PrintStream ps = new PrintStream(AnsiConsole.out, true);

		// Windows consoles are written in cp850, and any other system in UTF-8.
		if (System.getProperty("os.name").toLowerCase().contains("win"))
			try {
				ps = new PrintStream(AnsiConsole.out, true, "cp850");
			} catch (UnsupportedEncodingException e) {}
		else
			try {
				ps = new PrintStream(AnsiConsole.out, true, "UTF-8");
			} catch (UnsupportedEncodingException e) {}

        ps.println("\033[1m" + Messages.DisplayCertificatesOperation_0 + "\033[0m");
        ps.println("\033[1m" + Messages.DisplayCertificatesOperation_1 + CCECommand.getWorkingCertStoreName() + " " + "\033[0m");

		// Only the load of the security device configuration is attempted here; on failure an
		// error line is printed and the listing still runs.
		try {
			CCECommand.getSecurityDeviceManagerConfig();
		} catch (SecurityManagerConfigurationException e) {
			CCECommand.outputMessage(CCECommand.CCEOutputLevel.ERROR, Messages.DisplayCertificatesOperation_2);
		}

		//this is our "ROCS"
		ROCertStore rocs = CCECommand.findXMLCertStore();

		//enumerate all groups
		ArrayList<String> res = new ArrayList<String>();
		res.addAll(rocs.getConfiguration().getAllGroups());

		Collections.sort(res);

		for (String group : res)
		{
            //print group info
            ps.println("\033[33m" + group + "\033[0m");

			try
			{
				//enumerate certificates in group
				for (X509Certificate cert : rocs.getCertificates(new GroupCertificateFilter(group, false)))
				{
					//get properties
					CertificateStoreProperties props = rocs.getCertificateProperties(cert);

                    //print it
                    ps.println("\033[0m    " + props.getFriendlyName(group) + "\033[0m");
				}

			}
			catch (CertificateStoreException csEx) {}
		}


	}

}
