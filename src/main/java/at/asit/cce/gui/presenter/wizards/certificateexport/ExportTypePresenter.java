package at.asit.cce.gui.presenter.wizards.certificateexport;

import at.asit.cce.gui.presenter.common.IDisplay;
import at.asit.cce.gui.presenter.common.IPresenter;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Presenter (mvp) for certificate export wizard to select the type.
 */
public class ExportTypePresenter extends WizardPage implements IPresenter {
	
	protected Wizard wizard;
	
	/**
	 * Display interface.
	 */
	public interface Display extends IDisplay {
		/**
		 * Returns the export PKCS 12 radio button.
		 * @return the export PKCS 12 radio button.
		 */
		public Button getPKCS12Button ();
		
		/**
		 * Returns the export PKCS 7 radio button.
		 * @return the export PKCS 7 radio button.
		 */
		public Button getPKCS7Button ();
		
		/**
		 * Returns the export CCE certificate store radio button.
		 * @return the export CCE certificate store radio button.
		 */
		public Button getCCECertificateStoreRadioButton ();
		
		/**
		 * Returns the plain certificate store button.
		 * @return the plain certificate store button.
		 */
		public Button getPlainCertificateButton ();
		
		/**
		 * Returns the control composite.
		 * @return The control composite.
		 */
		public Composite getControlComposite();
	}
	
	protected ExportTypePresenter.Display display;
	
	protected Composite parent;
	
	protected Button pkcs7RadioButton;
	protected Button cceCertificateStoreRadioButton;
	protected Button plainCertificateRadioButton;
	protected Button pkcs12RadioButton;
	
	protected boolean keyExport;
	
	/**
	 * Creates a new presenter attached to the given view.
	 * @param display The view interface.
	 * @param pageName The name of the wizard page/
	 * @param title Title of the wizard page.
	 * @param description Description of the wizard page.
	 * @param keyExport True if the PKCS 12 export option is enabled.
	 */
	public ExportTypePresenter (IDisplay display, String pageName, String title, String description, boolean keyExport) {
		// No title image is used.
		super(pageName, title, null);
		// The display passed in must be an ExportTypeView, because this cast throws
		// ClassCastException for any other IDisplay implementation.
		this.display = (ExportTypeView) display;
		this.setDescription(description);
		this.keyExport = keyExport;
	}
		
	/* (non-Javadoc)
	 * @see at.asit.cce.gui.presenter.common.IPresenter#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		this.parent = parent;
		this.display.init(parent);
		bind();
	}
		
	/**
	 * Bind GUI elements.
	 */
	protected void bind() {
		pkcs7RadioButton = display.getPKCS7Button();
		cceCertificateStoreRadioButton = display.getCCECertificateStoreRadioButton();
		plainCertificateRadioButton = display.getPlainCertificateButton();
		pkcs12RadioButton = display.getPKCS12Button();		
		
		pkcs7RadioButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT also fires a selection event on the radio button that loses its selection.
				// This check makes only the newly selected type trigger the reset.
				if (pkcs7RadioButton.getSelection()) {
					// getWizard() must return a CertificateExportWizard, or this cast fails.
					CertificateExportWizard wizard = (CertificateExportWizard) ExportTypePresenter.this.getWizard();
					// The page is marked incomplete while the wizard resets, and complete again
					// afterwards. The same sequence is repeated for each of the four types.
					ExportTypePresenter.this.setPageComplete(false);
					wizard.reset();
					ExportTypePresenter.this.setPageComplete(true);
				}
			}
		});

		cceCertificateStoreRadioButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (cceCertificateStoreRadioButton.getSelection()) {
					CertificateExportWizard wizard = (CertificateExportWizard) ExportTypePresenter.this.getWizard();
					ExportTypePresenter.this.setPageComplete(false);
					wizard.reset();
					ExportTypePresenter.this.setPageComplete(true);
				}
			}
		});
		
		plainCertificateRadioButton.addSelectionListener(new SelectionListener() {			
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (plainCertificateRadioButton.getSelection()) {
					CertificateExportWizard wizard = (CertificateExportWizard) ExportTypePresenter.this.getWizard();
					ExportTypePresenter.this.setPageComplete(false);
					wizard.reset();
					ExportTypePresenter.this.setPageComplete(true);
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		pkcs12RadioButton.addSelectionListener(new SelectionListener() {			
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (pkcs12RadioButton.getSelection()) {
					CertificateExportWizard wizard = (CertificateExportWizard) ExportTypePresenter.this.getWizard();
					ExportTypePresenter.this.setPageComplete(false);
					wizard.reset();
					ExportTypePresenter.this.setPageComplete(true);
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
				
		// The PKCS 12 option can only be chosen when the page was created with keyExport true.
		if (keyExport) {
			pkcs12RadioButton.setEnabled(true);
		} else {
			pkcs12RadioButton.setEnabled(false);
		}
		
		// The page is complete from the start because one export type is always preselected in the
		// view.
		setPageComplete(true);
		setControl(display.getControlComposite());
	}
	
	@Override
	public IWizardPage getNextPage () {
		CertificateExportWizard wizard = (CertificateExportWizard) getWizard();
		
		// Each branch marks the pages of the three types not chosen as complete, so those pages
		// never hold back finishing the wizard. The chosen page keeps its own completion state.
		if (pkcs7RadioButton.getSelection()) {
			wizard.getExportPKCS12Presenter().setPageComplete(true);
			wizard.getExportCertificateStorePresenter().setPageComplete(true);
			wizard.getExportPlainCertificatesPresenter().setPageComplete(true);
						
			return wizard.getExportPKCS7Presenter();
		} else if (cceCertificateStoreRadioButton.getSelection()) {
			wizard.getExportPKCS12Presenter().setPageComplete(true);
			wizard.getExportPKCS7Presenter().setPageComplete(true);
			wizard.getExportPlainCertificatesPresenter().setPageComplete(true);
			
			return wizard.getExportCertificateStorePresenter();
		} else if (plainCertificateRadioButton.getSelection()) {
			wizard.getExportPKCS12Presenter().setPageComplete(true);
			wizard.getExportPKCS7Presenter().setPageComplete(true);
			wizard.getExportCertificateStorePresenter().setPageComplete(true);
			
			return wizard.getExportPlainCertificatesPresenter();
		} else if (pkcs12RadioButton.getSelection()) {
			wizard.getExportPKCS7Presenter().setPageComplete(true);
			wizard.getExportCertificateStorePresenter().setPageComplete(true);
			wizard.getExportPlainCertificatesPresenter().setPageComplete(true);
			
			return wizard.getExportPKCS12Presenter();
		}
		// Reached only if no radio button is selected. The view preselects PKCS7, so this should
		// not normally happen.
		return super.getNextPage();
	}
	
	@Override
	public void go(Composite container) {
		this.setPageComplete(true);
		wizard.addPage(this);
	}

	/**
	 * Sets the wizard that go adds this page to. This is an overload, not an override of
	 * setWizard(IWizard), so it must come before go.
	 */
	public void setWizard(Wizard wizard) {
		this.wizard = wizard;
	}

	@Override
	public void cleanUpGUI() {
		
	}
}
