/*
 * Creates a new RecipientStoresConfigPresenter with its view on every call, then
 * BasicShowGUIHandler displays it in the main window's details area, reusing an already registered
 * presenter of that class if one exists.
 */
package at.asit.cce.gui.controller.commandhandler.gui;

import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.presenter.recipentstoreconfig.RecipientStoresConfigPresenter;
import at.asit.cce.gui.presenter.recipentstoreconfig.RecipientStoresConfigView;

/**
 * Sets a new Detail Presenter to the Main Window
 * 
 */
public class ShowRecipientStoresConfigCommandHandler 
extends BasicShowGUIHandler {    
    
	@Override
    public synchronized void handleCommand(final ICommand command) {
        this.newPresenter = new RecipientStoresConfigPresenter(new RecipientStoresConfigView());
        super.handleCommand(command);
    }
    
}
