package at.asit.cce.gui.presenter.wizards.certificateexport;

import at.asit.cce.gui.language.Messages;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * This class exports the a list of certificates to files on local file system.
 * There are two choices of formats: PEM and DER
 * 
 */
public class ExportPlainCertificatesView implements
		ExportPlainCertificatesPresenter.Display {
	protected Logger logger = Logger.getLogger(this.getClass());

	protected Label informationLabel;
	protected Button browseButton;
	protected Text fileLocationText;
	protected Group group;
	protected Button derButton;
	protected Button pemButton;

	protected Composite composite;

	/**
	 * Initializes the UI
	 * @param parent
	 */
	@Override
	public void init(final Composite parent) {
		// This composite is the only root this view creates and is returned as the page control;
		// it is null before init.
		composite = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout();
		int ncol = 2;
		gl.numColumns = ncol;
		composite.setLayout(gl);

		informationLabel = new Label(composite, SWT.NONE);
		informationLabel.setText(Messages.ExportPlainCertificatesView_0);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.BEGINNING;
		// The information label spans both columns, so the browse button and location field share
		// the next row.
		gd.horizontalSpan = ncol;
		informationLabel.setLayoutData(gd);

		//UI Components for certificate export destination
		browseButton = new Button(composite, SWT.NONE);
		browseButton.setEnabled(true);
		browseButton.setText(Messages.ExportPlainCertificatesView_1);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalAlignment = GridData.BEGINNING;
		browseButton.setLayoutData(gd);

		fileLocationText = new Text(composite, SWT.NONE);
		// Disabled, so the directory cannot be typed and comes only from the presenter's browse
		// dialog.
		fileLocationText.setEnabled(false);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		fileLocationText.setLayoutData(gd);

		// Components for user to select Certificate format
		group = new Group(composite, SWT.NONE);
		group.setText(Messages.ExportPlainCertificatesView_3);
		// Reusing gl and ncol does not change the outer composite, which keeps the two-column
		// layout it was already given.
		gl = new GridLayout();
		ncol = 1;
		gl.numColumns = ncol;
		group.setLayout(gl);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalSpan = 1;
		group.setLayoutData(gd);

		// DER Radio Button
		derButton = new Button(group, SWT.RADIO);
		// DER is preselected so that exactly one format is selected from the start.
		derButton.setSelection(true);
		derButton.setText(Messages.ExportPlainCertificatesView_4);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalAlignment = GridData.BEGINNING;
		derButton.setLayoutData(gd);

		// PEM Radio Button
		pemButton = new Button(group, SWT.RADIO);
		pemButton.setSelection(false);
		pemButton.setText(Messages.ExportPlainCertificatesView_5);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalAlignment = GridData.BEGINNING;
		pemButton.setLayoutData(gd);
	}

	/**
	 * 
	 * @return Composite is a control that can contain other controls
	 */
	@Override
	public Composite getControlComposite() {
		return composite;
	}

	/**
	 * 
	 * @return Browse button
	 */
	@Override
	public Button getBrowseButton() {
		return browseButton;
	}

	/**
	 * 
	 * @return DER button
	 */
	@Override
	public Button getDERButton() {
		return derButton;
	}

	/**
	 * 
	 * @return Location of exported certificate
	 */
	@Override
	public Text getFileLocationText() {
		return fileLocationText;
	}
}
