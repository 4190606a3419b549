/*
 * Extracts content from an encryption container into a target directory, either all of it or only
 * the locations the command lists. It first settles the target, optionally creating a fresh
 * subdirectory named after the container file, and writes the final target back to the command. It
 * then runs a DecryptFiles operation, under a progress dialog when the command asks for a GUI and
 * directly otherwise.
 */
package at.asit.cce.gui.controller.commandhandler.manager;

import at.asit.cce.api.encryption.EncryptionContainer;
import at.asit.cce.api.encryption.FileEncryptionException;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.controller.commandhandler.manager.progressoperations.DecryptFiles;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.manager.DecryptFilesCommand;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.utils.CCEUtils;
import at.asit.cce.gui.utils.GUIUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Vector;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;

/**
 * Handles DecryptFilesCommand.
 *
 */
public class DecryptFilesCommandHandler extends BasicManagerCommandHandler {

    /**
     * Decrypts a file or directory.
     *
     * @param command
     *            the command
     */
    @Override
    public synchronized void handleCommand(ICommand command) {
        logger.debug("CommandHandler - Decrypt files/dirs...: Called");

        DecryptFilesCommand decryptFilesCommand = (DecryptFilesCommand) command;

        boolean createContainerDirectory = decryptFilesCommand.isCreateContainerDirectory();
        EncryptionContainer encryptionContainer = decryptFilesCommand.getEncryptionContainer();
        Vector<String> locations = decryptFilesCommand.getLocationsToDecrypt();
        File targetLocation = decryptFilesCommand.getTargetLocation();
        File containerLocation = decryptFilesCommand.getContainerLocation();
        HashMap<String, File> unencryptedFiles = decryptFilesCommand
                .getUnencryptedFiles();

        // An empty location list means the whole container, so every content part location is
        // requested. If that lookup fails, the error is only logged and the empty list is passed
        // on.
        if (locations.size() == 0) {
            try {
                locations = encryptionContainer.getContentPartLocations();
            } catch (FileEncryptionException e) {
                logger.error("cannot get locations from container", e);
            }
        }

        boolean showGUI = decryptFilesCommand.isShowGUI();

        if (createContainerDirectory) {

            // The subdirectory takes the container file's name, or "Container" when no container
            // location is set.
            String containerName = null;
            if(containerLocation != null){
                containerName = containerLocation.getName();
            }else{
                containerName = "Container";
            }

            // CCEUtils.getFreeName picks the subdirectory path under the original target. mkdir
            // creates it before any file is written.
            targetLocation = CCEUtils.getFreeName(targetLocation,
                    containerName, true);
            targetLocation.mkdir();
        }

        // The target is written back so the caller can read where the files actually went. This
        // differs from the requested target when a subdirectory was created.
        decryptFilesCommand.setTargetLocation(targetLocation);

        DecryptFiles decryptFiles = new DecryptFiles(encryptionContainer,
                locations, unencryptedFiles, targetLocation);

        try {
            if (showGUI) {

                ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(
                        AppController.getInstance().getCurrentShell());
                // In JFace, fork true runs the operation on a separate thread while the dialog
                // shows progress, and cancelable false offers no cancel button.
                progressMonitorDialog.run(true, false, decryptFiles);

            } else {

                // Without a GUI, the operation runs on the calling thread with a monitor that
                // discards progress reports.
                decryptFiles.run(new NullProgressMonitor());

            }
        } catch (InvocationTargetException e) {
            // An exception thrown inside the operation arrives here wrapped and is reported to the
            // user. An interruption, caught below, is only logged.
            logger.error("Cannot start operation: decrypt files", e);
            GUIUtils.showErrorDialog(Messages.DecryptFilesCommandHandler_2, null);
        } catch (InterruptedException e) {
            logger.error("Cannot start operation: decrypt files", e);
        }

        logger.debug("CommandHandler - Decrypt files/dirs...: Finished");
    }
}
