/*
 * Builds the command sequence that adds certificates loaded from files to a certificate store, and
 * hands it to the event bus. The run method picks the target stores from the selection or falls
 * back to the memory store. It then wires a file-loading command to a chain holding a parse
 * command and an add command. Only the loading command is published; the chain travels with it.
 */
package at.asit.cce.gui.presenter.managers.common.actions;

import at.asit.cce.gui.configuration.imageprovider.ImageProvider;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.manager.AddCertificatesCommand;
import at.asit.cce.gui.controller.commands.manager.LoadFilesCommand;
import at.asit.cce.gui.controller.commands.manager.ParseCertificateFilesCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.CertificateStoreFilter;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.ISelectionFilter;

import java.util.Vector;

/**
 * This class represents an add certificate action.
 * If activated it provides a dialog to let the user select one or more
 * certificates and adds them to a selected certificate group or the certificate store.
 *
 */
public class AddCertificateAction extends BasicAction {
	/**
	 * Default constructor.
	 * @param managerPresenter The manager presenter associated with this action.
	 * @param title The title of the action.
	 */
	public AddCertificateAction(IManagerPresenter managerPresenter, String title) {
		super(managerPresenter, title);
		image = ImageProvider.getInstance().getImage("add_certificate"); //$NON-NLS-1$
		setMenuImage();
	}

	@Override
	public void run() {
		logger.debug("Action - Add certificates...: Called"); //$NON-NLS-1$
		ISelectionFilter selectionFilter = new CertificateStoreFilter();
		Vector<BasicModel> selectedObjects = managerPresenter.getSelectedObjects(selectionFilter);

		// With no certificate store selected, the target becomes the child named "Memory
		// certificate store" of the root's first child.
		if (selectedObjects.size() == 0) {
			BasicModel rootModel = managerPresenter.getContentProvier().getContent();
			BasicModel certStoreModel = rootModel.getChildren().elementAt(0).
					getChildWithName("Memory certificate store", CertificateStoreModel.class);//$NON-NLS-1$
			selectedObjects.add(certStoreModel);
		}

		// Each command below receives this same Vector, so the parse and add commands appended
		// later are visible to all of them.
		Vector<ICommand> commandChain = new Vector<>();
		logger.debug("Action - Add certificates...: Setting up command chain"); //$NON-NLS-1$

		LoadFilesCommand loadFilesCommand = new LoadFilesCommand();
		// Extensions and names are parallel arrays: the name at each index labels the extension
		// pattern at the same index, three filters in all.
		loadFilesCommand.setFilterExtensions(new String[] {
				"*.cer;*.der;*.pem;*.p7b", "*.xml", "*.*" });//$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		loadFilesCommand.setFilterNames(new String[] { Messages.AddCertificateAction_0,
				Messages.AddCertificateAction_1, Messages.AddCertificateAction_2 });
		loadFilesCommand.setManagerPresenter(managerPresenter);
		loadFilesCommand.setCommandChain(commandChain);

		ParseCertificateFilesCommand parseCertificateFilesCommand = new ParseCertificateFilesCommand();
		parseCertificateFilesCommand.setManagerPresenter(managerPresenter);
		parseCertificateFilesCommand.setCommandChain(commandChain);

		// Order of insertion fixes the chain: parsing comes before adding.
		commandChain.add(parseCertificateFilesCommand);

		AddCertificatesCommand addCertificatesCommand = new AddCertificatesCommand();
		addCertificatesCommand.setManagerPresenter(managerPresenter);
		// Only the add command is given the target stores.
		addCertificatesCommand.setRelevantObjects(selectedObjects);
		addCertificatesCommand.setCommandChain(commandChain);

		commandChain.add(addCertificatesCommand);

		logger.debug("Action - Add certificates...: Throwing command event"); //$NON-NLS-1$
		CommandEvent commandEvent = new CommandEvent();
		// The loading command is the only one published, and it is not itself an entry of the
		// chain.
		commandEvent.command = loadFilesCommand;
		EventBus.publishEvent(commandEvent);
		
    	logger.debug("Action - Add certificates...: Finished"); //$NON-NLS-1$
	}
}
