package at.asit.cce.gui.controller.commandhandler.manager;

import org.apache.log4j.Logger;

/**
 * The BasicManagerCommandHandler class is an abstract super class of the
 * manager CommandHandler classes and implements the needed functionality
 * (e.g. a logger).
 *
 */
public abstract class BasicManagerCommandHandler implements
	IManagerCommandHandler {

    /** The logger. */
    Logger logger = Logger.getLogger(getClass());
}
