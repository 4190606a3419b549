package at.asit.cce.gui.controller.commands.manager;

/**
 * Lets the user pick files; the first command of the chain must be a ParseFilesCommand, which gets
 * the chosen files. Extensions and names pair by index in the file dialog.
 */
public class LoadFilesCommand extends BasicManagerCommand {

	protected String[] filterExtensions;

	protected String[] filterNames;

	public String[] getFilterExtensions() {
		return filterExtensions;
	}

	public void setFilterExtensions(String[] filterExtensions) {
		this.filterExtensions = filterExtensions;
	}

	public String[] getFilterNames() {
		return filterNames;
	}

	public void setFilterNames(String[] filterNames) {
		this.filterNames = filterNames;
	}
}
