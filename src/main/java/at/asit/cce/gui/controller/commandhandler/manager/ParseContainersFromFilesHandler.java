/*
 * Reads each chosen file as an S/MIME container and stores the outcome on the command for the
 * caller to read. Two vectors are filled in step: a success flag and a container per file, in file
 * order. Failures are logged but not shown, and nothing is published.
 */
package at.asit.cce.gui.controller.commandhandler.manager;

import at.asit.cce.api.encryption.EncryptionContainer;
import at.asit.cce.api.encryption.smimecontainer.SmimeContainer;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.manager.ParseContainersFromFilesCommand;

import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

/**
 * Command handler for the parse-containers-from-files command
 * 
 */
public class ParseContainersFromFilesHandler extends BasicManagerCommandHandler {

	@Override
	public synchronized void handleCommand(ICommand command) {
		logger.debug("CommandHandler - Parse containers from files...: Called");
		ParseContainersFromFilesCommand cmd = (ParseContainersFromFilesCommand) command;

		// Get relevant objects:
		Vector<File> filesToParse = cmd.getFilesToParse();
		Vector <EncryptionContainer> encryptedContainers = new  Vector <EncryptionContainer> ();
		Vector <Boolean> successVector = new Vector<Boolean>();
		for (File iteratedFile : filesToParse) {
			// A new container is created for every file, so a failed read leaves nothing behind
			// for the next file.
			EncryptionContainer iteratedContainer = new SmimeContainer();
			try {
				// Try-with-resources closes the stream whether or not readFrom throws.
				try (FileInputStream iteratedContainerInputStream = new FileInputStream(iteratedFile)) {
					iteratedContainer.readFrom(iteratedContainerInputStream);
				}
				encryptedContainers.add(iteratedContainer);
				successVector.add(Boolean.valueOf(true)); // No exception -> seems, everything is fine
			} catch (Exception e) {
			logger.error("Cannot parse container from file: "+iteratedFile.getAbsolutePath(),e); //$NON-NLS-1$
				successVector.add(Boolean.valueOf(false));
				// The null keeps both vectors aligned with the file list. For files A, B, C where
				// B fails, the containers are [a, null, c] and the flags are [true, false, true].
				encryptedContainers.add(null); //NULL for failed parse
			}
		}
		cmd.setSucessVector(successVector);
		cmd.setEncryptedContainers(encryptedContainers);
	}
}
