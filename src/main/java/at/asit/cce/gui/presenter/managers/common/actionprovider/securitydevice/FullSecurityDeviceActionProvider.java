/*
 * Fills the action groups inherited from the basic security device provider with the complete set
 * of device and key actions, so that the inherited getActions can offer them by device state and
 * model type. Each action is built with the shared manager presenter and a localized title.
 */
package at.asit.cce.gui.presenter.managers.common.actionprovider.securitydevice;

import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.actions.AddKeyAction;
import at.asit.cce.gui.presenter.managers.common.actions.ChangeSecurityDevicePWAction;
import at.asit.cce.gui.presenter.managers.common.actions.ExportCertificatesAction;
import at.asit.cce.gui.presenter.managers.common.actions.GenerateKeyAction;
import at.asit.cce.gui.presenter.managers.common.actions.InitializeRWSecurityDeviceAction;
import at.asit.cce.gui.presenter.managers.common.actions.LockAction;
import at.asit.cce.gui.presenter.managers.common.actions.RemoveAction;
import at.asit.cce.gui.presenter.managers.common.actions.UnlockAction;

import org.eclipse.jface.action.Action;

/**
 * This class represents the full action provider.
 * It provides all available security device actions.
 *
 */
public class FullSecurityDeviceActionProvider extends BasicSecurityDeviceActionProvider {
	/**
	 * Default constructor.
	 */
	public FullSecurityDeviceActionProvider() { }

	@Override
	protected void defineActions() {
		// The parent registers these same Vector instances in the actions map, so entries added
		// below are seen through the map keys.
		super.defineActions();

		Action action;

		action = new AddKeyAction(managerPresenter, Messages.SecurityDeviceActionProvider_1);
		rwSecurityDevicesActions.add(action);

		action = new ExportCertificatesAction(managerPresenter, Messages.SecurityDeviceActionProvider_0);
		keyModelActions.add(action);

		action = new GenerateKeyAction(managerPresenter, Messages.SecurityDeviceActionProvider_5);
		rwSecurityDevicesActions.add(action);

		action = new ChangeSecurityDevicePWAction(managerPresenter, Messages.SecurityDeviceActionProvider_6);
		rwSecurityDevicesActions.add(action);

		// One instance goes into three groups, so initialization is offered to a lockable device
		// whether it is locked, unlocked and initialized, or not initialized.
		action = new InitializeRWSecurityDeviceAction(managerPresenter,
				Messages.SecurityDeviceActionProvider_4);
		uninitializedDeviceActions.add(action);
		lockedDeviceActions.add(action);
		unlockedDeviceActions.add(action);

		action = new UnlockAction(managerPresenter, Messages.SecurityDeviceActionProvider_2);
		lockedDeviceActions.add(action);

		action = new LockAction(managerPresenter, Messages.SecurityDeviceActionProvider_3);
		unlockedDeviceActions.add(action);

		// Removal sits only in the read-write key group, which getActions uses only for software
		// key models.
		action = new RemoveAction(managerPresenter, Messages.SecurityDeviceActionProvider_7);
		rwKeyModelActions.add(action);
	}
}
