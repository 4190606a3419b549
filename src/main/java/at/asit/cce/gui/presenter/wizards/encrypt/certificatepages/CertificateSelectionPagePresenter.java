/*
 * Wizard page that hosts the certificate selection panel. Its view supplies one filling composite,
 * and an embedded CertificateSelectionPresenter fills that composite with a certificate store list
 * and a container certificate list, each given a wizard action provider. The caller sets the
 * wizard with setWizard and then calls go, which applies the title and description and adds the
 * page. JFace later calls createControl, which initialises the view and binds the panel.
 * Completion starts false, go sets it true, and certificate change events switch it afterwards.
 */
package at.asit.cce.gui.presenter.wizards.encrypt.certificatepages;

import at.asit.cce.gui.controller.events.CCEEventListener;
import at.asit.cce.gui.controller.events.CertificateContentChangedEvent;
import at.asit.cce.gui.controller.events.ICCEEvent;
import at.asit.cce.gui.presenter.common.IDisplay;
import at.asit.cce.gui.presenter.common.IPresenter;
import at.asit.cce.gui.presenter.managers.common.actionprovider.certificatestore.WizardCCECertificateStoreActionProvider;
import at.asit.cce.gui.presenter.managers.common.actionprovider.certificatestore.WizardContainerCertificateStoreActionProvider;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.DecryptedContainerModel;

import java.io.File;
import java.util.Vector;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public class CertificateSelectionPagePresenter extends WizardPage implements IPresenter, CCEEventListener {

	/**
	 * Display object for this CertificateSelectionPagePresenter.
	 */
	public interface Display extends IDisplay {

		/**
		 * @return the control composite
		 */
		Composite getControlComposite();
	}

	/** Parent wizard of the certificate selection page. */
	protected Wizard wizard;
	protected Display display;
	protected Composite parent;

	protected String title;
	protected String description;

	/**
	 * Held only for getSources and setSources; nothing in this class reads it.
	 */
	protected Vector<File> sources;
	protected Vector<DecryptedContainerModel> decryptedContainerModels;

	/** If true, then this page has been initialized */
	protected boolean initialized;

	protected CertificateSelectionPresenter certificateSelectionPresenter;

	/**
	 * Create a new CertificateSelectionPagePresenter
	 * 
	 * @param display
	 *            the contentDisplay
	 * @param pageName
	 *            the name of the page
	 * @param title
	 *            the title of the page
	 * @param description
	 *            the description of the page
	 */
	@SuppressWarnings("unused")
	public CertificateSelectionPagePresenter(IDisplay display, String pageName, String title, String description) {
		super(pageName);
		// The cast throws ClassCastException unless display is a CertificateSelectionPageView, so
		// other IDisplay implementations cannot be passed in.
		this.display = (CertificateSelectionPageView) display;
		this.title = title;
		this.description = description;
		this.sources = new Vector<File>();
		decryptedContainerModels = new Vector<DecryptedContainerModel>();
		// Completion stays false until go sets it, and later certificate events can change it
		// again.
		setPageComplete(false);
	}

	@Override
	public void cleanUpGUI() {
	}

	@Override
	public void go(Composite container) {

		setTitle(title);
		setDescription(description);
		setPageComplete(true);
		// The wizard must have been set through setWizard before go, because it is dereferenced
		// here; a null wizard throws NullPointerException.
		wizard.addPage(this);
	}

	/**
	 * Bind the model to the view.
	 */
	protected void bind() {

		// This composite exists only after display.init has run in createControl.
		Composite certifiateManagementComposite = display.getControlComposite();

		this.certificateSelectionPresenter = new CertificateSelectionPresenter(new CertificateSelectionView());
		certificateSelectionPresenter.go(certifiateManagementComposite);
		// The action providers are set after go because the inner store and container presenters
		// are created during its bind and are null before.
		this.certificateSelectionPresenter.getContainerPresenter().setActionProvider(
				new WizardContainerCertificateStoreActionProvider());
		this.certificateSelectionPresenter.getCertificateStorePresenter().setActionProvider(
				new WizardCCECertificateStoreActionProvider());

		// The view's composite becomes the control the wizard shows, and the dialog shell is then
		// fixed at 800 by 480 pixels.
		setControl(display.getControlComposite());
		getShell().setSize(800, 480);
	}

	@Override
	public Wizard getWizard() {
		return this.wizard;
	}

	/**
	 * Stores the field that getWizard and go use; it overloads WizardPage.setWizard(IWizard)
	 * rather than replacing it.
	 */
	public void setWizard(Wizard w) {
		this.wizard = w;
	}

	/**
	 * @param parent
	 *            the parent.
	 */
	public void createControl(Composite parent) {
		this.parent = parent;
		// Order matters: init creates the composite that bind reads.
		display.init(parent);
		bind();
	}

	/**
	 * @return the files
	 */
	public Vector<File> getSources() {
		return this.sources;
	}

	/**
	 * @param files
	 *            the files to set
	 */
	public void setSources(Vector<File> files) {
		this.sources = files;
	}

	@Override
	public IWizardPage getNextPage() {
		// Both lists are redrawn before the wizard moves on; certificateSelectionPresenter is
		// created in bind, so this needs createControl to have run.
		this.certificateSelectionPresenter.getCertificateStorePresenter().refreshGUI();
		this.certificateSelectionPresenter.getContainerPresenter().refreshGUI();
		return super.getNextPage();
	}

	/**
	 * @return the certificateSelectionPresenter
	 */
	public CertificateSelectionPresenter getCertificateSelectionPresenter() {
		return this.certificateSelectionPresenter;
	}

	/**
	 * @return the decryptedcontainerModels
	 */
	public Vector<DecryptedContainerModel> getDecryptedContainerModels() {
		return this.decryptedContainerModels;
	}

	/**
	 * @param decryptedcontainerModels
	 *            the decryptedcontainerModels to set
	 */
	public void setDecryptedContainerModels(Vector<DecryptedContainerModel> decryptedcontainerModels) {
		this.decryptedContainerModels = decryptedcontainerModels;
	}

	
	@Override
	public void handleCCEEvent(ICCEEvent cceEvent) {

		if (cceEvent instanceof CertificateContentChangedEvent) {

			boolean certificatesEmpty = ((CertificateContentChangedEvent) cceEvent).isCertificatesEmpty();

			// Non-empty certificates mark the page complete and an empty set marks it incomplete;
			// the isPageComplete checks skip the call when the state already matches, and events
			// of any other type are ignored.
			if (!certificatesEmpty) {
				if (!isPageComplete())
					setPageComplete(true);
			}
			else {
				if (isPageComplete())
				setPageComplete(false);
			}

		}
	}
}
