/*
 * Command that adds nothing to the inherited files-to-parse vector.
 */
package at.asit.cce.gui.controller.commands.manager;

public class ParseKeyFilesCommand extends ParseFilesCommand {

	
	
	
	
}
