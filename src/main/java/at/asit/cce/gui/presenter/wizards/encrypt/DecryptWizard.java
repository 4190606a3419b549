/*
 * Base for the decrypt wizards: it builds the keys page, shares the source files with it, and
 * keeps a security-device listener registered on the event bus from init until finish or cancel.
 * Callers set the sources before calling init, and subclasses extend init with their own pages.
 * Subclasses also implement decrypt, which DecryptWizardDialog runs when Next is pressed on the
 * keys page.
 */
package at.asit.cce.gui.presenter.wizards.encrypt;

import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.controller.events.SecurityDeviceChangedEvent;
import at.asit.cce.gui.controller.listener.SecurityDeviceRefreshListener;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.wizards.encrypt.keys.KeysPagePresenter;
import at.asit.cce.gui.presenter.wizards.encrypt.keys.KeysPageView;

import java.io.File;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.Wizard;

public abstract class DecryptWizard extends Wizard {

	public enum DecryptType {	
		DECRYPT_EDIT,					
		DECRYPT_FULL,
		DECRYPT_HERE, 
		ENCRYPT_FULL,
		DETECT
	}
	
	protected Logger logger ;
	
	protected KeysPagePresenter keysPresenter;
	
	protected SecurityDeviceRefreshListener securityDeviceRefreshListener;

	protected Vector<File> sources;


	public DecryptWizard() {
		super.setWindowTitle(Messages.DecryptWizard_0);
		this.sources = new Vector<File>();
		this.logger = Logger.getLogger(this.getClass());
	}
	
	public void init() {	
		keysPresenter = new KeysPagePresenter(new KeysPageView(), "Keys", Messages.DecryptWizard_2, Messages.DecryptWizard_3); //$NON-NLS-1$
		keysPresenter.setWizard(this);
		keysPresenter.go(null);
		
		// Hands over the current vector reference, so a setSources call made after init no longer
		// reaches the keys page.
		keysPresenter.setSources(this.sources);
		
		this.securityDeviceRefreshListener = new SecurityDeviceRefreshListener();
		this.securityDeviceRefreshListener.setSecurityDeviceChanger(keysPresenter);
		// The listener forwards device changes to the keys presenter and stays registered until
		// performFinish or performCancel removes it.
		EventBus.registerEventListener(SecurityDeviceChangedEvent.class, this.securityDeviceRefreshListener);

	}
	
	public void setSources(Vector<File> sources) {
		this.sources = sources;
	}
	
	@Override
	public boolean performFinish() {
		EventBus.removeEventListener(SecurityDeviceChangedEvent.class, this.securityDeviceRefreshListener);
		return true;
	}
	
	@Override
	public boolean performCancel() {		
		EventBus.removeEventListener(SecurityDeviceChangedEvent.class, this.securityDeviceRefreshListener);
		return super.performCancel();
	}
	
	protected abstract boolean decrypt();
	
}
