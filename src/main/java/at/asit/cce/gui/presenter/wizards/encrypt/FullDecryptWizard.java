/*
 * Decrypts containers and writes their content files into a directory the user picks. decrypt runs
 * when Next is pressed on the keys page. It decrypts the keys page's containers, keeps the
 * resulting models and presets the location page to the first container's directory. performFinish
 * then publishes a file-decrypt command for each kept model and opens the resulting target with
 * the system's default program.
 */
package at.asit.cce.gui.presenter.wizards.encrypt;

import at.asit.cce.api.encryption.EncryptionContainer;
import at.asit.cce.api.encryption.FileEncryptionException;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.controller.commands.manager.DecryptContainerCommand;
import at.asit.cce.gui.controller.commands.manager.DecryptFilesCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.DecryptedContainerModel;
import at.asit.cce.gui.presenter.wizards.common.SelectLocationPagePresenter;
import at.asit.cce.gui.presenter.wizards.common.SelectLocationPageView;
import at.asit.cce.gui.utils.GUIUtils;

import java.io.File;
import java.util.Vector;

import org.eclipse.swt.program.Program;

public class FullDecryptWizard extends DecryptWizard {

	protected SelectLocationPagePresenter selectLocationPagePresenter;

	/**
	 * Filled by decrypt and read by performFinish; it stays empty until decrypt has run.
	 */
	protected Vector<DecryptedContainerModel> decryptedContainerModels = new Vector<DecryptedContainerModel>();
	
	public FullDecryptWizard() {
	}
	
	@Override
	public void init() {
		super.init();
				
    	selectLocationPagePresenter = new SelectLocationPagePresenter(new SelectLocationPageView(Messages.FullDecryptWizard_0), 
				Messages.FullDecryptWizard_1, 
				Messages.FullDecryptWizard_2, 
				Messages.FullDecryptWizard_3, 
				true, null, null);
    	selectLocationPagePresenter.setWizard(this);
		selectLocationPagePresenter.go(null);		
		// Presets the location page to the first source's directory; decrypt later replaces it
		// with the first decrypted container's directory.
		if(sources.size() > 0)
			selectLocationPagePresenter.setIntialLocation(sources.elementAt(0).getParentFile());		
	}
	
	protected boolean decrypt() {
		boolean canGoToNextPage = false;
		
		BasicModel rootModel = keysPresenter.getContainerPresenter().getRootModel();

		Vector<BasicModel> decryptableContainers = rootModel.getChildren();
		// Unlike in EditDecryptWizard, no manager presenter is set on this command.
		DecryptContainerCommand decryptContainerCommand = new DecryptContainerCommand();
		decryptContainerCommand.setRelevantObjects(decryptableContainers);

		CommandEvent commandEvent = new CommandEvent();
		commandEvent.command = decryptContainerCommand;
		EventBus.publishEvent(commandEvent);

		// handle decryption results
		logger.debug("handle decryption results"); //$NON-NLS-1$
		AppController.getInstance().clearActiveMessageDialog();
		
		// The field is replaced on each call, so performFinish sees the models from the latest
		// Next press.
		decryptedContainerModels = decryptContainerCommand.getDecryptedContainerModels();
		Vector<Boolean> successVector = decryptContainerCommand.getModelSuccessVector();

		if (decryptedContainerModels.size() == 0) {
			logger.debug("Nothing to decrypt - returning"); //$NON-NLS-1$
			return false;
		}
		
		// Only the first success flag decides the outcome.
		boolean success = successVector.elementAt(0).booleanValue();
		if(!success) {
			GUIUtils.showErrorDialog(Messages.DecryptWizard_9, null);
			return false;
		}

		// handle decryption results
		logger.debug("handle decryption results"); //$NON-NLS-1$
		
		if (decryptedContainerModels.size() == 0) {
			logger.debug("Nothing to decrypt - returning"); //$NON-NLS-1$
			return false;
		} else if (decryptedContainerModels.size() > 0) {
			// preset the target directory to write the file(s) to
			selectLocationPagePresenter.setIntialLocation(decryptedContainerModels.elementAt(0).getLocation().getParentFile());
			// Returning true lets DecryptWizardDialog advance to the location page.
			canGoToNextPage = true;
		} else {
			canGoToNextPage = false;
		}
		return canGoToNextPage;
	}
	
	@Override
	public boolean performFinish() {
		// Starts from the page's chosen location. After each command the variable is replaced by
		// the command's target location, which the next container then uses as its target.
		File location = selectLocationPagePresenter.getLocation();
		// take the returned decrypted containers and decrypt their content to the specified location
		for (DecryptedContainerModel decryptedContainerModel : decryptedContainerModels) {
			EncryptionContainer encryptionContainer = decryptedContainerModel.getEncryptionContainer();
			DecryptFilesCommand decryptFilesCommand = new DecryptFilesCommand();
			decryptFilesCommand.setCreateContainerDirectory(true);
			decryptFilesCommand.setEncryptionContainer(encryptionContainer);
			decryptFilesCommand.setContainerLocation(decryptedContainerModel.getLocation());
			decryptFilesCommand.setTargetLocation(location);
			decryptFilesCommand.setShowGUI(true);
			try {
				// The container's content part locations select the files to decrypt. If they
				// cannot be read, finish returns false and the dialog stays open. The remaining
				// containers are then skipped and the security-device listener stays registered.
				decryptFilesCommand.setLocationsToDecrypt(encryptionContainer.getContentPartLocations());
			} catch (FileEncryptionException e) {
				logger.error("Cannot get locations from container: " + decryptedContainerModel.getName());
				return false;
			}
			CommandEvent commandEvent = new CommandEvent();
			commandEvent.command = decryptFilesCommand;
			EventBus.publishEvent(commandEvent);
			
			// open the directory
			location = decryptFilesCommand.getTargetLocation();
			// If the target is a file, its parent directory is launched instead.
			if (location.isDirectory())
				Program.launch(location.getAbsolutePath());
			else
				Program.launch(location.getParentFile().getAbsolutePath());

		}	
		// The base call removes the security-device listener and returns true.
		return super.performFinish();
	}
}
