/*
 * Fills the base provider's action lists for the full certificate store view.
 * super.defineActions() must run first, because it creates the lists and registers them in the
 * map. Each action is built once and the same instance is added to every list that should show it,
 * so one action object serves several node kinds.
 */
package at.asit.cce.gui.presenter.managers.common.actionprovider.certificatestore;

import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.actions.AddCertificateAction;
import at.asit.cce.gui.presenter.managers.common.actions.AddCertificateGroupAction;
import at.asit.cce.gui.presenter.managers.common.actions.EditElementAction;
import at.asit.cce.gui.presenter.managers.common.actions.ExportCertificatesAction;
import at.asit.cce.gui.presenter.managers.common.actions.RemoveAction;
import at.asit.cce.gui.presenter.managers.common.actions.SetAutomaticTrustAction;
import at.asit.cce.gui.presenter.managers.common.actions.SetDefaultCertificateNameAction;
import at.asit.cce.gui.presenter.managers.common.actions.SetExplicitTrustAction;

import org.eclipse.jface.action.Action;

public class FullCertificateStoreActionProvider extends
		BasicCertificateActionProvider
{

	@Override
	protected void defineActions()
	{
		super.defineActions();

		Action action;

		// Remove is offered only for writable groups and writable certificates, not for whole
		// stores or read-only nodes.
		action = new RemoveAction(managerPresenter,
				Messages.CertifcateStoreActionProvider_0);
		certificateGroupRWActions.add(action);
		certificateRWActions.add(action);

		// Add certificate appears with an empty selection, on writable groups and stores, on the
		// top-level default group and on PKI store groups. It is not added to PKI store nodes
		// themselves.
		action = new AddCertificateAction(managerPresenter,
				Messages.CertifcateStoreActionProvider_1);
		noSelectionActions.add(action);
		certificateGroupRWActions.add(action);
		certificateStoreRWActions.add(action);
		certificateGroupRWBackupDefaultActions.add(action);
		pkiStoreGroupActions.add(action);

		action = new AddCertificateGroupAction(managerPresenter,
				Messages.CertifcateStoreActionProvider_2);
		noSelectionActions.add(action);
		certificateGroupRWActions.add(action);
		certificateStoreRWActions.add(action);
		certificateGroupRWBackupDefaultActions.add(action);

		action = new SetDefaultCertificateNameAction(managerPresenter,
				Messages.CertifcateStoreActionProvider_3);
		certificateRWActions.add(action);

		// Export is the only action added to every read-only, writable and PKI node list, so
		// read-only selections still offer it.
		action = new ExportCertificatesAction(managerPresenter,
				Messages.CertifcateStoreActionProvider_4);
		certificateROActions.add(action);
		certificateRWActions.add(action);
		certificateGroupROActions.add(action);
		certificateGroupRWActions.add(action);
		certificateStoreROActions.add(action);
		certificateStoreRWActions.add(action);
		certificateGroupRWBackupDefaultActions.add(action);
		pkiStoreActions.add(action);
		pkiStoreGroupActions.add(action);
		
		// The explicit and automatic trust actions go into the two lists that getActions picks
		// between after checking whether a single selected certificate is in the PKI trust store.
		action = new SetExplicitTrustAction(managerPresenter,
				Messages.FullCertificateStoreActionProvider_0);
		certIsNotInTrustStoreActions.add(action);

		action = new SetAutomaticTrustAction(managerPresenter,
				Messages.FullCertificateStoreActionProvider_1);
		certIsInTrustStoreActions.add(action);

		action = new EditElementAction(managerPresenter,
				Messages.FullCertificateStoreActionProvider_2);
		certificateGroupRWActions.add(action);
		certificateRWActions.add(action);

	}

}
