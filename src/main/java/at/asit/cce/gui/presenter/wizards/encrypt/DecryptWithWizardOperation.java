/*
 * Opens one of the two decrypt wizards for the operation's sources in a modal dialog, choosing the
 * wizard from the decrypt type given at construction.
 */
package at.asit.cce.gui.presenter.wizards.encrypt;

import at.asit.cce.gui.presenter.wizards.common.Operation;

import org.eclipse.swt.widgets.Shell;

public class DecryptWithWizardOperation extends Operation {

	protected DecryptWizard.DecryptType decryptType;
	
	public DecryptWithWizardOperation(Shell shell, DecryptWizard.DecryptType decryptType) {
		super(shell);
		this.decryptType = decryptType;
	}	
	
	/**
	 * Creates the wizard matching the decrypt type and opens it in a blocking dialog.
	 */
	public void startWizard() {
		DecryptWizard decryptWizard= null;
		// Only DECRYPT_EDIT and DECRYPT_FULL select a wizard here. The sources must be set before
		// init, because init passes them to the keys page.
		if (this.decryptType == DecryptWizard.DecryptType.DECRYPT_EDIT) {
			decryptWizard = new EditDecryptWizard();
		} else if (this.decryptType == DecryptWizard.DecryptType.DECRYPT_FULL) {
			decryptWizard = new FullDecryptWizard();
		}
		
		decryptWizard.setSources(this.getSources());
		decryptWizard.init();

		DecryptWizardDialog dialog = new DecryptWizardDialog(this.shell, decryptWizard);
		dialog.setBlockOnOpen(true);
		dialog.open();	
	}	
}
