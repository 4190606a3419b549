/*
 * Lays out the PKI screen as one horizontal sash form filling the parent, holding a bordered pane
 * for the certificate store and a second pane for the certificate viewer, placed in creation
 * order. The getters hand these composites to PKIPresenter and return null until init has run.
 */
package at.asit.cce.gui.presenter.pki;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class PKIView implements PKIPresenter.Display {
	
	protected Logger logger;
	protected Composite pkiComposite;
	protected Composite certificateViewerComposite; 
	protected SashForm horizontalSashform;

	public void init(Composite parent) {
		logger = Logger.getLogger(getClass().getName());
				
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		parent.setLayout(layout);

		GridData gd;
				
		// The sash form is the main composite, so disposing it also disposes both panes created
		// inside it.
		horizontalSashform = new SashForm(parent, SWT.HORIZONTAL | SWT.SHADOW_OUT);
		horizontalSashform.setSashWidth(2);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 1;
		gd.grabExcessVerticalSpace = true;
		gd.grabExcessHorizontalSpace = true;
		horizontalSashform.setLayoutData(gd);
		
		pkiComposite = new Composite(horizontalSashform, SWT.BORDER);
		layout = new GridLayout();
		layout.numColumns = 1;
		pkiComposite.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 1;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		pkiComposite.setLayoutData(data);

		// Created second, so it sits to the right of the store pane.
		certificateViewerComposite = new Composite(horizontalSashform, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 1;
		certificateViewerComposite.setLayout(layout);
		data = new GridData(GridData.FILL_BOTH);

		data.horizontalSpan = 1;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		
		certificateViewerComposite.setLayoutData(data);
	}

	public Composite getPKIComposite() {
		return pkiComposite;
	}

	public Composite getViewerComposite() {
		return certificateViewerComposite;
	}

	public Composite getMainComposite() {
		return horizontalSashform;
	}
}
