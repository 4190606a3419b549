package at.asit.cce.gui.controller.commandhandler;

import at.asit.cce.gui.controller.commands.ICommand;

/**
 * defines generic command handler object methods and attributes
 * 
 */
public interface ICommandHandler {
	/**
	 * Handle an ICommand Object
	 * 
	 * @param command
	 * 
	 */
	public void handleCommand(final ICommand command);
}
