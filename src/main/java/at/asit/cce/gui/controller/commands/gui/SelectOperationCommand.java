package at.asit.cce.gui.controller.commands.gui;

import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.presenter.wizards.encrypt.DecryptWizard;

/**
 * Files to encrypt or decrypt and the operation to run on them. The decrypt type stays null until
 * setDecryptType is called; the files start as an empty array.
 */
public class SelectOperationCommand implements ICommand {

	protected DecryptWizard.DecryptType decryptType = null;

	protected String[] files = new String[0];

	public DecryptWizard.DecryptType getDecryptType() {
		return decryptType;
	}

	public void setDecryptType(DecryptWizard.DecryptType decryptType) {
		this.decryptType = decryptType;
	}

	public String[] getFiles() {
		return files;
	}

	public void setFiles(String[] files) {
		this.files = files;
	}
}
