/*
 * Changes AddGroup, RemoveGroup and CheckGroupCertificates operations so that they leave out child
 * groups. Any other command passes through without change.
 */
package at.asit.cce.command.modifier;

import at.asit.cce.command.operation.AddGroup;
import at.asit.cce.command.operation.CertificateStoreOperation;
import at.asit.cce.command.operation.CheckGroupCertificates;
import at.asit.cce.command.operation.ICertificateStoreOperation;
import at.asit.cce.command.operation.RemoveGroup;
import at.asit.cce.gui.CCECommand;
import at.asit.cce.gui.language.Messages;

/**
 * ExcludeGroupChild modifier extends AbastractModifier. 
 *
 */
public class ExcludeGroupChildrenModifier extends AbstractCommandModifier implements ICommandModifier {

	/* (non-Javadoc)
	 * @see at.asit.cce.command.modifier.ICommandModifier#process(at.asit.cce.command.operation.ICertificateStoreOperation)
	 * 
	 * Sets includeChildren to false for AddGroup, RemoveGroup and CheckGroupCertificates operations.
	 */
	@Override
	public void process(ICertificateStoreOperation command) {
		// The cast relies on each of the three accepted types being a CertificateStoreOperation. A
		// command of any other type is skipped with no message.
		if (command instanceof AddGroup || command instanceof RemoveGroup || command instanceof CheckGroupCertificates) {
			((CertificateStoreOperation) command).setIncludeChildren(false);

			// The verbose message is printed only when the flag has actually been changed.
			CCECommand.outputMessage(CCECommand.CCEOutputLevel.VERBOSE, Messages.ExcludeGroupChildrenModifier_0);
		}
	}

}
