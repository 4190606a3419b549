/*
 * Fills only the locked and unlocked groups inherited from the basic provider, so a lockable
 * device gets unlock or lock while every other group stays empty.
 */
package at.asit.cce.gui.presenter.managers.common.actionprovider.securitydevice;

import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.actions.LockAction;
import at.asit.cce.gui.presenter.managers.common.actions.UnlockAction;

import org.eclipse.jface.action.Action;

/**
 * This class represents a wizard action provider.
 * It provides a reduced set of actions.
 *
 */
public class WizardSecurityDeviceActionProvider extends BasicSecurityDeviceActionProvider {
	/**
	 * Default constructor.
	 */
	public WizardSecurityDeviceActionProvider() { }

	@Override
	protected void defineActions() {
		// Registers the inherited groups in the actions map; the two lock actions below go into
		// those same Vector instances.
		super.defineActions();

		Action action;

		action = new UnlockAction(managerPresenter, Messages.SecurityDeviceActionProvider_2);
		lockedDeviceActions.add(action);

		action = new LockAction(managerPresenter, Messages.SecurityDeviceActionProvider_3);
		unlockedDeviceActions.add(action);
	}
}
