/*
 * Changes the password of each selected writable security device after asking the user for the new
 * one twice. For every device, the first dialog repeats until the entry has at least five
 * characters. A second dialog then asks for it again, and only matching entries are passed to the
 * device's changePW. Cancelling either dialog ends the whole handler, so devices later in the
 * selection keep their old password.
 */
package at.asit.cce.gui.controller.commandhandler.manager;

import at.asit.cce.api.securitydevice.ISecurityDeviceRW;
import at.asit.cce.api.securitydevice.SecurityDeviceException;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.manager.ChangeSecurityDevicePWCommand;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.ReadAndWriteSecurityDeviceModel;
import at.asit.cce.gui.presenter.tools.PasswordUnlockerPresenter;
import at.asit.cce.gui.presenter.tools.PasswordUnlockerView;
import at.asit.cce.gui.utils.GUIUtils;

import java.util.Vector;

/**
 * Handles Commands to change a SecurityDevice PW
 *
 */
public class ChangeSecurityDevicePWCommandHandler extends
	BasicManagerCommandHandler {

    /**
     * Changes the password of the selected SecurityDevices.
     *
     * @param command
     *            the command
     */
    @Override
    public synchronized void handleCommand(ICommand command) {
	logger.debug("CommandHandler - Change Security Device PW...: Called");

	ChangeSecurityDevicePWCommand changeSecurityDevicePWCommand = (ChangeSecurityDevicePWCommand) command;
	Vector<BasicModel> selectedObjects = changeSecurityDevicePWCommand
		.getRelevantObjects();

	logger.debug("CommandHandler - Change Security Device PW...: Adding keys");
	for (BasicModel model : selectedObjects) {
	    // A selected model of another type fails the cast. The device model must also hold a
	    // device that implements ISecurityDeviceRW.
	    ReadAndWriteSecurityDeviceModel readAndWriteSecurityDeviceModelNG = (ReadAndWriteSecurityDeviceModel) model;
	    ISecurityDeviceRW rwSecurityDevice = (ISecurityDeviceRW) readAndWriteSecurityDeviceModelNG
		    .getSecurityDevice();

	    // Each pass of the outer loop is one attempt. It ends after a change attempt, or when the
	    // user declines to retry after a mismatch.
	    boolean correct = false;
	    while (!correct) {
		boolean lengthOk = false;
		String pw1 = "";
		while (!lengthOk) {
		    String unlockTitle = Messages.ChangeSecurityDevicePWCommandHandler_3;
		    String unlockMessage = Messages.ChangeSecurityDevicePWCommandHandler_4;
		    String repeatedUnlockMessage = "";
		    PasswordUnlockerPresenter passwordUnlockerPresenter = new PasswordUnlockerPresenter(
			    new PasswordUnlockerView(unlockTitle,
				    unlockMessage, repeatedUnlockMessage));
		    passwordUnlockerPresenter.go(AppController.getInstance()
			    .getCurrentShell());
		    char[] pw1Array = passwordUnlockerPresenter
			    .getPassPhrase();
		    // A null passphrase means the dialog was cancelled. The method returns at once,
		    // skipping the remaining devices and the closing log.
		    if (pw1Array == null) {
			return;
		    }
		    pw1 = new String(pw1Array);
		    // Length is counted in chars, so "abcd" (4) shows the error and asks again, while
		    // "abcde" (5) is accepted.
		    if (pw1.length() < 5) {
			GUIUtils.showErrorDialog(
				Messages.ChangeSecurityDevicePWCommandHandler_6,
				null);
		    } else {
			lengthOk = true;
		    }
		}

		String unlockTitle = Messages.ChangeSecurityDevicePWCommandHandler_7;
		String unlockMessage = Messages.ChangeSecurityDevicePWCommandHandler_8;
		String repeatedUnlockMessage = "";
		PasswordUnlockerPresenter passwordUnlockerPresenter = new PasswordUnlockerPresenter(
			new PasswordUnlockerView(unlockTitle, unlockMessage,
				repeatedUnlockMessage));
		passwordUnlockerPresenter.go(AppController.getInstance()
			.getCurrentShell());
		char[] pw2Array = passwordUnlockerPresenter.getPassPhrase();
		if (pw2Array == null) {
		    return;
		}
		String pw2 = new String(pw2Array);

		// On a mismatch the user is asked whether to try again. Yes keeps correct false, so both
		// dialogs run again. No leaves this device unchanged and moves on to the next one.
		if (!pw1.equals(pw2)) {
		    boolean answer2 = GUIUtils
			    .showSimpleQuestionDialog(Messages.ChangeSecurityDevicePWCommandHandler_10);
		    if (!answer2) {
			correct = true;
		    }
		} else {
		    try {
			// A failed change is logged and shown to the user. The loop still ends for this
			// device.
			rwSecurityDevice.changePW(pw1.toCharArray());
		    } catch (SecurityDeviceException e) {
			logger.error(new StringBuilder(
				"Cannot change pw of securitydevice")
				.append(rwSecurityDevice.getLabel()).toString(), e);
			GUIUtils.showErrorDialog(Messages.RecipientStoreEditingSupport_2, null);
		    }
		    // This is set after both success and failure, so a rejected change does not loop back
		    // into the prompts.
		    correct = true;
		}
	    }
	}
	logger.debug("CommandHandler - Change Security Device PW...: Finished");
    }
}
