/*
 * Marker command with no own fields; it behaves as BasicManagerCommand alone.
 */
package at.asit.cce.gui.controller.commands.manager;

import at.asit.cce.gui.controller.commands.ICommand;

public class InitializeSecurityDeviceCommand extends BasicManagerCommand implements ICommand {

}
