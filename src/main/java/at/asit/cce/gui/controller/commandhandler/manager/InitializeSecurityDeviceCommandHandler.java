/*
 * For each selected security device that is a SoftwareKeyStore, the handler asks for a new pass
 * phrase and its repetition. It initializes the store when both match. An already initialized
 * store needs confirmation first, and other device types are skipped. Cancelling either pass
 * phrase prompt ends the whole command, leaving the remaining selected devices untouched.
 * Otherwise the device's model children are cleared and the presenter refreshes it.
 */
package at.asit.cce.gui.controller.commandhandler.manager;

import at.asit.cce.api.securitydevice.ISecurityDeviceRW;
import at.asit.cce.api.securitydevice.software.SoftwareKeyStore;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.manager.InitializeSecurityDeviceCommand;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.SecurityDeviceModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;
import at.asit.cce.gui.presenter.tools.PasswordUnlockerPresenter;
import at.asit.cce.gui.presenter.tools.PasswordUnlockerView;
import at.asit.cce.gui.utils.GUIUtils;

import java.util.Vector;

/**
 * CommandHandler implementation for initializing SecurityDevices.
 */
public class InitializeSecurityDeviceCommandHandler extends BasicManagerCommandHandler {

  /*
   * (non-Javadoc)
   * 
   * @see
   * at.asit.cce.gui.controller.commandhandler.ICommandHandler#handleCommand(
   * at.asit.cce.gui.controller.commands.ICommand)
   */
  @Override
  public synchronized void handleCommand(final ICommand command) {
    logger.debug("CommandHandler - Initialize security device...: Called");

    final InitializeSecurityDeviceCommand initializeSecurityDeviceCommand = (InitializeSecurityDeviceCommand) command;
    final Vector<BasicModel> selectedObjects = initializeSecurityDeviceCommand
        .getRelevantObjects();

    final IManagerPresenter managerPresenter = initializeSecurityDeviceCommand
        .getManagerPresenter();
    for (final BasicModel basicModel : selectedObjects) {
      // Both casts assume the selection holds only SecurityDeviceModels whose devices are
      // writable.
      final SecurityDeviceModel securtityDeviceModel = (SecurityDeviceModel) basicModel;
      final ISecurityDeviceRW securityDevice = (ISecurityDeviceRW) securtityDeviceModel
          .getSecurityDevice();
      // create pin
      if (securityDevice instanceof SoftwareKeyStore) {
        boolean answer = false;
        // Re-initializing an existing store needs an explicit yes. An uninitialized store goes
        // straight to the prompts.
        if (securityDevice.isInitialized()) {
          String message = Messages.InitializeSecurityDeviceCommandHandler_1;
          message += securityDevice.getLabel();
          message += Messages.InitializeSecurityDeviceCommandHandler_2;
          answer = GUIUtils.showSimpleQuestionDialog(message);
        } else {
          answer = true;
        }

        if (answer) {
          boolean correct = false;
          // Both prompts repeat until the two entries match or the user declines to try again
          // after a mismatch.
          while (!correct) {
            String pw1 = "";
            boolean lengthOk = false;
            // Only the first prompt repeats here, until the entry has at least five characters.
            // For example, "abcd" (length 4) shows an error and asks again, while "abcde" is
            // accepted.
            while (!lengthOk) {

              final String unlockTitle = Messages.InitializeSecurityDeviceCommandHandler_4;
              final String unlockMessage = Messages.InitializeSecurityDeviceCommandHandler_5;
              final String repeatedUnlockMessage = "";
              final PasswordUnlockerPresenter passwordUnlockerPresenter = new PasswordUnlockerPresenter(
                  new PasswordUnlockerView(unlockTitle, unlockMessage,
                      repeatedUnlockMessage));

              passwordUnlockerPresenter.go(AppController.getInstance()
                  .getCurrentShell());
              final char[] passPhrase = passwordUnlockerPresenter
                  .getPassPhrase();
              // A null pass phrase ends the whole handler, not just this device, so the refresh
              // and any later devices are skipped.
              if (passPhrase == null) {
                // canceled
                return;
              }
              pw1 = new String(passPhrase);
              if (pw1.length() < 5) {
                final String message = Messages.InitializeSecurityDeviceCommandHandler_7;
                GUIUtils.showErrorDialog(message, null);
              } else {
                lengthOk = true;
              }

            }
            final String unlockTitle = Messages.InitializeSecurityDeviceCommandHandler_8;
            final String unlockMessage = Messages.InitializeSecurityDeviceCommandHandler_9;
            final String repeatedUnlockMessage = "";
            final PasswordUnlockerPresenter passwordUnlockerPresenter = new PasswordUnlockerPresenter(
                new PasswordUnlockerView(unlockTitle, unlockMessage,
                    repeatedUnlockMessage));

            passwordUnlockerPresenter.go(AppController.getInstance()
                .getCurrentShell());
            final char[] passPhrase = passwordUnlockerPresenter.getPassPhrase();
            if (passPhrase == null) {
              // canceled
              return;
            }
            final String pw2 = new String(passPhrase);
            // If the entries differ and the user declines to retry, the loop ends without
            // initializing, but the refresh below still runs. If they match, the store is
            // initialized with the first entry.
            if (!pw1.equals(pw2)) {
              final String message = Messages.InitializeSecurityDeviceCommandHandler_11;
              final boolean tryAgain = GUIUtils.showSimpleQuestionDialog(message);
              if (!tryAgain) {
                correct = true;
              }
            } else {
              ((SoftwareKeyStore) securityDevice)
              .initSoftwareKeyStore(pw1.toCharArray());
              correct = true;
              GUIUtils
              .showInfoDialog(Messages.InitializeSecurityDeviceCommandHandler_0
                  + securityDevice.getLabel()
                  + Messages.InitializeSecurityDeviceCommandHandler_3);
            }
          }
          // force refresh to enable new SoftwareKeyStore (then initialized)
          basicModel.removeAllChildren(false);
          // The children are cleared first so the refresh rebuilds this device's subtree from the
          // store as it now stands.
          managerPresenter.refresh(basicModel);
        }
      }
    }
    logger.debug("CommandHandler - Parse certificates from files...: Finished");
  }
}
