/*
 * Shows the key generation wizard. If it produced a key and certificate, the handler puts that
 * pair into the first command of the chain, removes that command from the chain and publishes it
 * on the event bus. If the wizard yields no key, nothing is published. Because the wizard dialog
 * blocks, its result can be read as soon as open returns.
 */
package at.asit.cce.gui.controller.commandhandler.manager;

import at.asit.cce.api.securitydevice.software.CCEKeyAndCertificate;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.manager.AddKeyCommand;
import at.asit.cce.gui.controller.commands.manager.GenerateKeyCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.presenter.wizards.generatekey.GenerateKeyWizard;

import java.util.Vector;

import org.eclipse.jface.wizard.WizardDialog;

/**
 * CommandHandler implementation for generating new keys.
 * 
 * The command contains a chained ADD Key command with the generated key.
 */
public class GenerateKeyCommandHandler extends BasicManagerCommandHandler {

  /*
   * (non-Javadoc)
   * 
   * @see
   * at.asit.cce.gui.controller.commandhandler.ICommandHandler#handleCommand(
   * at.asit.cce.gui.controller.commands.ICommand)
   */
  @Override
  public synchronized void handleCommand(final ICommand command) {
    logger.debug("CommandHandler - Generate key...: Called");

    final GenerateKeyCommand generateKeyCommand = (GenerateKeyCommand) command;
    final Vector<ICommand> commandChain = generateKeyCommand.getCommandChain();
    logger.debug("CommandHandler - Generate key...: Adding keys");

    final GenerateKeyWizard keyGenerationWizard = new GenerateKeyWizard();
    final WizardDialog wizardDialog = new WizardDialog(AppController
        .getInstance().getCurrentShell(), keyGenerationWizard);
    wizardDialog.open();
    
    final CCEKeyAndCertificate cceAndCertificate = keyGenerationWizard
        .getCCEKeyAndCertificate();
    // A null result means the wizard produced no key, and the chained command is then neither
    // filled nor published.
    if (cceAndCertificate != null) {
      final Vector<CCEKeyAndCertificate> keyAndCertificateVector = new Vector<CCEKeyAndCertificate>();
      keyAndCertificateVector.add(cceAndCertificate);

      // The chain must be non-empty and start with an AddKeyCommand, or elementAt or the cast
      // throws.
      final AddKeyCommand addKeyCommand = (AddKeyCommand) commandChain
          .elementAt(0);
      addKeyCommand.setKeyContainers(keyAndCertificateVector);

      // remove the first command from chain
      commandChain.remove(0);
      // execute remaining command chain
      final CommandEvent commandEvent = new CommandEvent();
      // The filled AddKeyCommand is published as a CommandEvent so its own handler stores the
      // generated key.
      commandEvent.command = addKeyCommand;
      EventBus.publishEvent(commandEvent);
    }
    logger.debug("CommandHandler - Generate key...: Finished");
  }
}
