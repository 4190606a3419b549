/*
 * Turns a selection of file and directory nodes inside a decrypted container into a
 * DecryptFilesCommand and publishes it on the EventBus, rather than decrypting here. It finds the
 * container from the selection and collects the container locations of the selected nodes,
 * together with a map filled by CCEUtils.extractLocation. It asks for a target folder if the
 * command gave none and copies the show-GUI flag across. The published command requests no
 * container subdirectory, so output lands directly in the chosen folder.
 */
package at.asit.cce.gui.controller.commandhandler.manager;

import at.asit.cce.api.encryption.EncryptionContainer;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.manager.DecryptFilesCommand;
import at.asit.cce.gui.controller.commands.manager.DecryptFilesFromModelCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.filesystem.DirectoryModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.filesystem.FileModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.DecryptedContainerModel;
import at.asit.cce.gui.utils.CCEUtils;
import at.asit.cce.gui.utils.GUIUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

/**
 * The DecryptFilesFromModelCommandHandler handles commands of the type
 * DecryptFilesFromModelCommand.
 *
 */
public class DecryptFilesFromModelCommandHandler extends
	BasicManagerCommandHandler {

    /**
     * Collects the selected parts of a decrypted container and publishes a
     * DecryptFilesCommand for them.
     *
     * @param command
     *            the command
     */
    @Override
    public synchronized void handleCommand(ICommand command) {
	logger.debug("CommandHandler - Decrypt files/dirs...: Called");

	DecryptFilesFromModelCommand decryptFilesFromModelCommand = (DecryptFilesFromModelCommand) command;
	Vector<BasicModel> selectedObjects = decryptFilesFromModelCommand
		.getRelevantObjects();
	File targetLocation = decryptFilesFromModelCommand.getTargetLocation();

	// An empty selection ends the handler before any dialog is shown.
	if (selectedObjects.size() == 0) {
	    return;
	}

	EncryptionContainer encryptionContainer = null;
	File containerLocation = null;

	// Extract the container
	for (BasicModel fileOrDirectoryModel : selectedObjects) {
	    // The first selected node with a DecryptedContainerModel ancestor supplies the container
	    // and its file location, and later nodes are not checked against it. If no node has such
	    // an ancestor, both values stay null and are passed on as null.
	    DecryptedContainerModel decryptedContainerModel = (DecryptedContainerModel) fileOrDirectoryModel
		    .getParentWithExactInstance(DecryptedContainerModel.class,
			    false);

	    if (decryptedContainerModel != null) {
		encryptionContainer = decryptedContainerModel
			.getEncryptionContainer();
		containerLocation = decryptedContainerModel.getLocation();
		break;
	    }
	}

	// Extract location to be decrypted from the container
	Vector<String> locationsToDecrypt = new Vector<String>();
	HashMap<String, File> unencryptedFiles = new HashMap<String, File>();

	// Only FileModel and DirectoryModel nodes contribute locations. If there are none, the list
	// stays empty, which DecryptFilesCommandHandler treats as a request for every part of the
	// container.
	for (BasicModel fileOrDirectoryModel : selectedObjects) {
	    if (fileOrDirectoryModel instanceof FileModel) {
		locationsToDecrypt.addAll(CCEUtils.extractLocation(
			(FileModel) fileOrDirectoryModel, encryptionContainer,
			unencryptedFiles));
	    } else if (fileOrDirectoryModel instanceof DirectoryModel) {
		locationsToDecrypt.addAll(CCEUtils.extractLocation(
			(DirectoryModel) fileOrDirectoryModel,
			encryptionContainer, unencryptedFiles));
	    }
	}

	// A target preset by the command skips the folder dialog. A cancelled dialog returns null and
	// ends the handler with nothing published.
	if (targetLocation == null) {
	    targetLocation = GUIUtils.getLocation(
		    Messages.DecryptFilesCommandHandler_3, null,
		    AppController.getInstance().getCurrentShell());
	    if (targetLocation == null) {
		return;
	    }
	}

	// Hand the selected files/dirs over to a DecryptFilesCommand
	DecryptFilesCommand decryptFilesCommand = new DecryptFilesCommand();
	decryptFilesCommand.setContainerLocation(containerLocation);
	decryptFilesCommand.setEncryptionContainer(encryptionContainer);
	decryptFilesCommand.setLocationsToDecrypt(locationsToDecrypt);
	decryptFilesCommand.setTargetLocation(targetLocation);
	// false stops DecryptFilesCommandHandler from creating a subdirectory named after the
	// container, so output goes straight into targetLocation.
	decryptFilesCommand.setCreateContainerDirectory(false);
	decryptFilesCommand.setUnencryptedFiles(unencryptedFiles);
	decryptFilesCommand.setShowGUI(decryptFilesFromModelCommand
		.isShowGUI());

	// The event carries the new command to whatever listens on the EventBus. This handler does no
	// decryption itself and returns after publishing.
	CommandEvent event = new CommandEvent();
	event.command = decryptFilesCommand;
	EventBus.publishEvent(event);

	logger.debug("CommandHandler - Decrypt files/dirs...: Finished");
    }
}
