/*
 * Builds the location page: a two-column grid with an information label across the top row, and a
 * browse button beside a read-only path field. SelectLocationPagePresenter relabels the button for
 * directory or save-file mode. It writes the chosen or initial path into the field, which it gets
 * from the getters after init.
 */
package at.asit.cce.gui.presenter.wizards.common;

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
 * Select location page view.
 */
public class SelectLocationPageView implements SelectLocationPagePresenter.Display {

	protected Composite composite;
	
	protected Label informationLabel;
	
	protected String message;
	
	protected Button browseButton;

	protected Logger logger;

	protected Text fileLocationText;
	
	/**
	 * Creates a new select location page view.
	 * @param message Information message.
	 */
	public SelectLocationPageView (String message) {
		this.message = message;
	}
	
	@Override
	public void init(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		 
		GridLayout gl = new GridLayout();
		int ncol = 2;
		gl.numColumns = ncol;
		composite.setLayout(gl);		
		
		informationLabel = new Label(composite, SWT.NONE);
		informationLabel.setText(this.message);
		
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = SWT.BEGINNING;
		// Spanning both columns gives the label a row of its own, so the button and the text field
		// share the next row.
		gd.horizontalSpan = ncol;
		informationLabel.setLayoutData(gd);
		
		browseButton = new Button(composite, SWT.NONE);
		browseButton.setEnabled(true);
		// The presenter's bind replaces this label with its directory-mode or save-file-mode text.
		browseButton.setText(Messages.SelectLocationPage_0);
		
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalAlignment = SWT.BEGINNING;
		browseButton.setLayoutData(gd);		

		fileLocationText = new Text(composite, SWT.NONE);
		// Disabled so the path can only change through the browse dialog, keeping the field in
		// step with the presenter's selectedFile.
		fileLocationText.setEnabled(false);
		
		gd = new GridData(GridData.FILL_HORIZONTAL);
		// The field takes all width left over next to the button, so long paths stay visible.
		gd.grabExcessHorizontalSpace = true;
		fileLocationText.setLayoutData(gd);		
	}

	@Override
	public Composite getControlComposite() {
		return composite;
	}
	
	@Override
	public Button getBrowseButton () {
		return this.browseButton;
	}

	@Override
	public Text getFileLocationText () {
		
		return this.fileLocationText;
	}
}
