/*
 * Decrypts a container chosen on the keys page so its content can be edited, and re-encrypts
 * changed containers on finish. decrypt publishes a decrypt command for the keys page's containers
 * and adds the first decrypted container to the content page. It then copies the content page's
 * containers into the certificate selection presenter. performFinish asks about each changed
 * container, encrypts each confirmed one into a temporary file beside the original, and copies it
 * over the original on success. The content presenter listens for content and certificate events
 * from init until finish or cancel.
 */
package at.asit.cce.gui.presenter.wizards.encrypt;

import at.asit.cce.api.encryption.EncryptionContainer;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.controller.commands.manager.AddContainerCommand;
import at.asit.cce.gui.controller.commands.manager.DecryptContainerCommand;
import at.asit.cce.gui.controller.commands.manager.EncryptContainerCommand;
import at.asit.cce.gui.controller.events.CertificateContentChangedEvent;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.ContainerContentChangedEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.DecryptedContainerModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.EncryptionContainerModel;
import at.asit.cce.gui.presenter.wizards.encrypt.contentpages.ContainerContentAndRecipientPagePresenter;
import at.asit.cce.gui.presenter.wizards.encrypt.contentpages.ContainerContentAndRecipientPageView;
import at.asit.cce.gui.utils.GUIUtils;
import at.asit.cce.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class EditDecryptWizard extends DecryptWizard {
	
	/**
	 * Combined page for the decrypted content and the recipients; it receives the decrypted
	 * container and supplies the containers to re-encrypt.
	 */
	protected ContainerContentAndRecipientPagePresenter containerContentPresenter;
	
	public EditDecryptWizard() {
	}
	
	@Override
	public void init() {
		super.init();
		
		containerContentPresenter = new ContainerContentAndRecipientPagePresenter(
				new ContainerContentAndRecipientPageView(), Messages.DecryptWizard_4, Messages.DecryptWizard_5, Messages.DecryptWizard_6); 
		containerContentPresenter.setWizard(this);
		containerContentPresenter.go(null);

		// Both registrations are removed again in performFinish and performCancel.
		EventBus.registerEventListener(ContainerContentChangedEvent.class, this.containerContentPresenter);
		EventBus.registerEventListener(CertificateContentChangedEvent.class, this.containerContentPresenter);
		
	}
	
	protected boolean decrypt() {
		BasicModel rootModel;
		
		rootModel = keysPresenter.getContainerPresenter().getRootModel();
		
		// Every child of the keys page's root model is handed to the decrypt command, and its
		// results are read right after publishEvent returns.
		Vector<BasicModel> decryptableContainers = rootModel.getChildren();
		DecryptContainerCommand decryptContainerCommand = new DecryptContainerCommand();
		decryptContainerCommand.setManagerPresenter(this.containerContentPresenter.getContainerContentPresenter());
		decryptContainerCommand.setRelevantObjects(decryptableContainers);

		CommandEvent commandEvent = new CommandEvent();
		commandEvent.command = decryptContainerCommand;
		EventBus.publishEvent(commandEvent);

		// handle decryption results
		logger.debug("handle decryption results"); //$NON-NLS-1$
		AppController.getInstance().clearActiveMessageDialog();
		Vector<DecryptedContainerModel> decryptedContainerModels = decryptContainerCommand.getDecryptedContainerModels();
		Vector<Boolean> successVector = decryptContainerCommand.getModelSuccessVector();

		// Having no decrypted model keeps the dialog on the keys page, since returning false stops
		// DecryptWizardDialog from advancing.
		if (decryptedContainerModels.size() == 0) {
			logger.debug("Nothing to decrypt - returning"); //$NON-NLS-1$
			return false;
		}

		// we expect only one decrypted container to add...
		DecryptedContainerModel decryptedContainerModel = decryptedContainerModels.elementAt(0);
		// Only the first model and its success flag are looked at; with two decrypted containers,
		// the second is not added to the content page.
		boolean success = successVector.elementAt(0).booleanValue();

		// A failed decryption shows an error and keeps the user on the keys page.
		if(!success) {
			GUIUtils.showErrorDialog(Messages.DecryptWizard_9, null);
			return false;
		}

		Vector<File> locations = new Vector<File>();
		Vector<EncryptionContainer> encryptionContainers = new Vector<EncryptionContainer>();

		// add the decrypted container to the package contents
		File location = decryptedContainerModel.getLocation();
		logger.debug("Location: " + location.getAbsolutePath()); //$NON-NLS-1$
		EncryptionContainer encryptionContainer = decryptedContainerModel.getEncryptionContainer();
		locations.add(location);
		encryptionContainers.add(encryptionContainer);

		// Adds the decrypted container to the content presenter by its raw file location and its
		// container object.
		AddContainerCommand addContainerCommand = new AddContainerCommand();
		addContainerCommand.setRawContainerLocations(locations);
		addContainerCommand.setRawEncryptionContainers(encryptionContainers);
		addContainerCommand.setManagerPresenter(this.containerContentPresenter.getContainerContentPresenter());

		commandEvent = new CommandEvent();
		commandEvent.command = addContainerCommand;
		EventBus.publishEvent(commandEvent);

		// now add the found certificates for the decrypted container(s) to the certificate store
		Vector<EncryptionContainerModel> preparedEncryptionContainerModels = new Vector<EncryptionContainerModel>();

		// Every child of the content root is cast to EncryptionContainerModel, so that root must
		// hold only such models.
		for (BasicModel model : this.containerContentPresenter.getContainerContentPresenter().getRootModel().getChildren()) {
			preparedEncryptionContainerModels.add((EncryptionContainerModel)model);
		}

		addContainerCommand = new AddContainerCommand();
		addContainerCommand.setPreparedEncryptionContainerModels(preparedEncryptionContainerModels);
		// This second command targets the certificate selection's container presenter, which
		// receives the already prepared models rather than raw locations.
		addContainerCommand.setManagerPresenter(this.containerContentPresenter.getCertificateSelectionPresenter().getContainerPresenter());

		commandEvent = new CommandEvent();
		commandEvent.command = addContainerCommand;
		EventBus.publishEvent(commandEvent);
	
		return true;
	}
	
	@Override
	public boolean performFinish() {
		// Removes the security-device listener first. This method returns true on every path, so
		// the dialog closes whatever the re-encryption outcome.
		super.performFinish();
		// first check if any container was modified
		Vector<BasicModel> containers = containerContentPresenter.getContainerContentPresenter().getRootModel().getChildren();
		Vector<BasicModel> containersToBeEncrypted = new Vector<BasicModel>();			// containers to be re-encrypted
		Vector<File> targets = new Vector<File>();										// the targets in the file system
		Vector<File> tempTargets = new Vector<File>();									// the target files where to generate encrypt to
		for (BasicModel basicModel : containers) {
			DecryptedContainerModel dcm = (DecryptedContainerModel)basicModel;
			// The question dialog appears once for each changed container; unchanged containers
			// and those the user declines are left as they are.
			if (dcm.isChanged()) {
				boolean answer = GUIUtils.showSimpleQuestionDialog(Messages.DecryptWizard_1+ Messages.DecryptWizard_7);
				if (answer) {
					containersToBeEncrypted.add(basicModel);
					targets.add(dcm.getLocation());
					// The temporary file lies in the original's directory. The three vectors grow
					// together, so one index refers to the same container in each.
					File tempTarget = Utils.getTempFile(dcm.getLocation().getParentFile());
					tempTargets.add(tempTarget);
				}
			}
		}

		if (containersToBeEncrypted.size() > 0) {
			EncryptContainerCommand encryptContainerCommand = new EncryptContainerCommand();
			encryptContainerCommand.setManagerPresenter(this.containerContentPresenter.getContainerContentPresenter());
			encryptContainerCommand.setRelevantObjects(containersToBeEncrypted);
			encryptContainerCommand.setTargets(tempTargets);
			encryptContainerCommand.setDontAsk(false);

			CommandEvent commandEvent = new CommandEvent();
			commandEvent.command = encryptContainerCommand;
			EventBus.publishEvent(commandEvent);

			// copy to the original target file
			Vector<Boolean> successVector = encryptContainerCommand.getSuccessVector(); 
			// Success flags are matched to tempTargets and targets by position. For two confirmed
			// containers with flags [true, false], the first temp file is copied over its original
			// and an error naming the second original is shown.
			int index = 0;
			for (Boolean success : successVector) {
				boolean errorMessage = false;
				File tempTarget = tempTargets.elementAt(index);
				File orgTarget = targets.elementAt(index);
				index++;
				if (success) {
					try {
						Utils.copyFiles(tempTarget, orgTarget);
					} catch (IOException e) {
						// A failed copy is reported the same way as a failed encryption.
						errorMessage = true;
					}
					
				} else {
					errorMessage = true;
				}
				if (errorMessage) {
					GUIUtils.showErrorDialog(Messages.EditDecryptWizard_0 + orgTarget.getName() + Messages.EditDecryptWizard_1, null);
				}
			}
			
			// delete the temp files
			for (File tempTarget : tempTargets) {
				// Temporary files are deleted whether or not the copy succeeded.
				tempTarget.delete();
			}
		}
		
		// unregister listeners:
		EventBus.removeEventListener(ContainerContentChangedEvent.class, this.containerContentPresenter);
		EventBus.removeEventListener(CertificateContentChangedEvent.class, this.containerContentPresenter);

		// The certificate store presenter is unbound here on finish; performCancel does not do
		// this.
		this.containerContentPresenter.getCertificateSelectionPresenter().getCertificateStorePresenter().unBind();

		return true;
	}
	
	@Override
	public boolean performCancel() {				
		// unregister listeners:
		EventBus.removeEventListener(ContainerContentChangedEvent.class, this.containerContentPresenter);
		EventBus.removeEventListener(CertificateContentChangedEvent.class, this.containerContentPresenter);

		// The base call removes the security-device listener before returning the JFace result.
		return super.performCancel();
	}
}
