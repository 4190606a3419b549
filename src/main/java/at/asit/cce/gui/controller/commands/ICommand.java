package at.asit.cce.gui.controller.commands;

/**
 * This is a common interface for all commands.
 */

public interface ICommand {

}
