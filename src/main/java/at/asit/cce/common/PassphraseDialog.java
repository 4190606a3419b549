/*
 * Prompts for a passphrase with a JFace input dialog whose text field masks each typed character.
 */
package at.asit.cce.common;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * Input dialog whose text field hides the typed characters.
 */
public class PassphraseDialog extends InputDialog {

	public PassphraseDialog(Shell parentShell, String title, String message, String initialValue, IInputValidator validator) {
		super(parentShell, title, message, initialValue, validator);
	}

	@Override
	protected int getInputTextStyle() {
		// Adds SWT.PASSWORD to the parent's text style, so its other style bits stay as they were.
		return super.getInputTextStyle() | SWT.PASSWORD;
	}
}
