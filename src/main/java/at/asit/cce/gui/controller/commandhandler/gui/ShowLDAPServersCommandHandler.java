/*
 * Builds a new LDAPServersPresenter with its view per call, and BasicShowGUIHandler then shows it,
 * or a registered presenter of that class, in the details area.
 */
package at.asit.cce.gui.controller.commandhandler.gui;

import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.presenter.ldapservers.LDAPServersPresenter;
import at.asit.cce.gui.presenter.ldapservers.LDAPServersView;

/**
 * Sets a new Detail Presenter to the Main Window
 * 
 */
public class ShowLDAPServersCommandHandler 
extends BasicShowGUIHandler {    
    
	@Override
    public synchronized void handleCommand(final ICommand command) {
        this.newPresenter = new LDAPServersPresenter(new LDAPServersView());       
        super.handleCommand(command);
    }
    
}
