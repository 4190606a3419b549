/*
 * Carries the kind of help to show, set by the sender; it stays null until setType is called.
 */
package at.asit.cce.gui.controller.commands.gui;

import at.asit.cce.gui.controller.commands.ICommand;

public class HelpOperationCommand implements ICommand {
	
	public enum HelpType {	
		COMPLETE_HELP		
	};
	
	protected HelpType helpType = null;	
	
	public void setType(HelpType helpType){
		this.helpType = helpType;
	}
	
	public HelpType getType() {
		return this.helpType;
	}
	
}
