/*
 * Adds a new certificate group, with a default name, under each certificate store in the command's
 * selection and updates the tree view to show it. The command supplies both the selection and the
 * presenter. For each store, the group is attached, then the store and the group are expanded. If
 * the store sits inside a decrypted container, that container is flagged as changed. The store is
 * refreshed last, after all of its model changes are made.
 */
package at.asit.cce.gui.controller.commandhandler.manager;

import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.manager.AddGroupCommand;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateGroupModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.DecryptedContainerModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;

import java.util.Vector;

/**
 * The AddGroupCommandHandler creates a new group for each selected
 * certificate store.
 *
 */
public class AddGroupCommandHandler extends BasicManagerCommandHandler {

    /**
     * Creates a new group for a certificate store.
     *
     * @param command
     *            the command
     */
    @Override
    public synchronized void handleCommand(ICommand command) {
	logger.debug("CommandHandler - Add group...: Called");

	AddGroupCommand addGroupCommand = (AddGroupCommand) command;
	IManagerPresenter managerPresenter = addGroupCommand
		.getManagerPresenter();
	Vector<BasicModel> selectedObjects = addGroupCommand
		.getRelevantObjects();

	// Only CertificateStoreModel entries get a group. Any other selected type is skipped without
	// notice, so an empty or mixed selection is not an error.
	for (BasicModel model : selectedObjects) {
	    if (model instanceof CertificateStoreModel) {
		CertificateStoreModel groupElement = (CertificateStoreModel) model;
		CertificateStoreModel certificateStore = null;

		logger.debug("CommandHandler - Add group...: CertificateStore found");
		certificateStore = groupElement;

		logger.debug("CommandHandler - Add group...: Adding new group");
		CertificateGroupModel newGroupModel = new CertificateGroupModel(
			Messages.AddGroupCommandHandler_3);
		certificateStore.addChild(newGroupModel, true);
		// Both the store and the new group are expanded, so the new group appears open in the
		// view.
		managerPresenter
			.setExpandedState(groupElement, true, true, false);
		managerPresenter
			.setExpandedState(newGroupModel, true, true, false);

		// The search goes upward for a DecryptedContainerModel, which ties the edit to the
		// container holding the store. When the store is not inside one, the result is null and
		// nothing is flagged.
		BasicModel decryptedContainerModel = groupElement
			.getParentWithParentInstance(
				DecryptedContainerModel.class, true);

		if (decryptedContainerModel != null) {
		    ((DecryptedContainerModel) decryptedContainerModel)
			    .setChanged(true);
		}

		managerPresenter.refresh(groupElement);
	    }
	}
	logger.debug("CommandHandler - Add group...: Finished");
    }
}
