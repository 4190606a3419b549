/*
 * Makes AddGroup and AddFriendlyName operations replace existing keys instead of keeping them. Any
 * other command passes through unchanged.
 */
package at.asit.cce.command.modifier;

import at.asit.cce.command.operation.AddFriendlyName;
import at.asit.cce.command.operation.AddGroup;
import at.asit.cce.command.operation.CertificateStoreOperation;
import at.asit.cce.command.operation.ICertificateStoreOperation;
import at.asit.cce.gui.CCECommand;
import at.asit.cce.gui.language.Messages;

/**
 * The ReplaceKeysModifier extends AbstractCommandModifier class. 
 *
 */
public class ReplaceKeysModifier extends AbstractCommandModifier implements ICommandModifier {

	/* (non-Javadoc)
	 * @see at.asit.cce.command.modifier.ICommandModifier#process(at.asit.cce.command.operation.ICertificateStoreOperation)
	 * Sets replaceKeys to true for AddGroup and AddFriendlyName operations.
	 */
	@Override
	public void process(ICertificateStoreOperation command) {
		// The cast assumes both accepted types are CertificateStoreOperation subclasses. Any other
		// command is skipped without a message.
		if (command instanceof AddGroup || command instanceof AddFriendlyName) {
			((CertificateStoreOperation) command).setReplaceKeys(true);

			CCECommand.outputMessage(CCECommand.CCEOutputLevel.VERBOSE, Messages.ReplaceKeysModifier_0);
		}
	}

}
