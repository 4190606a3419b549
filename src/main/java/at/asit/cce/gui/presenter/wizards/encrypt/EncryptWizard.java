/*
 * Wizard that encrypts each container listed on its content page into a file the user picks. init
 * builds a content page and a certificate selection page and registers them on the event bus for
 * content and certificate changes. On finish, encryptContainer publishes one encrypt command for
 * each container of the content page's root model. It stops at the first null file choice or
 * failed result. The listener registrations end on cancel or after a successful finish.
 */
package at.asit.cce.gui.presenter.wizards.encrypt;

import at.asit.cce.gui.controller.commands.manager.EncryptContainerCommand;
import at.asit.cce.gui.controller.events.CertificateContentChangedEvent;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.ContainerContentChangedEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.wizards.common.SelectLocationPageView;
import at.asit.cce.gui.presenter.wizards.common.WelcomePagePresenter;
import at.asit.cce.gui.presenter.wizards.encrypt.certificatepages.CertificateSelectionPagePresenter;
import at.asit.cce.gui.presenter.wizards.encrypt.certificatepages.CertificateSelectionPageView;
import at.asit.cce.gui.presenter.wizards.encrypt.contentpages.ContainerContentPageView;
import at.asit.cce.gui.presenter.wizards.encrypt.contentpages.ContainerContentPresenterPage;
import at.asit.cce.gui.utils.GUIUtils;

import java.io.File;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.Wizard;

public class EncryptWizard extends Wizard {
	
	protected Logger logger = Logger.getLogger(this.getClass());

	protected WelcomePagePresenter welcomePresenter;
	
	protected CertificateSelectionPagePresenter certificateSelectionPagePresenter;

	/**
	 * Its container presenter's root model lists the containers that encryptContainer processes.
	 */
	protected ContainerContentPresenterPage containerContentPresenterPage;

	public SelectLocationPageView locationPage;

	
	/**
	 * Files passed to the content page in init, so setSources must be called first.
	 */
	protected Vector<File> sources;
	
	public EncryptWizard() {
		super.setWindowTitle(Messages.EncryptWizard_3);
		sources = new Vector<File>();
	}	
	
	public void init() {
		containerContentPresenterPage = new ContainerContentPresenterPage(new ContainerContentPageView(), "1", Messages.EncryptWizard_4, Messages.EncryptWizard_0); //$NON-NLS-1$
		containerContentPresenterPage.setWizard(this);
		containerContentPresenterPage.go(null); 
		containerContentPresenterPage.setSources(sources); 
		// The content page starts complete and the certificate page incomplete, so Finish stays
		// disabled until the certificate page is marked complete.
		containerContentPresenterPage.setPageComplete(true);
		
		certificateSelectionPagePresenter = new CertificateSelectionPagePresenter(new CertificateSelectionPageView(), "2", Messages.EncryptWizard_1, Messages.EncryptWizard_2);  
		certificateSelectionPagePresenter.setWizard(this);
		certificateSelectionPagePresenter.go(null);
		certificateSelectionPagePresenter.setPageComplete(false);
		
		EventBus.registerEventListener(ContainerContentChangedEvent.class, this.containerContentPresenterPage);
		// Each page listens only to its own event type. Both registrations are removed in
		// performCancel and after a successful performFinish.
		EventBus.registerEventListener(CertificateContentChangedEvent.class, this.certificateSelectionPagePresenter);
		
	}
	@Override
	public boolean performFinish() {
		boolean result = encryptContainer();
		// On failure the listeners stay registered, since returning false keeps the dialog open
		// for another try.
		if (result) {
			EventBus.removeEventListener(ContainerContentChangedEvent.class, this.containerContentPresenterPage);
			EventBus.removeEventListener(CertificateContentChangedEvent.class, this.certificateSelectionPagePresenter);
		}
		return result;
	}
	
	@Override
	public boolean performCancel() {		
		EventBus.removeEventListener(ContainerContentChangedEvent.class, this.containerContentPresenterPage);
		EventBus.removeEventListener(CertificateContentChangedEvent.class, this.certificateSelectionPagePresenter);
		return super.performCancel();
	}
	
	/**
	 * Sets all sources whose containers need to be (re-)encrypted
	 * @param sources
	 */
	public void setSources(Vector<File> sources) {
		this.sources = sources;
	}
	
	/**
	 * Asks for a target file and encrypts each container; false is returned on the
	 * first reported failure.
	 * @return false if no target file was chosen or the encryption failed
	 */
	public boolean encryptContainer() {
		
		Vector<BasicModel> encryptionContainerVector = this.containerContentPresenterPage.getContainerContentPresenter().getRootModel().getChildren();
		logger.debug("encrypting from wizard..."); //$NON-NLS-1$
		for (BasicModel encryptionContainerModel : encryptionContainerVector) {
			// A save dialog opens for each container, filtered to *.cce with Container.cce preset
			// as the name; for two containers the user picks two files.
			File selectedFile = GUIUtils.saveFile(new String[]{"*.cce"}, new String[]{ "CCE Container"}, "Container.cce",null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$			
			logger.debug("encrypting from wizard... file: " + selectedFile); //$NON-NLS-1$
			// A null file ends the whole run with false; containers handled in earlier iterations
			// stay encrypted.
			if(selectedFile==null)
				return false;
	
			Vector<File> targets = new Vector<File>();
			targets.add(selectedFile);
			Vector<BasicModel> tempToBeEncrypted = new Vector<BasicModel>();

			// Name of the container's first child, read only for the debug line below.
			String text = encryptionContainerModel.getChildren().get(0).getName();
			logger.debug(" EncryptionContainerModel: "+ encryptionContainerModel.getName() + "  " + encryptionContainerModel.getRoot().getChildren().size() +": "+  text + " > "+ encryptionContainerModel.toString());
			
			// The command gets one target and one container, so its success vector refers to this
			// container alone.
			tempToBeEncrypted.add(encryptionContainerModel);
			
			EncryptContainerCommand encryptContainerCommand = new EncryptContainerCommand();
			encryptContainerCommand.setManagerPresenter(this.containerContentPresenterPage.getContainerContentPresenter());

			encryptContainerCommand.setTargets(targets);
			encryptContainerCommand.setRelevantObjects(tempToBeEncrypted);
			
			logger.debug("encrypting from wizard...: executing command"); //$NON-NLS-1$
			CommandEvent commandEvent = new CommandEvent();
			commandEvent.command = encryptContainerCommand;
			EventBus.publishEvent(commandEvent);
			
			// Read right after publishing the event.
			Vector<Boolean> successVector = encryptContainerCommand.getSuccessVector(); 
			// The method returns on the first failed entry. Successful or empty success vectors
			// move on to the next container.
			for (Boolean success : successVector) {
				if (!success) {
					// The error message names the chosen target file.
					GUIUtils.showErrorDialog(Messages.EncryptContainerCommandHandler_16 + " " + selectedFile.getName() + " " +  //$NON-NLS-1$ //$NON-NLS-2$
							Messages.EncryptContainerCommandHandler_17, null);
					return false;
				}
			}
		}
		// Reached when no container reported a failure.
		return true;
	}
	
}
