/*
 * Prints the command-line help text: a bold title, then bold section headings each followed by
 * localized lines from Messages, and finally usage examples that pair a localized description with
 * a literal CCE3-CMD command line.
 */
package at.asit.cce.command.operation;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.encryption.FileEncryptionException;
import at.asit.cce.api.securitydevice.SecurityDeviceException;
import at.asit.cce.gui.CCECommand;
import at.asit.cce.gui.configuration.SecurityManagerConfigurationException;
import at.asit.cce.gui.language.Messages;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;

public class DisplayHelpOperation implements ICertificateStoreOperation
{

	@Override
	public void commit() throws FileNotFoundException, IOException, SecurityDeviceException, SecurityManagerConfigurationException, FileEncryptionException, CertificateStoreException
	{
		// ANSI escape sequence that switches the terminal to bold; normal below resets all
		// attributes.
		String bold = "\033[1m";
		// deactivate the bold formatting
		String normal = "\033[0m";

		// Writes to the shared stream from CCECommand, flushed first so anything already buffered
		// is printed ahead of the help.
		PrintStream ps = CCECommand.getPrintStream();
		ps.flush();

		ps.println(bold
				+ "Citizen Card Encrypted " + normal);
		ps.println(Messages.DisplayHelpOperation_0);

		// The Messages keys are not in numeric order; the sequence of these calls is the order the
		// user sees, so a new entry goes where it should appear.
		ps.println(bold + Messages.DisplayHelpOperation_1 + normal);
		ps.println(Messages.DisplayHelpOperation_2);
		ps.println(Messages.DisplayHelpOperation_22);
		ps.println(Messages.DisplayHelpOperation_3);
		ps.println(Messages.DisplayHelpOperation_34);
		ps.println(Messages.DisplayHelpOperation_4);
		ps.println(Messages.DisplayHelpOperation_5);
		ps.println(Messages.DisplayHelpOperation_6);
		ps.println(Messages.DisplayHelpOperation_7);
		ps.println(Messages.DisplayHelpOperation_8);
		ps.println(Messages.DisplayHelpOperation_9);
		ps.println(Messages.DisplayHelpOperation_10);
		ps.println(Messages.DisplayHelpOperation_11);
		ps.println(Messages.DisplayHelpOperation_32);
		ps.println(Messages.DisplayHelpOperation_33);
		ps.println(Messages.DisplayHelpOperation_25);
		ps.println(Messages.DisplayHelpOperation_26);
		ps.println(Messages.DisplayHelpOperation_27);
		ps.println(Messages.DisplayHelpOperation_12);

		ps.println(bold + Messages.DisplayHelpOperation_13 + normal);
		ps.println(Messages.DisplayHelpOperation_14);
		ps.println(Messages.DisplayHelpOperation_15);
		ps.println(Messages.DisplayHelpOperation_16);
		ps.println(Messages.DisplayHelpOperation_30);
		ps.println(Messages.DisplayHelpOperation_31);

		ps.println(bold + Messages.DisplayHelpOperation_23 + normal);
		ps.println(Messages.DisplayHelpOperation_24);

		ps.println(bold + Messages.DisplayHelpOperation_17 + normal);
		ps.println(Messages.DisplayHelpOperation_18);
		// Each \n breaks a long example into two lines, the second indented by four spaces like
		// the first.
		ps.println("    CCE3-CMD --file *.cce --addfkn group/fn#1 --rmfkn fn#2 --log\n    --certstore extern");

		ps.println(Messages.DisplayHelpOperation_19);
		ps.println("    CCE3-CMD --file file1.cce file2.cce --addgroup neutral --replace-keys");

		ps.println(Messages.DisplayHelpOperation_20);
		// Quotes keep wildcard patterns and names containing spaces together as single shell
		// arguments.
		ps.println("    CCE3-CMD --certstore extern --recursive '*.cce' --addfkn f_name#2\n    \"Group 1/Max Mustermann\" \"friendly name #3\"");

		ps.println(Messages.DisplayHelpOperation_21);
		// Backslashes are doubled for Java, so the user sees single backslashes in the Windows
		// paths.
		ps.println("    CCE3-CMD --recursive c:\\user\\folder1 c:\\user\\folder2\n    'start*.cce' '*end.cce' --addfkn fname#1 fname#2");

		ps.println(Messages.DisplayHelpOperation_28);
		ps.println("    CCE3-CMD --encrypt doc1.doc lib c:\\user\\folder1");

		ps.println(Messages.DisplayHelpOperation_29);
		ps.println("    CCE3-CMD --decrypt_full container.cce");

	}

}
