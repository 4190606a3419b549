/*
 * Empty command; CCECommandListener picks its handler by this class alone.
 */
package at.asit.cce.gui.controller.commands.manager;

public class UnlockCommand extends BasicManagerCommand {

}
