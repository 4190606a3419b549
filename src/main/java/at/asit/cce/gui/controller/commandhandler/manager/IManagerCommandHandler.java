package at.asit.cce.gui.controller.commandhandler.manager;

import at.asit.cce.gui.controller.commandhandler.ICommandHandler;

/**
 * Common interface for all CommandHandler implementations concerning the
 * manager subcomponent of the GUI
 */
public interface IManagerCommandHandler extends ICommandHandler {

}
