package at.asit.cce.gui.presenter.managers.common.actionprovider.securitydevice;

import at.asit.cce.api.securitydevice.ISecurityDevice;
import at.asit.cce.api.securitydevice.ISecurityDeviceRW;
import at.asit.cce.gui.presenter.managers.common.actionprovider.common.SimpleActionProvider;
import at.asit.cce.gui.presenter.managers.common.actions.MenuSeperatorAction;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.HardwareKeyModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.ReadAndWriteSecurityDeviceModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.SecurityDeviceModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.SoftwareKeyModel;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.AllSelectionFilter;

import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * This class represents a basic security device action provider.
 * It defines the action groups and assembles the actions for the selected objects.
 *
 */
public class BasicSecurityDeviceActionProvider extends SimpleActionProvider {
	/**
	 * List of all actions added for a default menu.
	 */
	protected Vector<Action> defaultActions = new Vector<>();

	/**
	 * List of all actions added for a security device.
	 */
	protected Vector<Action> securityDeviceActions = new Vector<>();

	/**
	 * List of all actions added for a locked security device.
	 */
	protected Vector<Action> lockedDeviceActions = new Vector<>();

	/**
	 * List of all actions added for an unlocked security device.
	 */
	protected Vector<Action> unlockedDeviceActions = new Vector<>();

	/**
	 * List of all actions added for a read and writable security device.
	 */
	protected Vector<Action> rwSecurityDevicesActions = new Vector<>();

	/**
	 * List of all actions added for a key model.
	 */
	protected Vector<Action> keyModelActions = new Vector<>();

	/**
	 * List of all actions added for a read and writable key model.
	 */
	protected Vector<Action> rwKeyModelActions = new Vector<>();

	/**
	 * List of all actions added for a uninitialized security device.
	 */
	protected Vector<Action> uninitializedDeviceActions = new Vector<>();

	/**
	 * Default constructor.
	 */
	public BasicSecurityDeviceActionProvider() { }

	/**
	 * Registers each group vector under the key that getActions looks it up by. Subclasses fill
	 * these same vectors after calling this, so the objects put here must stay the ones the fields
	 * hold.
	 */
	@Override
	protected void defineActions() {
		actions.put("SecurityDeviceActions", securityDeviceActions);//$NON-NLS-1$
		actions.put("DefaultActions", defaultActions);//$NON-NLS-1$
		actions.put("KeyModelActions", keyModelActions);//$NON-NLS-1$
		actions.put("RWSecurityDevicesActions", rwSecurityDevicesActions);//$NON-NLS-1$
		actions.put("LockedDeviceActions", lockedDeviceActions);//$NON-NLS-1$
		actions.put("UnlockedDeviceActions", unlockedDeviceActions); //$NON-NLS-1$
		// The key is spelled as it stands and must match the lookup in getActions exactly.
		actions.put("UnitializedDeviceActions", uninitializedDeviceActions);//$NON-NLS-1$
		actions.put("RWKeyModelActions", rwKeyModelActions);//$NON-NLS-1$
	}

	@SuppressWarnings("unchecked")
	@Override
	public Vector<Action> getActions(StructuredSelection selection) {
		Vector<Action> availableActions = new Vector<>();
		Vector<Action> returnActions = new Vector<>();
		Vector<Action> addActions;

		// Default actions always come first, and they are returned even when the selection is
		// null.
		returnActions.addAll(actions.get("DefaultActions"));//$NON-NLS-1$

		// The selection is stored before the null check, so a null selection is stored too.
		this.selection = selection;

		if (selection == null) {
			return returnActions;
		}

		// The elements come from the presenter with an all-pass filter, not from the selection
		// argument.
		Vector<BasicModel> selectedObjects = managerPresenter.getSelectedObjects(new AllSelectionFilter());
		boolean firstElement = true;

		for (BasicModel element : selectedObjects) {
			if (element instanceof SecurityDeviceModel) {
				ISecurityDevice securityDevice = ((SecurityDeviceModel) element)
						.getSecurityDevice();
				// addActions grows across the branches below, so each later call also passes the
				// groups added earlier for this element.
				addActions = new Vector<>();

				// Read-write devices never get the plain security device group.
				if (!(securityDevice instanceof ISecurityDeviceRW)) {
					addActions.addAll(actions.get("SecurityDeviceActions"));//$NON-NLS-1$
					availableActions = addMultipleActions(availableActions, addActions, firstElement);
				}

				// Devices that cannot be locked get no lock-state group.
				if (securityDevice.isLockable()) {
					if (securityDevice.isLocked()) {
						addActions.addAll(actions.get("LockedDeviceActions"));//$NON-NLS-1$
						availableActions = addMultipleActions(availableActions, addActions, firstElement);
					} else if (securityDevice.isInitialized()) {
						addActions.addAll(actions.get("UnlockedDeviceActions"));//$NON-NLS-1$
						availableActions = addMultipleActions(availableActions, addActions, firstElement);

						// This check is on the model type, and it only runs for a device that is
						// unlocked and initialized.
						if (element instanceof ReadAndWriteSecurityDeviceModel) {
							addActions.addAll(actions.get("RWSecurityDevicesActions"));//$NON-NLS-1$
							availableActions = addMultipleActions(availableActions, addActions, firstElement);
						}
					} else {
						addActions.addAll(actions.get("UnitializedDeviceActions"));//$NON-NLS-1$
						availableActions = addMultipleActions(availableActions, addActions, firstElement);
					}
				}
			} else if (element instanceof HardwareKeyModel) {
				addActions = new Vector<>();
				addActions.addAll(actions.get("KeyModelActions"));//$NON-NLS-1$
				// This first call passes the stored key group itself, not addActions.
				availableActions = addMultipleActions(availableActions, actions.get("KeyModelActions"), firstElement);//$NON-NLS-1$

				// Only reached for models that are also HardwareKeyModel instances.
				if (element instanceof SoftwareKeyModel) {
					addActions.addAll(actions.get("RWKeyModelActions"));//$NON-NLS-1$
					availableActions = addMultipleActions(availableActions, addActions, firstElement);
				}
			} else {
				// Elements of any other type still go through addMultipleActions, with an empty
				// action list.
				availableActions = addMultipleActions(availableActions, new Vector<Action>(), firstElement);
			}

			// Cleared after the first element, whatever its type.
			firstElement = false;
		}

		// A separator is added only when both the default list and the selection-based list are
		// non-empty.
		if (availableActions.size() > 0 && returnActions.size() > 0) {
			returnActions.add(new MenuSeperatorAction());
		}

		returnActions.addAll(availableActions);

		return returnActions;
	}
}
