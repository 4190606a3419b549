/*
 * Marker command with no fields; handlers can tell it apart only by class.
 */
package at.asit.cce.gui.controller.commands.gui;

import at.asit.cce.gui.controller.commands.ICommand;

public class ShowCertificateManagementGUICommand implements ICommand {

}
