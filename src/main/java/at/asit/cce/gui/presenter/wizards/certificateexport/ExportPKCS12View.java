package at.asit.cce.gui.presenter.wizards.certificateexport;

import at.asit.cce.gui.language.Messages;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This class handles the exporting of certificates to a PKCS12 file. The export
 * file can be encrypted with a password.
 * 
 */
public class ExportPKCS12View implements ExportPKCS12Presenter.Display {
	protected Logger logger = Logger.getLogger(this.getClass());

	protected Label informationLabel;

	// Components for handling file location
	protected Button browseButton;
	protected Text fileLocationText;

	// Components for getting PKCS12 password
	protected Label exportPassword;
	protected Text exportPasswordText;

	protected Label exportPasswordRepeat;
	protected Text exportPasswordRepeatText;

	protected Composite composite;

	/**
	 * Creation of UI elements
	 * @param parent
	 */
	@Override
	public void init(final Composite parent) {
		// This composite is the only root this view creates and is returned as the page control;
		// it is null before init.
		composite = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout();
		// Two columns: each row pairs a control on the left with a field that takes the remaining
		// width on the right.
		final int ncol = 2;
		gl.numColumns = ncol;
		composite.setLayout(gl);

		informationLabel = new Label(composite, SWT.NONE);
		informationLabel.setText(Messages.ExportPKCS12View_0);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.BEGINNING;
		// The information label spans both columns, so the browse button and location field share
		// the next row.
		gd.horizontalSpan = ncol;
		informationLabel.setLayoutData(gd);

		browseButton = new Button(composite, SWT.NONE);
		browseButton.setEnabled(true);
		browseButton.setText(Messages.ExportPKCS12View_1);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalAlignment = GridData.BEGINNING;
		browseButton.setLayoutData(gd);

		//Text field to display selected file location
		fileLocationText = new Text(composite, SWT.NONE);
		// Disabled, so the location cannot be typed and comes only from the presenter's file
		// dialog.
		fileLocationText.setEnabled(false);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		fileLocationText.setLayoutData(gd);

		//Export password fields
		exportPassword = new Label(composite, SWT.NONE);
		exportPassword.setText(Messages.ExportPKCS12View_2);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.horizontalSpan = 1;

		// SWT.PASSWORD masks the typed characters; the repeat field below uses the same style.
		exportPasswordText = new Text(composite, SWT.PASSWORD);
		exportPasswordText.setEnabled(true);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		exportPasswordText.setLayoutData(gd);

		//Repeat Export Password field
		exportPasswordRepeat = new Label(composite, SWT.NONE);
		exportPasswordRepeat.setText(Messages.ExportPKCS12View_3);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.horizontalSpan = 1;

		exportPasswordRepeatText = new Text(composite, SWT.PASSWORD);
		exportPasswordRepeatText.setEnabled(true);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		exportPasswordRepeatText.setLayoutData(gd);
	}

	/**
	 * @return control composite
	 */
	@Override
	public Composite getControlComposite() {
		// Null until init has run.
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
	 * @return Text field which accepts the repeated export password
	 */
	@Override
	public Text getExportPasswordRepeatText() {
		return exportPasswordText;
	}

	/**
	 * 
	 * @return Text field for the export password
	 */
	@Override
	public Text getExportPasswordText() {
		return exportPasswordRepeatText;
	}

	/**
	 * 
	 * @return File location of PKCS12 file
	 */
	@Override
	public Text getFileLocationText() {
		return fileLocationText;
	}
}
