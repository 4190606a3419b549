/*
 * Handles a help request. The command is cast to HelpOperationCommand, so any other command type
 * throws ClassCastException. For the COMPLETE_HELP type it logs the request and prints a marker to
 * standard output; any other type only logs the call.
 */
package at.asit.cce.gui.controller.commandhandler.gui;

import at.asit.cce.gui.controller.commandhandler.ICommandHandler;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.gui.HelpOperationCommand;

import org.apache.log4j.Logger;

/**
 * Handle HelpOperation call 
 * 
 */
public class HelpOperationCommandHandler implements ICommandHandler {
	protected Logger logger = Logger.getLogger(getClass());
	
	public HelpOperationCommandHandler() {
		//nothing to initialize
	}
	
	@Override
	public void handleCommand(final ICommand command) {
		
		logger.debug("HelpHandler - Help operation...: Called");
		
		HelpOperationCommand helpOperationCommand = (HelpOperationCommand)command;
		
		// Get help-kind
		final HelpOperationCommand.HelpType type = helpOperationCommand.getType();
		
		if(type == HelpOperationCommand.HelpType.COMPLETE_HELP) {
			logger.debug("HelpHandler - COMPLETE HELP REQUESTED");
			System.out.println("HELP");
		}
	}
}
