/*
 * Builds the PKCS7 export page's controls for ExportPKCS7Presenter. The presenter calls init with
 * the wizard's parent, then reads the controls through the getters to attach its browse listener
 * and show the chosen path. The getters return null until init has run, so init must come first.
 */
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
 * This class handles the exporting of certificates to a PKCS7 file.
 * 
 */
public class ExportPKCS7View implements ExportPKCS7Presenter.Display {
	protected Logger logger = Logger.getLogger(this.getClass());

	protected Label informationLabel;

	protected Button browseButton;
	protected Text fileLocationText;

	protected Composite composite;

	/**
	 * Creates the UI elements
	 * @param parent
	 */
	@Override
	public void init(final Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout();
		// Two columns: the information label spans both, then the browse button and location field
		// share the next row.
		final int ncol = 2;
		gl.numColumns = ncol;
		composite.setLayout(gl);

		informationLabel = new Label(composite, SWT.NONE);
		informationLabel.setText(Messages.ExportPKCS7Presenter_0);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.horizontalSpan = ncol;
		informationLabel.setLayoutData(gd);

		//Create the browse button
		browseButton = new Button(composite, SWT.NONE);
		browseButton.setEnabled(true);
		browseButton.setText(Messages.ExportPKCS7Presenter_1);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalAlignment = GridData.BEGINNING;
		browseButton.setLayoutData(gd);
		//Create the location text field
		fileLocationText = new Text(composite, SWT.NONE);
		// The field stays editable, but ExportPKCS7Presenter takes its file only from a browse
		// result, so typed text does not change getPKCS7Location.
		fileLocationText.setEnabled(true);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		fileLocationText.setLayoutData(gd);
	}

	/**
	 * @return Composite control
	 */
	@Override
	public Composite getControlComposite() {
		// The presenter passes this composite to setControl as the page's control.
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
	 * @return File location to store the certificates
	 */
	@Override
	public Text getFileLocationText() {
		return fileLocationText;
	}
}
