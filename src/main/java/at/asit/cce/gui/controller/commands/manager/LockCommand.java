/*
 * Marker command carrying only the inherited base fields.
 */
package at.asit.cce.gui.controller.commands.manager;

public class LockCommand extends BasicManagerCommand {

}
