/*
 * Sets a fresh PKIPresenter and view, then BasicShowGUIHandler shows it or a registered presenter
 * of that class in the details area.
 */
package at.asit.cce.gui.controller.commandhandler.gui;

import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.presenter.pki.PKIPresenter;
import at.asit.cce.gui.presenter.pki.PKIView;

/**
 * Sets a new Detail Presenter to the Main Window
 * 
 */
public class ShowPKICommandHandler 
extends BasicShowGUIHandler {    
    
	@Override
    public synchronized void handleCommand(final ICommand command) {
        this.newPresenter = new PKIPresenter(new PKIView());
        super.handleCommand(command);
    }
    
}
