/*
 * Adds one or more keys, each with its certificate, to every selected writable security device,
 * then expands and refreshes those devices in the view. The keys and the selection come from the
 * command. Each device gets its own new key models, so two devices and three keys give six new
 * SoftwareKeyModel instances. Devices are handled one at a time: all keys are added to a device
 * before it is expanded and refreshed.
 */
package at.asit.cce.gui.controller.commandhandler.manager;

import at.asit.cce.api.securitydevice.software.CCEKeyAndCertificate;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.manager.AddKeyCommand;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.ReadAndWriteSecurityDeviceModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.SoftwareKeyModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;

import java.util.Vector;

/**
 * Handles AddKeyCommand.
 *
 */
public class AddKeyCommandHandler extends BasicManagerCommandHandler {

    /**
     * Adds keys to the selected security devices.
     *
     * @param command
     *            the command
     */
    @Override
    public synchronized void handleCommand(ICommand command) {
	logger.debug("CommandHandler - Add key...: Called");

	AddKeyCommand addKeyCommand = (AddKeyCommand) command;
	IManagerPresenter managerPresenter = addKeyCommand
		.getManagerPresenter();
	Vector<CCEKeyAndCertificate> keyContainers = addKeyCommand
		.getKeyContainers();
	Vector<BasicModel> selectedObjects = addKeyCommand
		.getRelevantObjects();

	logger.debug("CommandHandler - Add keys...: Adding keys");
	for (BasicModel model : selectedObjects) {
	    // Every selected model is cast without a check, so the selection must hold only
	    // ReadAndWriteSecurityDeviceModel entries. Any other type raises ClassCastException and
	    // stops the remaining devices.
	    ReadAndWriteSecurityDeviceModel readAndWriteSecurityDeviceModel = (ReadAndWriteSecurityDeviceModel) model;

	    for (CCEKeyAndCertificate cceKeyAndCertificate : keyContainers) {
		// A new model is built for each device and key pair, so no model instance is added to two
		// devices.
		SoftwareKeyModel keyModel = new SoftwareKeyModel(
			cceKeyAndCertificate);
		readAndWriteSecurityDeviceModel.addChild(keyModel, true);
	    }

	    managerPresenter.setExpandedState(
		    readAndWriteSecurityDeviceModel, true, false, false);
	    managerPresenter.refresh(readAndWriteSecurityDeviceModel);
	}
	logger.debug("CommandHandler - Add keys...: Finished");
    }
}
