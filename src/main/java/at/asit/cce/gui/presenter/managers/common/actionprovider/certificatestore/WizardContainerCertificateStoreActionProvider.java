/*
 * Fills the base action lists for the container wizard view, after super.defineActions() has
 * created them. Only remove, add certificate and add group are defined here. Export, trust, rename
 * and edit actions are left out, so the read-only lists and the trust lists stay empty.
 */
package at.asit.cce.gui.presenter.managers.common.actionprovider.certificatestore;

import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.actions.AddCertificateAction;
import at.asit.cce.gui.presenter.managers.common.actions.AddCertificateGroupAction;
import at.asit.cce.gui.presenter.managers.common.actions.RemoveAction;

import org.eclipse.jface.action.Action;

public class WizardContainerCertificateStoreActionProvider extends
		BasicCertificateActionProvider
{

	@Override
	protected void defineActions()
	{
		super.defineActions();
		Action action;

		action = new RemoveAction(managerPresenter,
				Messages.CertifcateStoreActionProvider_0);
		certificateGroupRWActions.add(action);
		certificateRWActions.add(action);

		// Unlike the full provider, add certificate goes to the PKI store list and not to the
		// writable store list, so a plain writable store offers only add group.
		action = new AddCertificateAction(managerPresenter,
				Messages.CertifcateStoreActionProvider_1);
		noSelectionActions.add(action);
		certificateGroupRWActions.add(action);
		certificateGroupRWBackupDefaultActions.add(action);
		pkiStoreActions.add(action);

		action = new AddCertificateGroupAction(managerPresenter,
				Messages.CertifcateStoreActionProvider_2);
		noSelectionActions.add(action);
		certificateGroupRWActions.add(action);
		certificateStoreRWActions.add(action);
		certificateGroupRWBackupDefaultActions.add(action);

	}

}
