package at.asit.cce.gui.controller.commandhandler.manager;

import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.manager.LoadFilesCommand;
import at.asit.cce.gui.controller.commands.manager.ParseFilesCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.utils.GUIUtils;

import java.io.File;
import java.util.Vector;

/**
 * CommandHandler implementation for loading files.
 * 
 * The command contains the file types for the file selection dialog and a
 * chained ParseFilesCommand command.
 */
public class LoadFilesCommandHandler extends BasicManagerCommandHandler {

  /*
   * (non-Javadoc)
   * 
   * @see
   * at.asit.cce.gui.controller.commandhandler.ICommandHandler#handleCommand(
   * at.asit.cce.gui.controller.commands.ICommand)
   */
  @Override
  public synchronized void handleCommand(final ICommand command) {
    logger.debug("CommandHandler - Load files...: Called");

    final LoadFilesCommand loadFilesCommand = (LoadFilesCommand) command;
    // The first element of the chain must be a ParseFilesCommand.
    final Vector<ICommand> commandChain = loadFilesCommand.getCommandChain();

    logger
    .debug("CommandHandler -  Load files...: Getting files from dialog");
    final String[] filterExtensions = loadFilesCommand.getFilterExtensions();
    final String[] filterNames = loadFilesCommand.getFilterNames();

    // get user choice
    final Vector<File> files = GUIUtils.openFiles(filterExtensions,
        filterNames,
        null, null, true);
    // The parse command is published with whatever the dialog returns; there is no check for an
    // empty or null selection.
    final ParseFilesCommand parseFilesCommand = (ParseFilesCommand) commandChain
        .elementAt(0);
    parseFilesCommand.setFilesToParse(files);

    // remove the first command from chain
    commandChain.remove(0);
    // execute remaining command chain
    final CommandEvent commandEvent = new CommandEvent();
    // The command was removed from the chain before publishing, so the chain keeps only the
    // commands after it.
    commandEvent.command = parseFilesCommand;

    EventBus.publishEvent(commandEvent);

    logger.debug("CommandHandler - Load files...: Finished");
  }
}
