/*
 * Prompts for a passphrase with a PassphraseDialog on the application's current shell, using
 * localized defaults when no title or message was given, and returns it as a char array.
 */
package at.asit.cce.common;

import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.language.Messages;

public class JfacePassPhraseDialog {
	protected String message;
	protected String title;

	public JfacePassPhraseDialog() {
		this.message = null;
		this.title = null;
	}

	public JfacePassPhraseDialog(String title, String message) {
		this.title = title;
		this.message = message;
	}

	public String getTitle() {
		return this.title;
	}

	public String getMessage() {
		return this.message;
	}

	public char[] promptPassphrase() {
		// Defaults are stored into the fields, so getTitle and getMessage return them after the
		// first prompt.
		if (this.title == null) {
			this.title = Messages.JfacePassPhraseDialog_0;
		}
		if (message == null) {
			message = Messages.JfacePassPhraseDialog_1;
		}

		PassphraseDialog passwordDialog = new PassphraseDialog(AppController.getInstance().getCurrentShell(), this.title, this.message, "", null); //$NON-NLS-1$
		int value = passwordDialog.open();

		// Any return code other than 0 counts as cancel and yields null, so callers must check for
		// null.
		if (value != 0)
		{
			// Cancelled
			return null;
		}
		String pw = passwordDialog.getValue();
		return pw.toCharArray();
	}

	public boolean isCancelAllowed() {
		return false;
	}

	public void setCancelAllowed(boolean cancelAllowed) {
	}

	public void setMessage(Object message) {
	}

	public void setProtectedResourceInfo(Object protectedResourceInfo) {
	}
}
