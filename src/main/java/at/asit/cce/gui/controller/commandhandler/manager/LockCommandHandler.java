package at.asit.cce.gui.controller.commandhandler.manager;

import at.asit.cce.api.securitydevice.ISecurityDevice;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.manager.LockCommand;
import at.asit.cce.gui.presenter.managers.common.converter.IModelConverter;
import at.asit.cce.gui.presenter.managers.common.converter.SecurityDeviceConverter;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.SecurityDeviceModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;

import java.util.Vector;

/**
 * Command handler for the CardDevice lock command
 * 
 */
public class LockCommandHandler extends BasicManagerCommandHandler {

	/**
	 * Each selected device is locked, rebuilt as a fresh model and its key list copied into the
	 * existing tree model, then redrawn.
	 */
	@Override
	public synchronized void handleCommand(ICommand command) {
		logger.debug("CommandHandler - Lock device...: Called");
		LockCommand lockCmd = (LockCommand) command;
		IManagerPresenter presenter = lockCmd.getManagerPresenter();
		// Get relevant object: 
		Vector<BasicModel> relevantObjects = lockCmd.getRelevantObjects();
		logger.debug("CommandHandler -  Lock device...: Adding keys");
		for (BasicModel currentSecurityObject : relevantObjects) {
			// Assumes every relevant object is a SecurityDeviceModel; any other model type throws
			// ClassCastException and stops the remaining devices.
			ISecurityDevice device = ((SecurityDeviceModel)currentSecurityObject).getSecurityDevice();
			//Lock device and replace model:
			device.lock();
			// The converted model is used only as a source of child keys; the model already in the
			// tree keeps its identity, so the presenter can refresh it in place.
			IModelConverter converter = new SecurityDeviceConverter(device, true);
			BasicModel replacedModel = converter.convertToModel();
			// Remove all keys from "old" model:
			currentSecurityObject.removeAllChildren(false);
			// get list of children keys and add them to the canonical model:
			Vector<BasicModel> keys = ((SecurityDeviceModel)replacedModel).getChildren();
			for (BasicModel iteratedModel : keys) {
				// add child to the existing model:
				currentSecurityObject.addChild(iteratedModel, false);
			}
			// refresh presenter:
			presenter.refresh(currentSecurityObject);
		}
		logger.debug("CommandHandler - Lock device...: Finished");
	}

}
