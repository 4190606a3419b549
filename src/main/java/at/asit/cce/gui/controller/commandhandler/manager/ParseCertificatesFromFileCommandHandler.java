/*
 * Loads certificates from the chosen files and passes them to the add-certificates command waiting
 * in the command chain. Each file is tried in turn as a single X.509 certificate, as a PKCS#7
 * bundle, and as an XML certificate store. The first format that succeeds is used, so results of
 * several kinds go into one vector of Objects. If any file matches no format, an error is shown
 * and the whole command stops. Otherwise the add command at the head of the chain receives the
 * collected containers, loses the first entry of its own chain, and is published on the event bus.
 */
package at.asit.cce.gui.controller.commandhandler.manager;

import at.asit.cce.api.certstore.controller.converters.CertificateStoreConverter;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLDirectoryROCertificateStore;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.manager.AddCertificatesCommand;
import at.asit.cce.gui.controller.commands.manager.ParseCertificateFilesCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.utils.CCEUtils;
import at.asit.cce.gui.utils.GUIUtils;
import at.asit.cce.util.Utils;

import iaik.x509.X509Certificate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.util.Vector;

/**
 * Command handler for the parse-certificates-from-files command
 * 
 */
public class ParseCertificatesFromFileCommandHandler extends BasicManagerCommandHandler{

	@Override
	public synchronized void handleCommand(ICommand command) {
		logger.debug("CommandHandler - Parse certificates from files...: Called");
		ParseCertificateFilesCommand cmd = (ParseCertificateFilesCommand) command;

		// Get relevant objects:
		Vector<File> filesToParse = cmd.getFilesToParse();
		logger.debug("CommandHandler - Parse certificates from files...: Parsing certificates");
		// Fill the vector with the certificates; read in the certificates:
		Vector <Object> certificateContainers = new Vector<Object> ();
		for(File fileToParse: filesToParse) {
			boolean correctFormatFound = false;
			// A null result means the file is not a single certificate, so the PKCS#7 attempt
			// follows.
			X509Certificate cert = CCEUtils.loadCertificateFromFile(fileToParse);
			if (cert != null) {
				certificateContainers.add(cert);
				correctFormatFound = true;
			}
			if (!correctFormatFound) {
				// An empty vector, rather than an exception, signals that the file holds no PKCS#7
				// certificates.
				Vector<X509Certificate> certs = CCEUtils.loadCertificatesFromPKCS7File(fileToParse);
				if (certs.size()>0) {
					certificateContainers.addAll(certs);
					correctFormatFound = true;
				} else {
					correctFormatFound = false;
				}
			}
			if (!correctFormatFound) {
				// Try to read the file as an XML certificate store:
				ByteArrayOutputStream bOs = new ByteArrayOutputStream();
				// Any failure while reading or converting, including XML that is not a certificate
				// store, is caught here, logged, and treated as an unrecognised format.
				try {
					FileInputStream is = new FileInputStream(fileToParse);
					try {
						Utils.dumpInputOutputStream(is, bOs);
					} finally {
						is.close();
					}
					// The bytes are decoded as UTF-8, the encoding the store files are written in.
					String xml = new String(bOs.toByteArray(), Charset.forName("UTF-8"));
					XMLDirectoryROCertificateStore dir = 
					  CertificateStoreConverter.convertXMLToMemoryCertStore(xml, "");
					// The whole store is added as one container, not its individual certificates.
					certificateContainers.add(dir);
					correctFormatFound=true;
				} catch (Exception e) {
				  logger.error(e);
				  correctFormatFound=false;
				}
			}
			if (!correctFormatFound) {
				String errorMessage = Messages.ParseCertificatesFromFileCommandHandler_3;
				GUIUtils.showErrorDialog(errorMessage,null);
				// Certificates already gathered from earlier files are discarded, and no add
				// command is published.
				return;
			}
		}
		// Pass the loaded certificates to the add command:
		AddCertificatesCommand addCommand = (AddCertificatesCommand) cmd.getCommandChain().elementAt(0);
		// The add command is taken from element 0 of this command's chain and cast without a
		// check, so the chain must start with an AddCertificatesCommand.
		addCommand.setCertificateContainers(certificateContainers);
		// Remove the first command from the add command's chain:
		addCommand.getCommandChain().removeElementAt(0);
		// publish the add command:
		CommandEvent event = new CommandEvent();
		// The add command is only published here and does not run inside this handler.
		event.command = addCommand;
		EventBus.publishEvent(event);
		logger.debug("CommandHandler - Parse certificates from files...: Finished");
	}
}
