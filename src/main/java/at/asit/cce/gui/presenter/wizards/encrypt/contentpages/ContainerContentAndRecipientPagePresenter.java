/*
 * Wizard page that combines editing the container content with choosing recipient certificates,
 * each in its own tab of the view. After setWizard, go applies the title and description, marks
 * the page incomplete and adds it to the wizard. createControl then initialises the view and binds
 * a ContainerPresenter for the content tab and a CertificateSelectionPresenter for the certificate
 * tab. Content and certificate change events update two flags, and the page is complete only while
 * both report non-empty. The page offers no previous page, and moving forward refreshes the
 * content list.
 */
package at.asit.cce.gui.presenter.wizards.encrypt.contentpages;

import at.asit.cce.gui.controller.events.CCEEventListener;
import at.asit.cce.gui.controller.events.CertificateContentChangedEvent;
import at.asit.cce.gui.controller.events.ContainerContentChangedEvent;
import at.asit.cce.gui.controller.events.ICCEEvent;
import at.asit.cce.gui.presenter.common.IDisplay;
import at.asit.cce.gui.presenter.common.IPresenter;
import at.asit.cce.gui.presenter.managers.certstore.presenter.CertificateStorePresenter;
import at.asit.cce.gui.presenter.managers.common.actionprovider.certificatestore.WizardCCECertificateStoreActionProvider;
import at.asit.cce.gui.presenter.managers.common.actionprovider.certificatestore.WizardContainerCertificateStoreActionProvider;
import at.asit.cce.gui.presenter.managers.common.actionprovider.container.FullContainerActionProvider;
import at.asit.cce.gui.presenter.managers.common.model.filter.ExcludeCertStoreFilter;
import at.asit.cce.gui.presenter.managers.common.model.filter.SkipContentFilter;
import at.asit.cce.gui.presenter.managers.common.model.filter.SkipSingleContainerFilter;
import at.asit.cce.gui.presenter.managers.container.presenter.ContainerPresenter;
import at.asit.cce.gui.presenter.managers.container.presenter.ContainerView;
import at.asit.cce.gui.presenter.managers.securitydevice.presenter.SecurityDevicePresenter;
import at.asit.cce.gui.presenter.wizards.encrypt.certificatepages.CertificateSelectionPresenter;
import at.asit.cce.gui.presenter.wizards.encrypt.certificatepages.CertificateSelectionView;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public class ContainerContentAndRecipientPagePresenter extends WizardPage implements IPresenter, CCEEventListener {

	/**
	 * Display object for this ContainerContentAndRecipientPagePresenter.
	 */
	public interface Display extends IDisplay {

		/**
		 * @return the control composite
		 */
		Composite getControlComposite();

		/**
		 * @return the CertManagamentComposite
		 */
		public Composite getCertificateManagementComposite();
		
		/**
		 * @return the containerContentComposite
		 */
		public Composite getContainerContentComposite();
	}

	/**
	 * Parent wizard of the certificate selection page.
	 */
	protected Wizard wizard;
	protected Display display;
	protected Composite parent;

	protected String title;
	protected String description;

	/** If true, then this page has been initialized */
	protected boolean initialized;
	
	protected SecurityDevicePresenter securityDevicePresenter;
	protected ContainerPresenter containerContentPresenter;
	protected ContainerPresenter containerCertificatePresenter;
	protected CertificateStorePresenter cceCertificatePresenter;
	protected CertificateSelectionPresenter certificateSelectionPresenter;
	/**
	 * Last emptiness reported by a ContainerContentChangedEvent; false until the first such event
	 * arrives.
	 */
	protected boolean containerEmpty;
	/**
	 * Last emptiness reported by a CertificateContentChangedEvent; because both flags start false,
	 * a single non-empty event of either kind completes the page on its own.
	 */
	protected boolean certificatesEmpty;

	/**
	 * Create a new ContainerContentAndRecipientPagePresenter
	 * 
	 * @param display	the contentDisplay
	 * @param pageName	the name of the page
	 * @param title		the title of the page
	 * @param description the description of the page
	 */
	@SuppressWarnings("unused")
	public ContainerContentAndRecipientPagePresenter(IDisplay display, String pageName, String title,
			String description) {
		super(pageName);
		// Throws ClassCastException unless display is a ContainerContentAndRecipientPageView.
		this.display = (ContainerContentAndRecipientPageView) display;
		this.title = title;
		this.description = description;
	
	}

	@Override
	public void cleanUpGUI() {
	}

	/**
	 * Sets completion directly; the next content or certificate event recomputes it from the two
	 * flags.
	 */
	public void setCompleted(boolean b) {
		setPageComplete(b);
	}

	@Override
	public void go(Composite container) {

		setTitle(title);
		setDescription(description);
		// Starts incomplete; in this class only handleCCEEvent or setCompleted can turn it
		// complete.
		setPageComplete(false);
		// The wizard must be set through setWizard first, otherwise this throws
		// NullPointerException.
		wizard.addPage(this);
	}

	/**
	 * Bind the model to the view.
	 */
	protected void bind() {
	
		// Requires display.init from createControl, which creates this composite inside the first
		// tab.
		Composite containerContentComposite = display.getContainerContentComposite();
		
		this.containerContentPresenter = new ContainerPresenter(new ContainerView(true));
		
		containerContentPresenter.setEnableDoubleClickForEdit(true);
		// This presenter allows double-click editing and acts as a content presenter, unlike the
		// one in CertificateSelectionPresenter, which turns both off.
		containerContentPresenter.setContentPresenter(true);
		containerContentPresenter.go(containerContentComposite);
		
		containerContentPresenter.enableDeleteFilesButton(false);
		containerContentPresenter.setActionProvider(new FullContainerActionProvider());
		containerContentPresenter.getContentProvier().addModelFilter(new ExcludeCertStoreFilter());
		containerContentPresenter.getContentProvier().addSkipFilter(new SkipSingleContainerFilter());
		containerContentPresenter.getContentProvier().addSkipFilter(new SkipContentFilter());
		// init runs only after the action provider and all three filters are set.
		containerContentPresenter.init();
		
		Composite containerCertificateManagementComposite = display.getCertificateManagementComposite();

		this.certificateSelectionPresenter = new CertificateSelectionPresenter(new CertificateSelectionView());
		// Builds the store and container panels in the second tab; the wizard action providers are
		// attached afterwards because the inner presenters are created during go.
		certificateSelectionPresenter.go(containerCertificateManagementComposite);
		this.certificateSelectionPresenter.getCertificateStorePresenter().setActionProvider(
				new WizardCCECertificateStoreActionProvider());
		this.certificateSelectionPresenter.getContainerPresenter().setActionProvider(
				new WizardContainerCertificateStoreActionProvider());
		
		// The tab folder becomes the page control, and the shell is then sized to 800 by 480
		// pixels.
		setControl(display.getControlComposite());
		getShell().setSize(800, 480);
	}

	@Override
	public Wizard getWizard() {
		return this.wizard;
	}

	public void setWizard(Wizard w) {
		this.wizard = w;
	}

	/**
	 * @param parent
	 *            the parent.
	 */
	public void createControl(Composite parent) {
		this.parent = parent;
		display.init(parent);
		bind();
	}

	@Override
	public IWizardPage getNextPage() {
		// Only the content list is refreshed here; the certificate panels are left as they are.
		this.containerContentPresenter.refreshGUI();
		return super.getNextPage();
	}


	/**
	 * Returning null makes the wizard dialog see no previous page, so its Back button stays
	 * disabled while this page is shown.
	 */
	public IWizardPage getPreviousPage() {
		return null;
	}
	
	/**
	 * @return the containerContentPresenter
	 */
	public ContainerPresenter getContainerContentPresenter() {
		return this.containerContentPresenter;
	}
	
	/**
	 * @return the certificateSelectionPresenter
	 */
	public CertificateSelectionPresenter getCertificateSelectionPresenter() {
		return this.certificateSelectionPresenter;
	}
	
	
	@Override
	public void handleCCEEvent(ICCEEvent cceEvent) {
		
		// Example: a container event reporting non-empty while certificatesEmpty is false sets the
		// page complete; a later certificate event reporting empty sets it incomplete again.
		if (cceEvent instanceof ContainerContentChangedEvent) {
			this.containerEmpty = ((ContainerContentChangedEvent) cceEvent).isContainerEmpty();
			if (!containerEmpty && !certificatesEmpty) {
					setPageComplete(true);
			}
			else {
					setPageComplete(false);
			}
		}
		else if (cceEvent instanceof CertificateContentChangedEvent) {
			this.certificatesEmpty = ((CertificateContentChangedEvent) cceEvent).isCertificatesEmpty();
			if (!containerEmpty && !certificatesEmpty) {
					setPageComplete(true);
			}
			else {
					setPageComplete(false);
			}
		}
	}
}
