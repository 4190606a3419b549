/*
 * Wizard dialog that runs the wizard's decryption when Next is pressed on the keys page, and moves
 * on only if that decryption returns true.
 */
package at.asit.cce.gui.presenter.wizards.encrypt;

import at.asit.cce.gui.presenter.wizards.encrypt.keys.KeysPagePresenter;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class DecryptWizardDialog extends WizardDialog {

	public DecryptWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}
	
	@Override
	protected void nextPressed() {
		// we decrypt after the Keys-page has been processed
		boolean canGoToNextPage = false;
		// On any other page canGoToNextPage stays false, so Next does nothing there.
		if (this.getCurrentPage() instanceof KeysPagePresenter) {
			canGoToNextPage = ((DecryptWizard)getWizard()).decrypt();
		}
		if (canGoToNextPage) {
			super.nextPressed();
		}
	}
	
}
