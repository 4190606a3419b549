/*
 * Fills the container groups with three actions only: adding files, adding a directory and
 * removing. No open or decrypt action is offered. Each action object is shared across groups, so
 * intersections across several selected elements keep it.
 */
package at.asit.cce.gui.presenter.managers.common.actionprovider.container;

import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.actions.AddDirectoryToContainerAction;
import at.asit.cce.gui.presenter.managers.common.actions.AddFilesToContainerAction;
import at.asit.cce.gui.presenter.managers.common.actions.RemoveAction;

import org.eclipse.jface.action.Action;

public class WizardEncryptContainerActionProvider extends BasicContainerActionProvider {

	@Override
	protected void defineActions() {
		super.defineActions();
		Action action;
		
		// Also added to the no-selection group, so an empty content view offers adding files. A
		// certificate-store view with nothing selected gets no actions.
		action = new AddFilesToContainerAction(managerPresenter, Messages.WizardEncryptContainerActionProvider_0);
		actions.get("NoSelectionActionsContent").add(action);
		actions.get("EncryptionContainerContentActions").add(action);
		actions.get("EncryptionContainerContentDirectoryActions").add(action);
		actions.get("EncryptionContainerContentFileActions").add(action);
		
		action = new AddDirectoryToContainerAction(managerPresenter, Messages.WizardEncryptContainerActionProvider_1);
		actions.get("NoSelectionActionsContent").add(action);
		actions.get("EncryptionContainerContentDirectoryActions").add(action);
		actions.get("EncryptionContainerContentActions").add(action);
		actions.get("EncryptionContainerContentFileActions").add(action);
		
		// Remove takes its label from the certificate-store message key.
		action = new RemoveAction(managerPresenter, Messages.CertifcateStoreActionProvider_0);
		actions.get("EncryptionContainerContentDirectoryActions").add(action);
		actions.get("EncryptionContainerContentFileActions").add(action);
	}

}
