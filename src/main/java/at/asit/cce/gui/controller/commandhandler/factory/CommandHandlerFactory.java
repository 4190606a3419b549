package at.asit.cce.gui.controller.commandhandler.factory;

import at.asit.cce.gui.controller.commandhandler.ICommandHandler;
import at.asit.cce.gui.controller.commands.ICommand;

import java.util.HashMap;

/**
 * a factory for all ICommandHandler objects; it's a singleton!
 * 
 */
public class CommandHandlerFactory {
	private static CommandHandlerFactory _factory = null;

	/**
	 * One handler instance per command class. Registering the same command class again replaces
	 * the earlier handler.
	 */
	private HashMap<Class<? extends ICommand>, ICommandHandler> handlerMap = new HashMap<Class<? extends ICommand>, ICommandHandler>();

	/**
	 * private constructor
	 */
	private CommandHandlerFactory() {
		// nothing to do
	}

	/**
	 * @return the instance of the factory
	 */
	public static CommandHandlerFactory getInstance() {
		if (_factory == null)
			_factory = new CommandHandlerFactory();
		return _factory;
	}

	/**
	 * will return the command handler responsible for the given ICommand
	 * 
	 * @param commandClass
	 * @return the command handler
	 */
	public ICommandHandler getCommandHandler(final Class<? extends ICommand> commandClass) {
		// Returns null when nothing is registered for the class. The lookup is by exact class, so
		// a subclass of a registered command does not match.
		return handlerMap.get(commandClass);
	}

	/**
	 * will add a new command handler to the factory. The given command handler
	 * class is used if the given command class is sent through the event bus
	 * 
	 * @param commandClass
	 * @param commandHandler
	 */
	public void addCommandHandler(final Class<? extends ICommand> commandClass,
	    final Class<? extends ICommandHandler> commandHandler) {
		try {
			// The handler class needs an accessible no-argument constructor. If instantiation
			// fails, the stack trace is printed and the map is left unchanged.
			ICommandHandler commandHandlerInstance = commandHandler.newInstance();
			handlerMap.put(commandClass, commandHandlerInstance);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
}
