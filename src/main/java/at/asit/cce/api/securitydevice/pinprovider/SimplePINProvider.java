/*
 * Bridges the card library's PIN callbacks to the application's unlocker. When the PIN is typed on
 * the reader's pinpad, it only tells the user to do so, either on the console or in a non-blocking
 * dialog. When the PIN is entered in software, providePIN hands over the characters that the
 * unlocker returns.
 */
package at.asit.cce.api.securitydevice.pinprovider;

import at.asit.cce.api.securitydevice.ISecurityDeviceUnlocker;
import at.asit.cce.gui.CCECommand;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.tools.CmdPromptPasswordUnlockerPresenter;
import at.asit.cce.gui.presenter.tools.PasswordUnlockerPresenter;
import at.gv.egiz.smcc.CancelledException;
import at.gv.egiz.smcc.PINSpec;
import at.gv.egiz.smcc.pin.gui.PINGUI;

import org.eclipse.jface.dialogs.MessageDialog;

public class SimplePINProvider implements PINGUI {

	/**
	 * Its runtime type picks the notice in pinpadInput; an unlocker matching neither branch shows
	 * no notice.
	 */
	protected ISecurityDeviceUnlocker securityDeviceUnlocker;
	

	public SimplePINProvider(ISecurityDeviceUnlocker unlocker) {
		this.securityDeviceUnlocker = unlocker;
	}
	
	@Override
	public void allKeysCleared() {
		
	}

	@Override
	public void correctionButtonPressed() {

	}

	@Override
	public void enterPIN(
			PINSpec pinSpec, 
			int retries) throws CancelledException, InterruptedException {
		// Both pinpad callbacks show this same notice, and pinSpec and retries are not used.
		pinpadInput();
	}

	private void pinpadInput(){
		if (securityDeviceUnlocker instanceof CmdPromptPasswordUnlockerPresenter) {
			CCECommand.outputMessage(CCECommand.CCEOutputLevel.USER_INFO, Messages.JfacePassPhraseDialog_2 + " ["+ ((CmdPromptPasswordUnlockerPresenter) securityDeviceUnlocker).getSecurityDeviceLabel() + "]\n");
		} 
		else if (securityDeviceUnlocker instanceof PasswordUnlockerPresenter) {
			// Clears any earlier active dialog, and the new one is registered below so that a
			// later call can clear it the same way.
			AppController.getInstance().clearActiveMessageDialog();
			MessageDialog passwordDialog = new MessageDialog(
					AppController.getInstance().getCurrentShell(),
					((PasswordUnlockerPresenter) securityDeviceUnlocker).getTitle(),
					null, 
					((PasswordUnlockerPresenter) securityDeviceUnlocker).getMessage(),
					MessageDialog.INFORMATION, new String[] {},
					MessageDialog.OK);
			// Non-blocking, so open returns at once and control goes back to the card library
			// while the dialog stays on screen.
			passwordDialog.setBlockOnOpen(false);
			passwordDialog.open();
			AppController.getInstance().setActiveMessageDialog(passwordDialog);
		}
	}
	
	@Override
	public void enterPINDirect(
			PINSpec pinSpec,
			int retries) throws CancelledException, InterruptedException {
		pinpadInput();
	}

	@Override
	public void validKeyPressed() {
	
	}
	
	@Override
	public char[] providePIN(
			PINSpec pinSpec,
			int retries) throws CancelledException, InterruptedException {
		// Returns the unlocker's characters unchanged; pinSpec and retries are not passed on.
		return this.securityDeviceUnlocker.unlock();
	}
	
}
