/*
 * Builds the welcome page: a composite with one label showing the message given to the
 * constructor. WelcomePagePresenter calls init and then sets getControlComposite as the page
 * control.
 */
package at.asit.cce.gui.presenter.wizards.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Welcome page view.
 */
public class WelcomePageView implements WelcomePagePresenter.Display {

	protected Composite composite;
	
	protected Label informationLabel;
	
	protected String message;
	
	/**
	 * Creates a new welcome page view.
	 * @param message Welcome message.
	 */
	public WelcomePageView (String message) {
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
		// The span of two fills the whole row of the two-column grid, which holds only this label.
		gd.horizontalSpan = ncol; 
		informationLabel.setLayoutData(gd);
	}

	@Override
	public Composite getControlComposite() {
		return composite;
	}
}
