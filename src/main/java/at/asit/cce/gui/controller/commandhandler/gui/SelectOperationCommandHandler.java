/*
 * Takes a list of file paths and a requested operation type, then decides between encrypting and
 * decrypting and runs that operation. Each existing file is parsed as an S/MIME container: files
 * that parse count as containers, the rest as plain files. Encryption and wizard decryption hand
 * the files to a wizard operation. Decrypt-here publishes a search for matching security devices
 * on the EventBus and retries it with unlocking if some containers stay unmatched. It then
 * publishes a decrypt command, and for each success publishes a file-decrypt command and opens the
 * result folder.
 */
package at.asit.cce.gui.controller.commandhandler.gui;

import at.asit.cce.api.encryption.EncryptionContainer;
import at.asit.cce.api.encryption.FileEncryptionException;
import at.asit.cce.api.encryption.smimecontainer.SmimeContainer;
import at.asit.cce.api.securitydevice.SecurityDeviceException;
import at.asit.cce.api.securitydevice.mocca.APDUCitizenCard;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.controller.commandhandler.ICommandHandler;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.gui.SelectOperationCommand;
import at.asit.cce.gui.controller.commands.manager.DecryptContainerCommand;
import at.asit.cce.gui.controller.commands.manager.DecryptFilesCommand;
import at.asit.cce.gui.controller.commands.manager.SearchForMatchingSecurityDevicesCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.converter.EncryptionContainerConverter;
import at.asit.cce.gui.presenter.managers.common.converter.IModelConverter;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.EncryptedContainerModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.SecurityDeviceModel;
import at.asit.cce.gui.presenter.wizards.encrypt.DecryptWithWizardOperation;
import at.asit.cce.gui.presenter.wizards.encrypt.DecryptWizard;
import at.asit.cce.gui.presenter.wizards.encrypt.EncryptWithWizardOperation;
import at.asit.cce.gui.utils.GUIUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.swt.program.Program;

public class SelectOperationCommandHandler implements ICommandHandler {
	protected Logger logger = Logger.getLogger(getClass());

	public SelectOperationCommandHandler() {
		// nothing to initialize
	}

	@Override
	public void handleCommand(final ICommand command) {
		logger.debug("CommandHandler - Select operation...: Called");

		SelectOperationCommand selectOperationCommand = (SelectOperationCommand) command;
		DecryptWizard.DecryptType decryptType = selectOperationCommand.getDecryptType();
		String[] files = selectOperationCommand.getFiles();

		Vector<File> sources = new Vector<File>();
		for (String fileName : files) {
			File file = new File(fileName);
			// Paths that do not exist are dropped without notice, so a list of only missing paths
			// leaves sources empty.
			if (file.exists())
				sources.add(file);
		}

		{
			Vector<File> plainFiles = new Vector<File>();
			Vector<File> encryptedContainerFiles = new Vector<File>();
			Vector<EncryptionContainer> encryptedContainers = new Vector<EncryptionContainer>();
			for (File source : sources) {
				EncryptionContainer encryptionContainer = new SmimeContainer();
				boolean isValidContainer = false;

				FileInputStream fileInputStream = null;
				try {
					fileInputStream = new FileInputStream(source);
					// Parsing success alone decides the split: a file that throws
					// FileNotFoundException or FileEncryptionException is treated as plain.
					encryptionContainer.readFrom(fileInputStream);
					isValidContainer = true;
				} catch (FileNotFoundException e) {
					logger.info(
					    "Cannot parse container: " + source.getAbsolutePath(), e);
				} catch (FileEncryptionException e) {
					logger.info(
					    "Cannot parse container: " + source.getAbsolutePath(), e);
				} finally {
					if (fileInputStream != null) {
						try {
							fileInputStream.close();
						} catch (IOException e) {
							logger.debug("Cannot close file: " + source.getAbsolutePath(), e);
						}
					}
				}

				if (isValidContainer) {
					// Only the first valid container is kept, and later valid ones join neither
					// list. For example, files A (plain), B and C (containers) give plain [A] and
					// containers [B]. C is then left out of any decryption, while the encrypt path
					// still gets all three through sources.
					if (encryptedContainerFiles.size() == 0) {
						encryptedContainerFiles.add(source);
						encryptedContainers.add(encryptionContainer);
					}
				} else {
					plainFiles.add(source);
				}
			}

			// DETECT becomes ENCRYPT_FULL as soon as one plain file exists, and DECRYPT_EDIT
			// otherwise. With no sources at all the result is DECRYPT_EDIT, which then shows the
			// no-container error.
			if (decryptType == DecryptWizard.DecryptType.DETECT) {
				if (plainFiles.size() > 0)
					decryptType = DecryptWizard.DecryptType.ENCRYPT_FULL;
				else
					decryptType = DecryptWizard.DecryptType.DECRYPT_EDIT;
			}

			if (decryptType == DecryptWizard.DecryptType.DECRYPT_EDIT
			    || decryptType == DecryptWizard.DecryptType.DECRYPT_FULL) {

				// Without a parsed container the decrypt wizard has nothing to open, so an error
				// dialog is shown and the method returns.
				if (encryptedContainerFiles.size() == 0) {
					GUIUtils.showErrorDialog(Messages.SelectOperationCommandHandler_0,
					    null);
					return;
				}

				// Wizard Decrypt operation
				DecryptWithWizardOperation decryptWithWizard = new DecryptWithWizardOperation(
				    AppController.getInstance().getCurrentShell(), decryptType);
				decryptWithWizard.setSources(encryptedContainerFiles);
				decryptWithWizard.startWizard();
				decryptWithWizard.cleanUp();
			} else if (decryptType == DecryptWizard.DecryptType.ENCRYPT_FULL) {
				// Wizard Encrypt operation
				EncryptWithWizardOperation encryptWithWizard = new EncryptWithWizardOperation(
				    AppController.getInstance().getCurrentShell());
				// Encryption takes every existing source, including files that parsed as
				// containers.
				encryptWithWizard.setSources(sources);
				encryptWithWizard.startWizard();
				encryptWithWizard.cleanUp();
			} else if (decryptType == DecryptWizard.DecryptType.DECRYPT_HERE) {
				if (encryptedContainerFiles.size() == 0) {
					GUIUtils.showErrorDialog(Messages.SelectOperationCommandHandler_1,
					    null);
					return;
				}

				// Models are built from the parsed containers in the same order as
				// encryptedContainerFiles, so index pairs each model with its file. With at most
				// one container kept, these loops run at most once.
				Vector<BasicModel> encryptedContainerModels = new Vector<BasicModel>();

				int index = 0;
				for (EncryptionContainer encryptionContainer : encryptedContainers) {
					IModelConverter converter = new EncryptionContainerConverter(
					    encryptionContainer);
					EncryptedContainerModel encryptionContainerModel = (EncryptedContainerModel) converter
					    .convertToModel();
					encryptedContainerModels.add(encryptionContainerModel);
					encryptionContainerModel.setLocation(encryptedContainerFiles
					    .elementAt(index));
					index++;
				}

				SearchForMatchingSecurityDevicesCommand searchForMatchingSecurityDevicesCommand = new SearchForMatchingSecurityDevicesCommand();
				// The first search does not unlock devices. The retry below does, and it runs only
				// when fewer containers matched than were given.
				searchForMatchingSecurityDevicesCommand.setUnlockDevices(false);
				searchForMatchingSecurityDevicesCommand
				    .setRelevantObjects(encryptedContainerModels);

				// stop refreshing the security devices while the search for matching
				// security devices command is fired
				AppController.getInstance().setUseSecurityDeviceRefresher(false);

				Vector<SecurityDeviceModel> securityDeviceModels = new Vector<SecurityDeviceModel>();
				// Every known security device model is passed to the search. APDUCitizenCard
				// devices get reset(1) first; a failed reset is only logged, and the device still
				// joins the list.
				for (BasicModel basicModel : AppController.getInstance()
				    .getSecurityDeviceModels(null).getChildren()) {
					SecurityDeviceModel securityDeviceModel = (SecurityDeviceModel) basicModel;
					try {
						if (securityDeviceModel.getSecurityDevice() instanceof APDUCitizenCard) {
							securityDeviceModel.getSecurityDevice().reset(1);
						}
					} catch (SecurityDeviceException e) {
						logger.error("cannot reset securitydevice:"+securityDeviceModel.getSecurityDevice().getLabel());
					}
					securityDeviceModels.add((SecurityDeviceModel) basicModel);
				}
				searchForMatchingSecurityDevicesCommand
				    .setSecurityDeviceModels(securityDeviceModels);

				// Results are read from the command object right after publishing, so the size
				// check below uses what the search handler stored on it.
				CommandEvent commandEvent = new CommandEvent();
				commandEvent.command = searchForMatchingSecurityDevicesCommand;
				EventBus.publishEvent(commandEvent);

				// if not all containers could be matched, try again with unlocked
				// devices
				if (searchForMatchingSecurityDevicesCommand
				    .getDecryptableContainerModels().size() < encryptedContainerModels
				    .size()) {
					// A new command object is used for the retry, with the same containers and
					// device list but with unlocking enabled.
					searchForMatchingSecurityDevicesCommand = new SearchForMatchingSecurityDevicesCommand();
					searchForMatchingSecurityDevicesCommand.setUnlockDevices(true);
					searchForMatchingSecurityDevicesCommand
					    .setRelevantObjects(encryptedContainerModels);
					searchForMatchingSecurityDevicesCommand
					    .setSecurityDeviceModels(securityDeviceModels);
					commandEvent = new CommandEvent();
					commandEvent.command = searchForMatchingSecurityDevicesCommand;
					EventBus.publishEvent(commandEvent);
				}

				// Decryption is published whether or not the search matched every container.
				DecryptContainerCommand decryptContainerCommand = new DecryptContainerCommand();
				decryptContainerCommand.setRawEncryptionContainers(encryptedContainers);
				commandEvent = new CommandEvent();
				commandEvent.command = decryptContainerCommand;
				EventBus.publishEvent(commandEvent);

				// The success vector is read in step with encryptedContainerFiles and
				// encryptedContainers through index, so it must hold one entry per raw container,
				// in that order.
				Vector<Boolean> rawSuccessVector = decryptContainerCommand
				    .getRawContainerSuccessVector();
				index = 0;
				for (Boolean success : rawSuccessVector) {
					File containerLocation = encryptedContainerFiles.elementAt(index);
					if (success) {
						// Each decrypted container gets a file-decrypt command. The command asks
						// for a container directory, targets the folder holding the container
						// file, and shows its GUI.
						DecryptFilesCommand decryptFilesCommand = new DecryptFilesCommand();
						decryptFilesCommand.setContainerLocation(containerLocation);
						decryptFilesCommand
						    .setCreateContainerDirectory(true);
						decryptFilesCommand
						    .setEncryptionContainer(encryptedContainers
						        .elementAt(index));
						decryptFilesCommand.setShowGUI(true);
						decryptFilesCommand.setTargetLocation(containerLocation
						    .getParentFile());

						CommandEvent cceEvent = new CommandEvent();
						cceEvent.command = decryptFilesCommand;
						EventBus.publishEvent(cceEvent);

						// The target is read back from the command after publishing. A directory
						// is opened with the platform's associated program; otherwise its parent
						// folder is opened.
						File location = decryptFilesCommand.getTargetLocation();
						if (location.isDirectory()) {
							Program.launch(location.getAbsolutePath());
						} else {
							Program.launch(location.getParentFile()
							    .getAbsolutePath());
						}
					} else {
						// A failed container gets its own error dialog naming the file, and the
						// loop moves on to the next entry.
						GUIUtils.showErrorDialog(Messages.SelectOperationCommandHandler_3+ containerLocation.getName(), null);
					}
					index++;
				}
			}
		}
		logger.debug("CommandHandler - Select operation...: Finished");
	}
}
