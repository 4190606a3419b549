/*
 * Dispatches command events: each CommandEvent's command is passed to the handler that
 * CommandHandlerFactory returns for the command's class, with debug logs before and after.
 */
package at.asit.cce.gui.controller.listener;

import at.asit.cce.gui.controller.commandhandler.ICommandHandler;
import at.asit.cce.gui.controller.commandhandler.factory.CommandHandlerFactory;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.ICCEEvent;

public class CCECommandListener extends BasicListener {

	@Override
	public void handleCCEEvent(ICCEEvent cceEvent) {
		// Other event types are ignored; the command field must be non-null, since its class is
		// read for logging and for the lookup.
		if (cceEvent instanceof CommandEvent) {
			CommandEvent commandEvent = (CommandEvent)cceEvent;
			logger.debug("Event with command " + commandEvent.command.getClass().toString() + " received!");
			ICommandHandler handler = CommandHandlerFactory.getInstance().getCommandHandler(commandEvent.command.getClass());
			handler.handleCommand(commandEvent.command);
			logger.debug("Event with command " + commandEvent.command.getClass().toString() + " finished!");
		}
	}

}
