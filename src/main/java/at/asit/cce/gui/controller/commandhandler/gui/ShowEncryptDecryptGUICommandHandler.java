/*
 * Sets a new EncryptDecryptPresenter and view as the presenter to show, then BasicShowGUIHandler
 * displays it, or an already registered instance of its class, in the details area.
 */
package at.asit.cce.gui.controller.commandhandler.gui;

import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.presenter.encryptdecrypt.EncryptDecryptPresenter;
import at.asit.cce.gui.presenter.encryptdecrypt.EncryptDecryptView;

/**
 * Sets a new Detail Presenter to the Main Window
 * 
 */
public class ShowEncryptDecryptGUICommandHandler extends BasicShowGUIHandler {

	@Override
	public synchronized void handleCommand(final ICommand command) {
		this.newPresenter = new EncryptDecryptPresenter(new EncryptDecryptView());
		super.handleCommand(command);
	}

}
