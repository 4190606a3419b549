package at.asit.cce.gui.presenter.managers.common.actions;

import at.asit.cce.gui.configuration.imageprovider.ImageProvider;
import at.asit.cce.gui.controller.commands.manager.AddGroupCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.CertificateStoreFilter;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.ISelectionFilter;

import java.util.Vector;

/**
 * This class represents an add group action.
 * If activated it provides a dialog to let the user type a group name.
 * The new group is added to the selected certificate store.
 *
 */
public class AddCertificateGroupAction extends BasicAction {
	/**
	 * Default constructor.
	 * @param managerPresenter The manager presenter associated with this action.
	 * @param title The title of the action.
	 */
	public AddCertificateGroupAction(IManagerPresenter managerPresenter, String title) {
		super(managerPresenter, title);
		image = ImageProvider.getInstance().getImage("add_group"); //$NON-NLS-1$
		setMenuImage();
	}

	@Override
	public void run() {
		ISelectionFilter selectionFilter = new CertificateStoreFilter();
		Vector<BasicModel> selectedObjects = managerPresenter.getSelectedObjects(selectionFilter);

		// Same fallback as when adding certificates: the memory certificate store under the root's
		// first child. elementAt throws if the root has no children.
		if (selectedObjects.size() == 0) {
			BasicModel rootModel = managerPresenter.getContentProvier().getContent();
			BasicModel certStoreModel = rootModel.getChildren().elementAt(0).
					getChildWithName("Memory certificate store", CertificateStoreModel.class);//$NON-NLS-1$
			selectedObjects.add(certStoreModel);
		}

		// A single command, published directly with no command chain.
		AddGroupCommand addGroupCommand = new AddGroupCommand();
		addGroupCommand.setManagerPresenter(managerPresenter);
		addGroupCommand.setRelevantObjects(selectedObjects);

		CommandEvent commandEvent = new CommandEvent();
		commandEvent.command = addGroupCommand;
		EventBus.publishEvent(commandEvent);
	}
}
