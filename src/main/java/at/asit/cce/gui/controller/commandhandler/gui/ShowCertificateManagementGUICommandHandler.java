/*
 * Builds a new CertificateManagementPresenter and view on every call, then lets
 * BasicShowGUIHandler show it in the main window's details area, where an already registered
 * presenter of that class is reused instead.
 */
package at.asit.cce.gui.controller.commandhandler.gui;

import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.presenter.certificatemanagement.CertificateManagementPresenter;
import at.asit.cce.gui.presenter.certificatemanagement.CertificateManagementView;

/**
 * Sets a new Detail Presenter to the Main Window
 * 
 */
public class ShowCertificateManagementGUICommandHandler 
extends BasicShowGUIHandler {    
    
	@Override
    public synchronized void handleCommand(final ICommand command) {
        this.newPresenter = new CertificateManagementPresenter(new CertificateManagementView());
        super.handleCommand(command);
    }
    
}
