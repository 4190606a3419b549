/*
 * Opens the encrypt wizard for the operation's sources in a modal JFace wizard dialog.
 */
package at.asit.cce.gui.presenter.wizards.encrypt;

import at.asit.cce.gui.presenter.wizards.common.Operation;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class EncryptWithWizardOperation extends Operation {

	public EncryptWithWizardOperation(Shell shell) {
		super(shell);
	}	
	
	/**
	 * Creates the encrypt wizard and opens it in a blocking dialog.
	 */
	public void startWizard() {
		EncryptWizard encryptWizard = new EncryptWizard();
		// Sources must be set before init, because init passes them to the content page.
		encryptWizard.setSources(this.getSources());
		encryptWizard.init();

		WizardDialog dialog = new WizardDialog(this.shell, encryptWizard);
		dialog.setBlockOnOpen(true);
		dialog.open();	
	}	
}
