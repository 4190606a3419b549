/*
 * Creates a new KeyManagementPresenter and view on each call and hands it to BasicShowGUIHandler,
 * which shows it in the main window's details area or reuses an already registered one.
 */
package at.asit.cce.gui.controller.commandhandler.gui;

import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.presenter.keymanagement.KeyManagementPresenter;
import at.asit.cce.gui.presenter.keymanagement.KeyManagementView;

/**
 * Sets a new Detail Presenter to the Main Window
 * 
 */
public class ShowKeyManagementGUICommandHandler 
extends BasicShowGUIHandler {    
    
	@Override
    public synchronized void handleCommand(final ICommand command) {
        this.newPresenter = new KeyManagementPresenter(new KeyManagementView());        
        super.handleCommand(command);
    }
    
}
