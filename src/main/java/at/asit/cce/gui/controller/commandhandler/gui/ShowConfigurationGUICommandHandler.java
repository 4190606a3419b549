/*
 * Creates a fresh ConfigurationPresenter with its view per call and passes it to
 * BasicShowGUIHandler, which shows it in the details area or reuses a registered presenter of that
 * class.
 */
package at.asit.cce.gui.controller.commandhandler.gui;

import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.presenter.settings.ConfigurationPresenter;
import at.asit.cce.gui.presenter.settings.ConfigurationView;

/**
 * Sets a new Detail Presenter to the Main Window
 * 
 */
public class ShowConfigurationGUICommandHandler 
extends BasicShowGUIHandler {    
    
	@Override
    public synchronized void handleCommand(final ICommand command) {
        this.newPresenter = new ConfigurationPresenter(new ConfigurationView());       
        super.handleCommand(command);
    }
    
}
