/*
 * Base command that only holds the vector of files to parse; the vector stays null until
 * setFilesToParse is called.
 */
package at.asit.cce.gui.controller.commands.manager;

import java.io.File;
import java.util.Vector;

public class ParseFilesCommand extends BasicManagerCommand {

	protected Vector<File> filesToParse;

	public Vector<File> getFilesToParse() {
		return filesToParse;
	}

	public void setFilesToParse(Vector<File> filesToParse) {
		this.filesToParse = filesToParse;
	}
	
}
