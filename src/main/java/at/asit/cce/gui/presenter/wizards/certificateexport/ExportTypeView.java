/*
 * Builds the export-type page: a one-column composite holding a titled group with four radio
 * buttons, PKCS7 selected at the start. ExportTypePresenter calls init with the wizard's parent,
 * then takes the buttons through the getters to attach selection listeners and to enable or
 * disable the PKCS12 choice. It then passes getControlComposite to setControl. The getters return
 * the fields that init fills, so init must run first or they return null.
 */
package at.asit.cce.gui.presenter.wizards.certificateexport;

import at.asit.cce.gui.language.Messages;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * View (mvp) for certificate export wizard to select the export type.
 */
public class ExportTypeView implements ExportTypePresenter.Display {

	protected Composite composite;

	protected Logger logger = Logger.getLogger(getClass());

	protected Group certificateGroup;

	protected Button pkcs7RadioButton;

	protected Button cceCertificateStoreRadioButton;
	
	protected Button plainCertificateRadioButton;
	
	protected Button pkcs12RadioButton;
	
	/**
	 * Creates a new view.
	 */
	public ExportTypeView() {
	}

	/* (non-Javadoc)
	 * @see at.asit.cce.gui.presenter.common.IDisplay#init(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void init(Composite parent) {		
		// This composite is the page control the presenter hands to setControl, so every widget
		// below must be created inside it.
		composite = new Composite(parent, SWT.NONE);

		GridLayout gl = new GridLayout();
		int ncol = 1;
		gl.numColumns = ncol;
		composite.setLayout(gl);

		certificateGroup = new Group(composite, SWT.NONE);
		certificateGroup.setText(Messages.ExportTypeView_1);

		gl = new GridLayout();
		ncol = 1;
		gl.numColumns = ncol;
		certificateGroup.setLayout(gl);

		// HORIZONTAL_ALIGN_FILL stretches the group across the single grid column, so the radio
		// labels are not clipped to the group title's width.
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalSpan = 1;
		certificateGroup.setLayoutData(gd);

		// All four radios share certificateGroup as their parent, so SWT lets only one be selected
		// at a time. The presenter's listeners act only when getSelection is true, which is the
		// newly chosen button.
		pkcs7RadioButton = new Button(certificateGroup, SWT.RADIO);
		pkcs7RadioButton.setEnabled(true);
		pkcs7RadioButton.setText("PKCS7");

		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = SWT.BEGINNING;
		pkcs7RadioButton.setLayoutData(gd);
		// With PKCS7 preselected, a user who presses Next without choosing gets the PKCS7 page
		// from the presenter's getNextPage.
		pkcs7RadioButton.setSelection(true);
		
		cceCertificateStoreRadioButton = new Button(certificateGroup, SWT.RADIO);
		cceCertificateStoreRadioButton.setEnabled(true);
		cceCertificateStoreRadioButton.setText(Messages.ExportTypeView_3);

		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = SWT.BEGINNING;
		cceCertificateStoreRadioButton.setLayoutData(gd);
		
		plainCertificateRadioButton = new Button(certificateGroup, SWT.RADIO);
		plainCertificateRadioButton.setEnabled(true);
		plainCertificateRadioButton.setText(Messages.ExportTypeView_4);

		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = SWT.BEGINNING;
		plainCertificateRadioButton.setLayoutData(gd);
		
		// Enablement is left to the presenter, which enables this button only when its keyExport
		// flag is true. No layout data is set, so GridLayout defaults apply.
		pkcs12RadioButton = new Button(certificateGroup, SWT.RADIO);
		pkcs12RadioButton.setText(Messages.ExportTypeView_2);
	}

	/* (non-Javadoc)
	 * @see at.asit.cce.gui.presenter.wizards.certificateexport.ExportTypePresenter.Display#getControlComposite()
	 */
	@Override
	public Composite getControlComposite() {
		return composite;
	}

	@Override
	public Button getCCECertificateStoreRadioButton() {
		return cceCertificateStoreRadioButton;
	}

	@Override
	public Button getPKCS12Button() {
		return pkcs12RadioButton;
	}

	@Override
	public Button getPKCS7Button() {
		return pkcs7RadioButton;
	}

	@Override
	public Button getPlainCertificateButton() {
		return plainCertificateRadioButton;
	}
}
