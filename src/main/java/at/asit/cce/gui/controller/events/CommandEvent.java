package at.asit.cce.gui.controller.events;

import at.asit.cce.gui.controller.commands.ICommand;

/**
 * CCECommandListener dereferences command without a null check, so set it before publishing.
 */
public class CommandEvent implements ICCEEvent {

	/**
	 * The command to issue.
	 */
	public ICommand command;
}
