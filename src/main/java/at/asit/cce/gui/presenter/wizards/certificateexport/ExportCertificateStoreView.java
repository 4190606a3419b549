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
 * This class handles the exporting of a certificate store to a file.
 */
public class ExportCertificateStoreView implements
		ExportCertificateStorePresenter.Display {

	protected Logger logger = Logger.getLogger(this.getClass());

	protected Label informationLabel;
	protected Label friendlyNameLabel;
	protected Button browseButton;
	protected Label fileNameLabel;
	protected Text friendlyNameText;
	protected Text fileLocationText;

	protected Composite composite;

	/**
	 * Creates the GUI-Elements for the View
	 * 
	 * @param parent
	 */
	@Override
	public void init(final Composite parent) {
		// This composite is the only root this view creates. getControlComposite returns it as the
		// page control, so it stays null until init has run.
		composite = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout();
		// Two columns: each row pairs a control on the left with a field on the right that takes
		// the remaining width.
		final int ncol = 2;
		gl.numColumns = ncol;
		composite.setLayout(gl);

		informationLabel = new Label(composite, SWT.NONE);
		informationLabel.setText(Messages.ExportCertificateStorePresenter_0);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.BEGINNING;
		// Spanning both columns puts the information label on its own row, so the browse button
		// and location field start the next row.
		gd.horizontalSpan = ncol;
		informationLabel.setLayoutData(gd);
		//These components capture file location
		browseButton = new Button(composite, SWT.NONE);
		browseButton.setEnabled(true);
		browseButton.setText(Messages.ExportCertificateStorePresenter_1);
		gd = new GridData(GridData.BEGINNING);
		gd.horizontalAlignment = GridData.BEGINNING;
		browseButton.setLayoutData(gd);

		//This component displays the selected file location
		fileLocationText = new Text(composite, SWT.NONE);
		// Disabled, so the location cannot be typed and is filled through the presenter instead.
		fileLocationText.setEnabled(false);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		fileLocationText.setLayoutData(gd);

		// This components get the certificate friendly name from the user 
		friendlyNameLabel = new Label(composite, SWT.NONE);
		friendlyNameLabel.setText(Messages.ExportCertificateStorePresenter_3);
		gd = new GridData(GridData.BEGINNING);
		gd.horizontalAlignment = GridData.BEGINNING;
		friendlyNameLabel.setLayoutData(gd);

		// This component captures the friendly name of the certificate
		friendlyNameText = new Text(composite, SWT.NONE);
		friendlyNameText.setEnabled(true);
		// The field starts with a message text as the friendly name, which the user may overwrite.
		friendlyNameText.setText(Messages.ExportCertificateStorePresenter_4);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		friendlyNameText.setLayoutData(gd);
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
	 * @return Friendly name of certificate
	 */
	@Override
	public Text getFriendlyNameTextField() {
		return friendlyNameText;
	}

	/**
	 * 
	 * @return Location of certificate storage
	 */
	@Override
	public Text getFileLocationTextField() {
		return fileLocationText;
	}

	/**
	 * 
	 * @return Composite is a control that can contain other controls 
	 */
	@Override
	public Composite getControlComposite() {
		return composite;
	}
}
