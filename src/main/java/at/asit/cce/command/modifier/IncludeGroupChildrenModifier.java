/*
 * Turns on child-group inclusion for AddGroup operations only. Unlike the exclude modifier, it
 * leaves RemoveGroup and CheckGroupCertificates as they are.
 */
package at.asit.cce.command.modifier;

import at.asit.cce.command.operation.AddGroup;
import at.asit.cce.command.operation.ICertificateStoreOperation;
import at.asit.cce.gui.CCECommand;
import at.asit.cce.gui.language.Messages;

/**
 * IncludeGroupChild modifier extends AbastractModifier. 
 *
 */
public class IncludeGroupChildrenModifier extends AbstractCommandModifier implements ICommandModifier {

	/* (non-Javadoc)
	 * @see at.asit.cce.command.modifier.ICommandModifier#process(at.asit.cce.command.operation.ICertificateStoreOperation)
	 * 
	 * Sets includeChildren to true for AddGroup operations.
	 */
	@Override
	public void process(ICertificateStoreOperation command) {
		// Any command other than AddGroup is left unchanged, and no message is printed for it.
		if (command instanceof AddGroup) {
			((AddGroup) command).setIncludeChildren(true);

			CCECommand.outputMessage(CCECommand.CCEOutputLevel.VERBOSE, Messages.IncludeGroupChildrenModifier_0);
		}
	}
}
