/*
 * Unlocks each selected security device that is a locked software key store, then rebuilds that
 * device's model children from a fresh conversion of the now-unlocked device and expands and
 * refreshes it in the presenter. The first device that stays locked produces an error dialog and
 * ends the command.
 */
package at.asit.cce.gui.controller.commandhandler.manager;

import at.asit.cce.api.securitydevice.ISecurityDevice;
import at.asit.cce.api.securitydevice.SecurityDeviceException;
import at.asit.cce.api.securitydevice.software.SoftwareKeyStore;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.manager.UnlockCommand;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.converter.IModelConverter;
import at.asit.cce.gui.presenter.managers.common.converter.SecurityDeviceConverter;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.SecurityDeviceModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;
import at.asit.cce.gui.utils.GUIUtils;

import java.util.Vector;

public class UnlockCommandHandler extends BasicManagerCommandHandler {
	@Override
	public synchronized void handleCommand(ICommand command) {
		logger.debug("CommandHandler - Unlock securitydevice...: Called"); //$NON-NLS-1$

		UnlockCommand unlockCommand = (UnlockCommand) command;

		IManagerPresenter managerPresenter = unlockCommand.getManagerPresenter();

		Vector<BasicModel> selectedObjects = unlockCommand.getRelevantObjects();

		for (BasicModel basicModel : selectedObjects) {
			// Each selected object is cast to SecurityDeviceModel.
			ISecurityDevice securityDevice = ((SecurityDeviceModel)basicModel).getSecurityDevice();
			// Devices of other types, and software key stores that are already unlocked, are
			// skipped.
			if (securityDevice instanceof SoftwareKeyStore && securityDevice.isLocked()) {
				// Stays null when unlock returns without throwing, so the dialog then gets no
				// cause.
				Exception storedException = null;
				try {
					securityDevice.unlock();
				} catch (SecurityDeviceException securityDeviceException) {
					logger.error("Error while unlocking security device " + securityDevice.getLabel(), securityDeviceException); //$NON-NLS-1$
					storedException = securityDeviceException;
				}

				// The lock state is read again instead of relying on the exception, so a device
				// that stays locked without throwing is reported too.
				if (securityDevice.isLocked()) {
					GUIUtils.showErrorDialog(Messages.UnlockCommandHandler_1  + securityDevice.getLabel(), storedException);
					// Devices later in the selection are not handled and the Finished message is
					// not logged.
					return;
				} else if (managerPresenter != null) {
					// Only the children of the converted model are used; basicModel stays the same
					// object, so other holders of it see the new keys.
					IModelConverter securityDeviceConverter = new SecurityDeviceConverter(securityDevice, true);
					BasicModel convertedModel = securityDeviceConverter.convertToModel();

					basicModel.removeAllChildren(false); // will be 'refreshed' later
					Vector<BasicModel> keys = ((SecurityDeviceModel)convertedModel).getChildren();
					for (BasicModel basicModel2 : keys) {
						basicModel.addChild(basicModel2, false);
					}
					// Expanded before the refresh so the newly added key nodes are visible.
					managerPresenter.setExpandedState(basicModel, true, false, true);
					managerPresenter.refresh(basicModel);
				}
			}
		}
		logger.debug("CommandHandler - Unlock securitydevice...: Finished"); //$NON-NLS-1$
	}
}
