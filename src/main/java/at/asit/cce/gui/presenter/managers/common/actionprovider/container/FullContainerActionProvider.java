/*
 * Fills the container groups with file operations: opening or editing, decrypting, adding files or
 * a directory, and removing. A single instance of each action is shared by several groups. Because
 * of that, the intersection in getActions can match the same action for selected elements of
 * different types.
 */
package at.asit.cce.gui.presenter.managers.common.actionprovider.container;

import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.actions.AddDirectoryToContainerAction;
import at.asit.cce.gui.presenter.managers.common.actions.AddFilesToContainerAction;
import at.asit.cce.gui.presenter.managers.common.actions.DecryptFileFromContainerAction;
import at.asit.cce.gui.presenter.managers.common.actions.OpenEditFileAction;
import at.asit.cce.gui.presenter.managers.common.actions.RemoveAction;

import org.eclipse.jface.action.Action;

public class FullContainerActionProvider extends BasicContainerActionProvider {

	@Override
	protected void defineActions() {
		super.defineActions();
		Action action;

		action = new OpenEditFileAction(managerPresenter,
				Messages.FullContainerActionProvider_0);
		actions.get("EncryptionContainerContentFileActions").add(action);

		// For example, selecting a file and then a nested directory yields Decrypt, AddFiles,
		// AddDirectory and Remove, in that order. OpenEdit drops out because the directory group
		// lacks it.
		action = new DecryptFileFromContainerAction(managerPresenter,
				Messages.FullContainerActionProvider_1);
		actions.get("EncryptionContainerContentDirectoryActions").add(action);
		actions.get("EncryptionContainerContentFileActions").add(action);

		action = new AddFilesToContainerAction(managerPresenter,
				Messages.FullContainerActionProvider_2);
		// Being in the no-selection group lets an empty content view offer adding files.
		actions.get("NoSelectionActionsContent").add(action);
		actions.get("EncryptionContainerContentActions").add(action);
		actions.get("EncryptionContainerContentDirectoryActions").add(action);
		actions.get("EncryptionContainerContentFileActions").add(action);

		action = new AddDirectoryToContainerAction(managerPresenter,
				Messages.FullContainerActionProvider_3);
		actions.get("NoSelectionActionsContent").add(action);
		actions.get("EncryptionContainerContentDirectoryActions").add(action);
		actions.get("EncryptionContainerContentActions").add(action);
		actions.get("EncryptionContainerContentFileActions").add(action);

		// Remove is left out of the general content group, so a directory whose parent is not a
		// directory offers only the two add actions.
		action = new RemoveAction(managerPresenter,
				Messages.CertifcateStoreActionProvider_0);
		actions.get("EncryptionContainerContentDirectoryActions").add(action);
		actions.get("EncryptionContainerContentFileActions").add(action);
	}
}
