/*
 * Builds the single composite that CertificateSelectionPagePresenter uses both as its page control
 * and as the parent of its certificate selection panel: a one-column GridLayout composite placed
 * in the given parent with FILL_BOTH data that takes all spare space.
 */
package at.asit.cce.gui.presenter.wizards.encrypt.certificatepages;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CertificateSelectionPageView implements CertificateSelectionPagePresenter.Display {

	protected Logger logger = Logger.getLogger(this.getClass()); //Logger
	protected Label informationLabel;
	protected Composite contentComposite;

	@Override
	public void init(Composite parent) {
		
		contentComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		int ncol = 1;
		layout.numColumns = ncol;
		contentComposite.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		contentComposite.setLayoutData(data);
	}

	@Override
	public Composite getControlComposite() {
		// Null until init has run.
		return this.contentComposite;
	}
}
